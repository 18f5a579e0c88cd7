/*
 * Holds one instance for the whole application that builds each settings controller once, all from
 * the application context, and hands them out through getters. Controllers open system pages and
 * apps through startActivity, which adds the new-task flag.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;

/**
 * One instance per application, handing out the controllers of the device's settings.
 */
public class Controller {

    private static Controller instance;
    private final Context mContext;
    private final BrightnessController brightnessController;
    private final VolumeController volumeController;
    private final RotateController rotateController;
    private final AirPlaneModeController airPlaneModeController;
    private final LocationController locationController;
    private final WifiController wifiController;
    private final BlueToothController blueToothController;
    private final DisturbModeController disturbModeController;
    private final FlashlightController flashlightController;
    private final LaunchAppController launchAppController;
    private final HomePressController homePressController;

    private Controller(Context context) {
        // Holding the application context rather than the caller's keeps no activity alive in this
        // static instance.
        mContext = context.getApplicationContext();
        brightnessController = new BrightnessController(mContext);
        volumeController = new VolumeController(mContext);
        rotateController = new RotateController(mContext);
        airPlaneModeController = new AirPlaneModeController(mContext);
        locationController = new LocationController(mContext);
        wifiController = new WifiController(mContext);
        blueToothController = new BlueToothController(mContext);
        disturbModeController = new DisturbModeController(mContext);
        flashlightController = new FlashlightController(mContext);
        launchAppController = new LaunchAppController(mContext);
        homePressController = new HomePressController(mContext);
    }

    public static synchronized Controller getInstance(Context context) {
        // The instance is rebuilt only when there is none yet or the application context has
        // changed; any other call returns the same object and the same controllers.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new Controller(context);
        }
        return instance;
    }

    public BrightnessController getBrightnessController() {
        return brightnessController;
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    /**
     * The sound mode's stream levels are the volume controller's.
     */
    public VolumeController getSoundModeController() {
        // Returns the same object as getVolumeController.
        return volumeController;
    }

    public RotateController getRotateController() {
        return rotateController;
    }

    public AirPlaneModeController getAirPlaneModeController() {
        return airPlaneModeController;
    }

    public LocationController getLocationController() {
        return locationController;
    }

    public WifiController getWifiController() {
        return wifiController;
    }

    public BlueToothController getBlueToothController() {
        return blueToothController;
    }

    public DisturbModeController getDisturbModeController() {
        return disturbModeController;
    }

    public FlashlightController getFlashlightController() {
        return flashlightController;
    }

    public LaunchAppController getLaunchAppController() {
        return launchAppController;
    }

    public HomePressController getHomePressController() {
        return homePressController;
    }

    /**
     * Every page or app is opened from a service, so it starts in a new task.
     */
    static void startActivity(Context context, Intent intent) {
        // The flag lets the intent start from a non-activity context such as the service; without
        // it the system refuses the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
