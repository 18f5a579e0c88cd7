/*
 * Reports whether location is on and opens the location-source settings page.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {

    private final Context mContext;

    LocationController(Context context) {
        mContext = context;
    }

    /**
     * 1 when a location provider is on, else 0.
     */
    public int isLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;
    }

    public void gotoLocationSetting() {
        Controller.startActivity(mContext, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
