/*
 * Obtains screen-capture consent only. When ScreenShotController already holds a result, the
 * activity closes at once; otherwise it shows the system prompt and hands a granted result to the
 * controller. A boolean extra keyed by this class's simple name decides whether the controller
 * also starts a screenshot right after the grant.
 */
package com.privedex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.privedex.controller.ScreenShotController;
import com.privedex.util.ToastUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotWallpaperActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 100;

    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Read from the launching intent; it stays false when the extra is absent.
     */
    private boolean setWallpaperAfterGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            setWallpaperAfterGranted = getIntent().getBooleanExtra(ScreenShotWallpaperActivity.class.getSimpleName(), false);
        }

        // A stored result means consent was already given, so no prompt is shown and the flag is
        // not acted on.
        if (ScreenShotController.getInstance(this).getResultData() != null) {
            finish();
            return;
        }

        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // This initiates a prompt dialog for the user to confirm screen projection.
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }

        Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));

        if (resultCode != RESULT_OK) {
            ToastUtils.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Stored first, so the controller holds the result before startScreenshot is called.
        ScreenShotController.getInstance(this).setData(resultCode, data);

        if (setWallpaperAfterGranted) {
            ScreenShotController.getInstance(this).startScreenshot();
        }
        // The activity finishes whether or not a screenshot was requested.
        finish();

        Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
    }
}
