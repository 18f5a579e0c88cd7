/*
 * Reports whether Wi-Fi is on, flips its state, and opens the Wi-Fi settings page.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController {

    private final Context mContext;
    private final WifiManager mWifiManager;

    WifiController(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public int isWifiEnable() {
        return mWifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void switchWifi() {
        // The new state is the opposite of the current one, read at the moment of the call.
        mWifiManager.setWifiEnabled(!mWifiManager.isWifiEnabled());
    }

    public void gotoWifiSetting() {
        Controller.startActivity(mContext, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
