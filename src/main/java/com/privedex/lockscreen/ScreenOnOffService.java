/*
 * Registers the shared ScreenOnOffReceiver for the screen turning on and off while this service
 * lives, and unregisters it when the service is destroyed.
 */
package com.privedex.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenOnOffReceiver registered for the screen turning on and off.
 */
public class ScreenOnOffService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Using the shared instance lets onDestroy and ControlCenterService unregister the same
        // object that was registered here.
        registerReceiver(ScreenOnOffReceiver.newInstance(), filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering an object that was never registered, or was already removed, throws
        // IllegalArgumentException.
        unregisterReceiver(ScreenOnOffReceiver.newInstance());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and only runs when started.
        return null;
    }
}
