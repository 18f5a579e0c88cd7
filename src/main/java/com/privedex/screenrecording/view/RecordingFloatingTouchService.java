/*
 * Records the screen into an MP4 file through a MediaProjection built from consent data held by
 * ScreenShotController, and shows a floating Stop button over other apps while it records.
 * onStartCommand gets the projection, startRecording feeds a mirroring virtual display into a
 * MediaRecorder surface, and showStopButton adds the overlay. Pressing the button calls
 * stopRecording, which finishes the file, frees everything through release and ends the service.
 * The recorder field also serves as the is-recording flag.
 */
package com.privedex.screenrecording.view;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.controlcenter.iosphonex.R;
import com.privedex.controller.ScreenShotController;
import com.privedex.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen to an MP4 file beside the screenshots, through the screen-capture consent
 * that ScreenShotController keeps, until its floating Stop button is pressed.
 */
public class RecordingFloatingTouchService extends Service {

    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private TextView mStopButton;
    private String mPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A recorder exists only while a recording runs, so a repeated start command is ignored
        // instead of opening a second projection.
        if (mMediaRecorder != null) {
            return START_NOT_STICKY;
        }
        Intent resultData = ScreenShotController.getInstance(this).getResultData();
        // Without stored consent the controller is asked for it and the service stops at once, so
        // nothing is recorded on this start.
        if (resultData == null) {
            ScreenShotController.getInstance(this).requestPermissionScreenshot(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mMediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
        if (mMediaProjection == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // If preparing the recorder fails, release undoes what was set up, including the
        // projection just obtained, before the service stops.
        try {
            startRecording();
            showStopButton();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "Recording failed");
            release();
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    private void startRecording() throws IOException {
        File directory = new File(Environment.getExternalStorageDirectory(), "Screenshots by Assistive Touch");
        directory.mkdirs();
        mPath = new File(directory, "Recording_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4").getAbsolutePath();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder, size, rate and
        // file, then prepare. Setting them out of order throws IllegalStateException.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The video takes the display's full pixel size. At 6,000,000 bits per second, a minute of
        // recording is about 45 MB of video.
        mMediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoEncodingBitRate(6000000);
        mMediaRecorder.setOutputFile(mPath);
        mMediaRecorder.prepare();
        // The recorder's input surface exists only after prepare, so the virtual display is
        // created here and mirrors the screen into it. start comes after the display is attached
        // to that surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Recording", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
    }

    private void showStopButton() {
        mStopButton = new TextView(this);
        mStopButton.setText(R.string.str_stop);
        mStopButton.setTextColor(0xFFFFFFFF);
        mStopButton.setBackgroundColor(0xFFC62828);
        mStopButton.setPadding(32, 16, 32, 16);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        // From Android O apps may not use TYPE_PHONE and need TYPE_APPLICATION_OVERLAY. The button
        // is not focusable, so key input stays with other windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        windowManager().addView(mStopButton, params);
    }

    private void stopRecording() {
        // stop finishes the MP4 file; the scan afterwards makes the finished file visible to media
        // apps.
        mMediaRecorder.stop();
        release();
        ToastUtils.showToast(this, "Saved to " + mPath);
        MediaScannerConnection.scanFile(this, new String[]{mPath}, null, null);
        stopSelf();
    }

    /**
     * Frees the recorder, virtual display, projection and button in that order and clears the
     * recorder field, so a later start command sees no recorder and may record again.
     */
    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        mMediaProjection.stop();
        if (mStopButton != null) {
            windowManager().removeView(mStopButton);
            mStopButton = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }
}
