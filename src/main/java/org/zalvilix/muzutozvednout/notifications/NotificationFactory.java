/*
 * Builds the notification the service shows in the foreground, with the system phone-call icon and
 * a fixed title; the tests match that icon.
 */
package org.zalvilix.muzutozvednout.notifications;

import android.app.Notification;

import org.zalvilix.muzutozvednout.AppComponent;

public class NotificationFactory {
    public static Notification createForegroundNotification(AppComponent appComponent) {
        return new Notification.Builder(appComponent.context)
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle("Watching calls")
                .build();
    }
}
