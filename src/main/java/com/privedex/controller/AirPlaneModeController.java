/*
 * Reads the airplane-mode flag and opens the system page where the user changes it.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirPlaneModeController {

    private final Context mContext;

    AirPlaneModeController(Context context) {
        mContext = context;
    }

    public boolean isAirplane() {
        // Reads the global setting, with an absent value treated as 0, meaning off.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void gotoAirplaneSetting() {
        Controller.startActivity(mContext, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }
}
