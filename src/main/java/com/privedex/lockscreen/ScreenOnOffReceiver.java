package com.privedex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privedex.service.ControlCenterService;

/**
 * When the screen comes on, starts ControlCenterService again so the bar is back.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    private static ScreenOnOffReceiver instance;

    /**
     * The one shared instance, so the service that registered it and ControlCenterService can
     * both unregister it.
     */
    public static synchronized ScreenOnOffReceiver newInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.startService(new Intent(context, ControlCenterService.class));
        }
    }
}
