/*
 * Keeps an Android service alive that listens for call-state changes on the default subscription.
 * Each idle, ringing or off-hook event is forwarded to the application component's shared
 * call-state handler, along with the parsed subscriber id. The static start, stop and restart
 * methods control the service through a static flag, so repeated start calls send no second start
 * intent. onCreate may move the service to the foreground, logs the active subscriptions and
 * registers the listener. onDestroy reverses the registration and the foreground state.
 */
package org.zalvilix.muzutozvednout.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

import org.zalvilix.muzutozvednout.AppComponent;
import org.zalvilix.muzutozvednout.notifications.NotificationFactory;
import org.zalvilix.muzutozvednout.utils.SubscriberIds;
import org.zalvilix.muzutozvednout.utils.logging.Log;

public class GlobalService extends Service {
    /**
     * Stops only if the flag says the service was started. Then, because stop cleared the flag,
     * start always sends a fresh start intent.
     */
    public static void restart(Context context)   {
        if (started)
            stop(context);
        start(context);
    }
    public static void start(Context context) {
        if (!started) {
            Log.info("GlobalService.start starting Service");
            context.startService(new Intent(context, GlobalService.class));
            started=true;
        }
    }
    /**
     * The flag is cleared before the stop request, so the next start call sends an intent even if
     * stopping fails.
     */
    public static void stop(Context context) {
        Log.info("GlobalService.stop");
        started=false;
        Context appCtx=context.getApplicationContext();
        appCtx.stopService(new Intent(appCtx, GlobalService.class));
    }
    /**
     * Only start and stop set or clear this flag. onDestroy leaves it unchanged, so it tracks
     * calls made through these methods, not the service's real lifecycle.
     */
    private static boolean started = false;
    private final IBinder binder = new LocalBinder();
    /**
     * Records whether startForeground was called, so onDestroy calls stopForeground only in that
     * case.
     */
    boolean foreground = false;
    private AppComponent appComponent;
    private TelephonyManager telephonyManager;
    private PhoneCallListener listener;
    @Override
    public void onCreate() {
        Log.debug("GlobalService.onCreate.Begin");
        appComponent = AppComponent.getInstance(getApplicationContext());

        if (appComponent.settings.isForegroundServiceEnabled()) {
            Notification notification = NotificationFactory.createForegroundNotification(appComponent);
            Log.debug("GlobalService.onCreate start as Foreground");
            startForeground(1233311, notification);
            foreground = true;
        }
        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);

        // The subscription list is read only on API 22 and above, and only for logging. Any
        // failure is logged at debug level, and setup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Log.debug("GlobalService.onCreate getting telephony subscription info");
                SubscriptionManager subscriptionManager = (SubscriptionManager) getApplicationContext().getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptions != null) {
                    for (SubscriptionInfo subscription : subscriptions) {
                        Log.debug("GlobalService.onCreate active subscription " + subscription.getSubscriptionId());
                    }
                }
            }
            catch (Exception ex) {
                Log.debugError(ex);
            }
        }

        Log.debug("GlobalService.onCreate start listening to default subscription");
        // If registration throws, the error is only logged and the service keeps running without
        // call-state events.
        try {
            listener = new PhoneCallListener();
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception ex) {
            Log.error(ex);
        }
        Log.debug("GlobalService.onCreate.End");
    }

    @Override
    public void onDestroy() {
        try {
            Log.debug("GlobalService.onDestroy");
            TelephonyManager telephony = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);

            // The listener is null only when creating it threw in onCreate.
            if (listener != null) {
                Log.debug("GlobalService.onDestroy stop listening");
                telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            if (foreground) {
                stopForeground(true);
                foreground=false;
            }
            super.onDestroy();
        }
        catch (Exception ex)  {
            Log.error(ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder has no members, so bound clients receive a handle and nothing more.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("GlobalService.onStartCommand flags=" + flags + " startId=" + startId);
        super.onStartCommand(intent, flags, startId);
        // Sticky, so the system may recreate the service after killing it, which runs onCreate and
        // registers the listener again.
        return Service.START_STICKY;
    }
    public class LocalBinder extends Binder {

    }

    public class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            long subscriberId;
            try {
                // The subscriber id is read again on every callback rather than cached in a field.
                subscriberId = SubscriberIds.parse(telephonyManager.getSubscriberId());
            }
            catch (Exception ex) {
                Log.debugError(ex);
                // -1 when the subscriber id can't be read
                subscriberId = -1L;
            }
            // States other than these three are ignored. Each forwarded event is tagged "listener"
            // as its source.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    appComponent.callStateHandler.onIdle("listener", subscriberId, phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    appComponent.callStateHandler.onRinging("listener", subscriberId, phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    appComponent.callStateHandler.onOffhook("listener", subscriberId, phoneNumber);
                    break;
            }
        }
    }
}
