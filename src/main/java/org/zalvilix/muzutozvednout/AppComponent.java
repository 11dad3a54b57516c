/*
 * Lazily creates one shared holder of the application context, settings and call-state handler;
 * the method is synchronized so concurrent first calls build only one.
 */
package org.zalvilix.muzutozvednout;

import android.content.Context;

public class AppComponent {
    private static AppComponent instance;

    public static synchronized AppComponent getInstance(Context context) {
        // Stores the application context, so no activity passed in is retained.
        if (instance == null)
            instance = new AppComponent(context.getApplicationContext());
        return instance;
    }
    public final Context context;
    public final Settings settings;
    public final CallStateHandler callStateHandler = new CallStateHandler();

    private AppComponent(Context context) {
        this.context = context;
        settings = new Settings(context);
    }
}
