/*
 * Reads the app's private "settings" preferences; the foreground-service flag is false when it was
 * never stored.
 */
package org.zalvilix.muzutozvednout;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private final SharedPreferences preferences;

    Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
    public boolean isForegroundServiceEnabled() {
        return preferences.getBoolean("foregroundService", false);
    }
}
