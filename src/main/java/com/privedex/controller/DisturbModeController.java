/*
 * Reads and toggles do-not-disturb: before Marshmallow through the ringer mode, and from
 * Marshmallow on through the notification interruption filter.
 */
package com.privedex.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class DisturbModeController {

    private final Context mContext;

    DisturbModeController(Context context) {
        mContext = context;
    }

    /**
     * True when do-not-disturb is on: any interruption filter but ALL. Before Marshmallow, the
     * silent ringer mode.
     */
    public boolean isSlient() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Vibrate mode is not silent here; only RINGER_MODE_SILENT counts.
            return audioManager().getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        }
        // PRIORITY, ALARMS, NONE and UNKNOWN all count as do-not-disturb on.
        return notificationManager().getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    /**
     * Needs do-not-disturb access from Marshmallow on; callers check it first.
     */
    public void toggleDisturbMode() {
        // The current state is read first, and the call flips it.
        boolean silent = isSlient();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            audioManager().setRingerMode(silent ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
        } else {
            // From any filter other than ALL the toggle goes to ALL, and from ALL it goes to
            // PRIORITY, so a NONE or ALARMS state also ends at ALL.
            notificationManager().setInterruptionFilter(silent
                    ? NotificationManager.INTERRUPTION_FILTER_ALL : NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AudioManager audioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
}
