/*
 * Reads and writes the auto-rotate system setting as a 0 or 1 integer.
 */
package com.privedex.controller;

import android.content.Context;
import android.provider.Settings;

public class RotateController {

    private final Context mContext;

    RotateController(Context context) {
        mContext = context;
    }

    /**
     * 1 when the screen follows the device's rotation, 0 when it is locked.
     */
    public int isRotate() {
        // An unset value reads as 0, meaning locked.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public void setRotateSetting(int rotate) {
        // Writing a system setting needs the write-settings permission.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotate);
    }
}
