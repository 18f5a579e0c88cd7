/*
 * Reports Bluetooth's on or off state as 1 or 0, switches the default adapter on or off, and opens
 * the Bluetooth settings page.
 */
package com.privedex.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BlueToothController {

    private final Context mContext;

    BlueToothController(Context context) {
        mContext = context;
    }

    /**
     * 1 when Bluetooth is on, 0 when it is off or the device has none.
     */
    public int isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without an adapter reports 0, the same as off.
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }

    /**
     * 1 turns Bluetooth on, 0 off.
     */
    public void setBluetooth(int enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the call does nothing.
        if (adapter == null) {
            return;
        }
        if (enable == 1) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public void gotoBluetoothSetting() {
        Controller.startActivity(mContext, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
