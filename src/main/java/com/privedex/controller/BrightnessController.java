/*
 * Reads and writes brightness, the automatic-brightness mode and the screen timeout as system
 * settings, which needs the write-settings permission.
 */
package com.privedex.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class BrightnessController {

    /**
     * The screen timeouts in milliseconds, in the order of the panel's labels tv_screen_timeout_1
     * to 6.
     */
    static final int[] SCREEN_TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000};
    private final ContentResolver mResolver;

    BrightnessController(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * 0 to 255.
     */
    public int getBrightnessLevel() {
        // An unset value reads as 0.
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBrightnessLevel(int level) {
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public boolean isAutoBrightness() {
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public void setAutoBrightness(boolean auto) {
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, auto
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public void setScreenTimeout(int index) {
        // index must be 0 to 5; for example, 2 writes 60000 ms. Any other index throws
        // ArrayIndexOutOfBoundsException.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUTS[index]);
    }

    /**
     * The current timeout's place in the table, or -1 when it is not one of them.
     */
    public int getScreenTimeoutIndex() {
        // The default -1 matches no table entry, so an unset timeout also gives -1; a stored value
        // of 120000 gives 3.
        int timeout = Settings.System.getInt(mResolver, Settings.System.SCREEN_OFF_TIMEOUT, -1);
        for (int i = 0; i < SCREEN_TIMEOUTS.length; i++) {
            if (SCREEN_TIMEOUTS[i] == timeout) {
                return i;
            }
        }
        return -1;
    }
}
