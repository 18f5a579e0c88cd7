package com.privedex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.privedex.util.AppUtils;

/**
 * Opened by the service when write-settings is missing, so the user can grant it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.openAndroidPermissionsMenu(this);
        finish();
    }
}
