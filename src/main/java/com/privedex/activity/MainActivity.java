/*
 * Checks the two permissions in order, opens the settings page for the first one missing, and
 * starts the service only when both are held.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.privedex.service.ControlCenterService;
import com.privedex.util.AppUtils;

/**
 * The launcher: asks for the overlay, then the write-settings permission, and once both are
 * granted starts the service that keeps the bar.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isSystemAlertPermissionGranted(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else if (!AppUtils.checkIsCanWriteSetting(this)) {
            AppUtils.openAndroidPermissionsMenu(this);
        } else {
            startService(new Intent(this, ControlCenterService.class));
        }
        // The activity closes on every path, so after granting a permission the user has to open
        // the app again to reach the next step.
        finish();
    }

    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Below Marshmallow the overlay permission is granted at install, so no runtime check is
        // made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
