/*
 * Wraps Android logging under one shared tag that the tests read back; the exception variants log
 * the exception's text with its stack trace.
 */
package org.zalvilix.muzutozvednout.utils.logging;

public class Log {
    private static final String TAG = "App";

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }
    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }
    public static void debugError(Exception ex) {
        android.util.Log.d(TAG, ex.toString(), ex);
    }
    public static void error(Exception ex) {
        android.util.Log.e(TAG, ex.toString(), ex);
    }
}
