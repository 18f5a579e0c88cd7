/*
 * Captures one frame of the device screen through the MediaProjection API and hands it to the
 * control-center view as a wallpaper bitmap. A single shared instance keeps the projection consent
 * result (code plus Intent) stored by setData. While that Intent is null, startScreenshot opens
 * ScreenShotWallpaperActivity instead of capturing. Once it is set, SetupVitualDisplayTask builds
 * a projection, a screen-sized ImageReader and a mirroring virtual display off the UI thread,
 * polls for a frame, crops it into a Bitmap, tears the display down and delivers the bitmap on the
 * UI thread. setUpVirtualDisplay is a listener-driven variant whose first frame goes through
 * ImageProcessTask, and both paths need the service bound first.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.privedex.activity.ControlCenterView;
import com.privedex.activity.ScreenShotWallpaperActivity;
import com.privedex.service.ControlCenterService;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotController {

    /**
     * Created by the first getInstance call and reused afterwards, so the projection manager comes
     * from that first context.
     */
    private static ScreenShotController instance;
    private ControlCenterService mControlCenterService;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Backs the virtual display's surface; each setup closes the previous reader before creating a
     * new one.
     */
    ImageReader mImageReader;
    private int mWidth;
    private int mHeight;
    private final MediaProjectionManager mMediaProjectionManager;
    /**
     * Null means no projection consent is held; startScreenshot and both
     * requestPermissionScreenshot overloads branch on it.
     */
    private Intent mResultData = null;
    private int mResultCode;
    private MediaProjection mediaProjection;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScreenShotController(Context context) {
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
    }

    public void setControlCenterService(ControlCenterService controlCenterService) {
        mControlCenterService = controlCenterService;
    }

    /**
     * Any call made with a ControlCenterService context rebinds the service, so the most recent
     * service caller is the one the tasks use.
     */
    public static ScreenShotController getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenShotController(context);
        }
        if (context instanceof ControlCenterService) {
            instance.setControlCenterService((ControlCenterService) context);
        }
        return instance;
    }




    /**
     * A non-null Intent switches startScreenshot from asking for permission to capturing; passing
     * null puts it back into the asking state.
     */
    public void setData(int resultCode, Intent data) {
        Log.d("TEST", "setData " + (data != null));
        mResultCode = resultCode;
        mResultData = data;

    }

    public void startScreenshot() {
        Log.d("TEST", "startScreenshot");
        // The permission branch uses the no-argument overload, which needs mControlCenterService
        // to be set.
        if(mResultData == null){
            requestPermissionScreenshot();
        } else {
            startCaptureScreen();
        }
    }

    /**
     * Uses the caller's context rather than the bound service, so it works before any service has
     * called getInstance; the new-task flag is needed to start an activity from a non-activity
     * context.
     */
    public void requestPermissionScreenshot(Context context){
        Log.d("TEST", "requestPermistionScreenshot 1 " + (mResultData == null));
        if(mResultData == null){
            Intent intent = new Intent(context, ScreenShotWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void requestPermissionScreenshot(){
        Log.d("TEST", "requestPermistionScreenshot 2 " + (mResultData == null));
        if(mResultData == null){
            // Unlike the context overload, this one adds a boolean extra and starts the activity
            // from the bound service.
            Intent intent = new Intent(mControlCenterService, ScreenShotWallpaperActivity.class);
            intent.putExtra("ScreenShotWallpaperActivity", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mControlCenterService.startActivity(intent);
        }
    }

    public void startCaptureScreen(){
        Log.d("TEST", "startCaptureScreen");
        if(mResultData != null){
            // Each call starts a new task; nothing stops two captures from overlapping.
            new SetupVitualDisplayTask().execute();
        }
    }

    /**
     * Does nothing unless a virtual display exists, so a second call right after the first returns
     * early, and the projection is stopped only on the first call. The reader is not closed here;
     * the next setup closes it.
     */
    private void stopCaptureScreen() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
        if(mImageReader !=null){
            mImageReader.setOnImageAvailableListener(null, null);
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the wallpaper
     * is set on the UI thread.
     */
    class SetupVitualDisplayTask extends AsyncTask<Void,Void,Bitmap>{

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Log.d("TEST", "setUpVirtualDisplay " + (mediaProjection != null));
            // An existing projection is reused. stopCaptureScreen clears it at the end of every
            // capture, so each capture asks for a new one.
            if(mediaProjection == null){
                mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager window = (WindowManager) mControlCenterService.getSystemService(Context.WINDOW_SERVICE);
            // Width and height of the default display size both the reader and the virtual
            // display, and they are stored for the later row-padding math.
            window.getDefaultDisplay().getMetrics(metrics);
            mWidth = metrics.widthPixels;
            mHeight = metrics.heightPixels;


            Log.d("TEST", "Size: " + mWidth + " " + mHeight);

            if (mImageReader != null) mImageReader.close();
            // RGBA_8888 matches the byte order ARGB_8888 bitmaps copy from a buffer; two buffers
            // let acquireLatestImage drop an older frame.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
            try{
                // AUTO_MIRROR makes the virtual display show the main screen's content, which is
                // what ends up in the reader.
                mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        mWidth, mHeight,
                        mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        mImageReader.getSurface(), null, null);
            }catch (SecurityException securityException){
                // If the stored projection is rejected, one new projection is made from the same
                // consent data and display creation is tried once more; an exception from this
                // retry is not caught in this method.
                mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
                mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        mWidth, mHeight,
                        mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        mImageReader.getSurface(), null, null);
            }

            Image image = null;

                try {
                    // The first frame may not be ready yet, so retry after short waits
                    image = mImageReader.acquireLatestImage();
                    // acquireNextImage is tried as a fallback whenever acquireLatestImage returns
                    // null.
                    if(image == null){
                        image = mImageReader.acquireNextImage();
                    }
                    if(image == null){
                        // At most three attempts over about 104 ms (68 plus 36); if none yields a
                        // frame, no bitmap is produced.
                        Thread.sleep(68);
                        image = mImageReader.acquireLatestImage();
                        if(image == null){
                            image = mImageReader.acquireNextImage();
                        }
                        if(image == null){
                            Thread.sleep(36);
                            image = mImageReader.acquireLatestImage();
                            if(image == null){
                                image = mImageReader.acquireNextImage();
                            }
                        }
                    }
                if (image != null) {
            Log.d("TEST", "onImageAvailable " +image.getWidth() + " " + image.getHeight()
                    + " screen "  + mWidth + " " + mHeight);
                    Image.Plane[] planes = image.getPlanes();
                    Image.Plane plane = planes[0];
                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    int rowStride = plane.getRowStride();
                    // Rows may carry padding bytes. For example, width 1080, pixelStride 4 and
                    // rowStride 4352 give 4352 − 4320 = 32 bytes, so the bitmap below is 1080 +
                    // 32/4 = 1088 pixels wide and copyPixelsFromBuffer fills every byte.
                    int rowPadding = rowStride - pixelStride * mWidth;

                    Bitmap bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // Crops the padding columns away, leaving exactly the screen size.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);

                    // The finally block still runs after this return, closing the image once its
                    // pixels have been copied into the bitmap.
                    stopCaptureScreen();
                    return bitmap;
                }
            } catch (Exception e) {
                    // A failure while acquiring or converting the frame is only logged, and the
                    // task yields null.
                    e.printStackTrace();
            } finally {
                // With no frame or on failure the display and projection are torn down as well.
                stopCaptureScreen();
                if (image != null) {
                    image.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the current wallpaper unchanged.
            if(bitmap!=null){
                // The logged time covers only the setWallpaper call, not the capture.
                long screenShotTime = System.currentTimeMillis();
                mControlCenterService.getControlCenterView().setWallpaper(bitmap);
                Log.d(ControlCenterView.TAG, "setWallpaper " + String.valueOf(System.currentTimeMillis() - screenShotTime) + "ms");
            }
        }
    }

    /**
     * Registered only by setUpVirtualDisplay; every callback starts its own ImageProcessTask.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            new ImageProcessTask().execute(reader);
        }
    }

    class ImageProcessTask extends AsyncTask<ImageReader, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(ImageReader... imageReaders) {
            Image image = null;

                Log.d("TEST", "onImageAvailable");
                try {
                    // The reader is the one that fired the callback, while mWidth and mHeight come
                    // from the fields that setUpVirtualDisplay filled in.
                    image = imageReaders[0].acquireLatestImage();
                    // Stop screen capture
                    stopCaptureScreen();

                    if (image != null) {
            Log.d("TEST", "onImageAvailable " +image.getWidth() + " " + image.getHeight()
                    + " screen "  + mWidth + " " + mHeight);
                        Image.Plane[] planes = image.getPlanes();
                        Image.Plane plane = planes[0];
                        ByteBuffer buffer = plane.getBuffer();
                        int pixelStride = plane.getPixelStride();
                        int rowStride = plane.getRowStride();
                        // Same padding computation and crop as in SetupVitualDisplayTask.
                        int rowPadding = rowStride - pixelStride * mWidth;

                        Bitmap bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);
                        return bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (image != null) {
                        image.close();
                    }
                }
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            long screenShotTime = System.currentTimeMillis();
            // Unlike SetupVitualDisplayTask, this passes the bitmap on even when it is null.
            mControlCenterService.getControlCenterView().setWallpaper(bitmap);
                        Log.d(ControlCenterView.TAG, "setWallpaper " + String.valueOf(System.currentTimeMillis() - screenShotTime) + "ms");
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Has no check for consent data and reads mResultData directly. Compared with the task, it
     * uses OWN_CONTENT_ONLY instead of AUTO_MIRROR and a single-buffer reader, and it returns at
     * once, leaving the frame to arrive through the listener.
     */
    public void setUpVirtualDisplay() {
        Log.d("TEST", "setUpVirtualDisplay " + (mediaProjection != null));
        if(mediaProjection == null){
            mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) mControlCenterService.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        Log.d("TEST", "Size: " + mWidth + " " + mHeight);

        if (mImageReader != null) mImageReader.close();
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1);
        try{
            mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                    mWidth, mHeight,
                    mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mImageReader.getSurface(), null, null);
        }catch (SecurityException securityException){
            // Same single retry with a fresh projection as in the task.
            mediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
            mVirtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                    mWidth, mHeight,
                    mControlCenterService.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mImageReader.getSurface(), null, null);
        }

        // With a null handler, the callback runs on the calling thread's Looper, so this must be
        // called from a thread that has one.
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    /**
     * Callers can test this for null to tell whether projection consent is already held.
     */
    public Intent getResultData(){
        return mResultData;
    }
}
