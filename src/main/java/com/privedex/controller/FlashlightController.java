/*
 * Switches the torch through the camera2 CameraManager and remembers the last state it set.
 */
package com.privedex.controller;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The torch of the first camera that has a flash. Without one, nothing happens and it stays off.
 */
public class FlashlightController {

    private final Context mContext;
    /**
     * Records only what setFlashlight last set; a torch turned on or off elsewhere is not
     * reflected.
     */
    private boolean mFlashOn;

    FlashlightController(Context context) {
        mContext = context;
    }

    public boolean isFlashOn() {
        return mFlashOn;
    }

    public void setFlashlight(boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // setTorchMode exists only from Marshmallow on, so older devices do nothing and the
            // flag keeps its value.
            return;
        }
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing characteristic (null) as having no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(id, on);
                    mFlashOn = on;
                    // Stops at the first camera with a flash, so only that one torch changes.
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // On an access error the flag is left unchanged.
            e.printStackTrace();
        }
    }
}
