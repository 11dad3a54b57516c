/*
 * Drives the app end to end under Robolectric: launching, service start and stop, and call states
 * fed through the shadow telephony manager, checked against the exact call lines logged under the
 * shared tag.
 */
package org.zalvilix.muzutozvednout;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.telephony.TelephonyManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.zalvilix.muzutozvednout.services.GlobalService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests feed call events to the running service by setting this shadow's call state or
     * subscriber id.
     */
    final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Before
    public void reset() {
        // Without this reset, a previous test's singleton, with its call flags, and a true started
        // flag, which suppresses start requests, would carry over.
        ReflectionHelpers.setStaticField(AppComponent.class, "instance", null);
        ReflectionHelpers.setStaticField(GlobalService.class, "started", false);
    }

    /**
     * Collects the call lines in order; every handler message contains " call", so the filter
     * keeps those and drops other logs.
     */
    static String calls() {
        String lines = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App"))
            if (item.msg.contains(" call"))
                lines += item.msg + "\n";
        return lines;
    }

    @Test
    public void launchStartsTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

        // Even a denied result must start the service and finish the activity.
        activity.onRequestPermissionsResult(1, asked, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GlobalService.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        GlobalService service = Robolectric.buildService(GlobalService.class, intent).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        phone.setCallState(CALL_STATE_RINGING, "5");
        // No subscriber id was set, so the line carries -1.
        assertEquals("Incoming call from 5 subscriber=-1 source=listener\n", calls());
    }

    @Test
    public void callStatesReachTheHandler() {
        Robolectric.buildService(GlobalService.class).create();
        phone.setSubscriberId("23001");
        // Ringing logs incoming; idle after it logs missed; ringing then off-hook logs answered;
        // the next idle logs nothing; off-hook without ringing logs outgoing.
        for (int state : new int[] {CALL_STATE_RINGING, CALL_STATE_IDLE, CALL_STATE_RINGING, CALL_STATE_OFFHOOK, CALL_STATE_IDLE, CALL_STATE_OFFHOOK})
            phone.setCallState(state, "777");
        phone.setSubscriberId(null);
        // Idle after off-hook alone logs nothing; the null subscriber id then shows as -1 on the
        // next ringing.
        phone.setCallState(CALL_STATE_IDLE, null);
        phone.setCallState(CALL_STATE_RINGING, "3");
        String id = " subscriber=23001 source=listener\n";
        assertEquals("Incoming call from 777" + id + "Missed call from 777" + id + "Incoming call from 777" + id
                + "Answered call from 777" + id + "Outgoing call" + id + "Incoming call from 3 subscriber=-1 source=listener\n", calls());
    }

    @Test
    public void foregroundFollowsTheSetting() {
        assertNull(shadowOf(Robolectric.buildService(GlobalService.class).create().get()).getLastForegroundNotification());

        // commit writes synchronously, so the next service created reads true.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("foregroundService", true).commit();
        ServiceController<GlobalService> controller = Robolectric.buildService(GlobalService.class).create();
        ShadowService service = shadowOf(controller.get());
        assertEquals(android.R.drawable.stat_sys_phone_call, service.getLastForegroundNotification().getSmallIcon().getResId());
        controller.destroy();
        // Destroying the foreground service must remove its notification.
        assertTrue(service.getNotificationShouldRemoved());
    }

    @Test
    public void startStopRestart() {
        ShadowApplication requests = shadowOf(app);
        GlobalService.start(app);
        // The second start is ignored, so only one start request is queued.
        GlobalService.start(app);
        assertNotNull(requests.getNextStartedService());
        assertNull(requests.getNextStartedService());
        // Restart issues a stop and then a fresh start request.
        GlobalService.restart(app);
        assertNotNull(requests.getNextStoppedService());
        assertNotNull(requests.getNextStartedService());
        GlobalService.stop(app);
        assertNotNull(requests.getNextStoppedService());

        Robolectric.buildService(GlobalService.class).create().destroy();
        // After destroy, call states must no longer reach the handler, so nothing is logged.
        phone.setCallState(CALL_STATE_RINGING, "4");
        assertEquals("", calls());
    }
}
