/*
 * Asks for phone-state permission on Android M and later, then starts the service and closes
 * whatever the user answered; older versions start the service at once.
 */
package org.zalvilix.muzutozvednout;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import org.zalvilix.muzutozvednout.services.GlobalService;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
        else
            startServiceAndFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without the permission the service still runs; it logs the failed registration.
        startServiceAndFinish();
    }
    private void startServiceAndFinish() {
        GlobalService.start(this);
        // No screen stays open; the activity exists only to start the service.
        finish();
    }
}
