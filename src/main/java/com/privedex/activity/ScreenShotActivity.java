/*
 * Takes one screenshot through the screen-capture projection API. A stored or newly granted
 * consent result becomes a MediaProjection, which mirrors the screen into a VirtualDisplay backed
 * by an ImageReader. The first frame the reader delivers starts an ImageProcessTask. That task
 * stops the capture on the UI thread, copies the frame into a bitmap in the background and writes
 * it as a PNG under external storage. It then posts a notification, a toast and a media-scan
 * broadcast. The consent result is kept in ScreenShotController so later launches skip the prompt,
 * and the activity finishes right after the capture starts.
 */
package com.privedex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.controlcenter.iosphonex.R;
import com.privedex.controller.ScreenShotController;
import com.privedex.service.ControlCenterService;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the reply from the screen-capture
     * consent screen.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 100;
    /**
     * A fixed id, so showNotificationScreenshot cancels and replaces the previous screenshot
     * notification instead of stacking a new one.
     */
    private static final int NOTIFICATION_ID = 123;
    /**
     * Frame counter that gates the file write in doInBackground; setUpVirtualDisplay resets it to
     * 0 for each new display.
     */
    private int IMAGES_PRODUCED = 0;
    /**
     * Static, so every instance shares it; each onCreate sets it again from the running SDK level.
     */
    private static boolean isSupportScreenshot;
    private final String SCREENCAP_NAME = "screencap";

    //Storage
    private String STORE_DIRECTORY;

    //Media
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    //Configurations
    private int mWidth, mHeight, mDensity;
    /**
     * Flag pair passed to createVirtualDisplay for the mirrored screen.
     */
    private int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    /**
     * Last display rotation seen by OrientationChangeCallback; it starts at 0, and a different
     * current rotation triggers a rebuild.
     */
    private int mRotation;

    //Captures
    private ImageReader mImageReader;
    private OrientationChangeCallback mOrientationChangeCallback;
    private DisplayMetrics metrics;
    private Display mDisplay;

    //Result Projection
    private int mResultCode = 0;
    /**
     * Consent result intent; together with a nonzero mResultCode it is the precondition that
     * startCaptureScreen and isScreenshotActived check.
     */
    private Intent mResultData = null;
    private NotificationManager mNotificationManager;

    /**
     * Registered with a null handler in setUpVirtualDisplay, so callbacks run on the looper of the
     * thread that registered it.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // A new task is made per frame; the first one's onPreExecute shuts the capture down,
            // which stops further frames from arriving.
            ImageProcessTask imageProcessTask = new ImageProcessTask();
            imageProcessTask.execute(reader);
        }

    }


    class ImageProcessTask extends AsyncTask<ImageReader, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and releases the virtual display and the
            // projection, so only a frame already queued in the reader gets processed.
            stopScreenCapture();
            tearDownMediaProjection();
        }

        @Override
        protected String doInBackground(ImageReader... params) {
            Log.i("TEST", "in OnImageAvailable");
            String path = STORE_DIRECTORY + "/Screenshot_" + getDateTime() + ".png";
            String saved = null;
            Bitmap bitmap = null;
            Image image = null;
            FileOutputStream fos = null;

            try {
                // acquireLatestImage drops older queued frames and returns null when none is
                // ready, which leaves saved as null.
                image = mImageReader.acquireLatestImage();

                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Row padding in bytes. For example, width 1080 with pixelStride 4 and
                    // rowStride 4352 gives 4352 - 4320 = 32 bytes.
                    int rowPadding = rowStride - pixelStride * mWidth;

                    // create bitmap
                    bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                    // Buffer rows include the padding, so the bitmap was widened by rowPadding /
                    // pixelStride pixels (32 / 4 = 8, giving 1088) so that the copy fits exactly.
                    bitmap.copyPixelsFromBuffer(buffer);
                    if (image != null) {
                        image.close();
                    }

                    // write bitmap to a file
                    if (IMAGES_PRODUCED == 0) {
                        // FileOutputStream truncates an existing file, so two captures within the
                        // same second share one name and the later one replaces the earlier.
                        fos = new FileOutputStream(path);
                        // Crops off the padding columns so the saved PNG has the real display
                        // size, mWidth by mHeight.
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);
                        // PNG is lossless, so the encoder ignores the quality argument of 100.
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        saved = path;
                        image.close();
                        IMAGES_PRODUCED++;
                        IMAGES_PRODUCED = 0;
                    } else {
                        IMAGES_PRODUCED++;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }
                // Closing the reader releases its surface; a later capture gets a new reader from
                // setUpVirtualDisplay.
                mImageReader.close();
            }

            // The path is returned only once the picture is written; with no image, or when
            // writing threw, onPostExecute gets null and shows nothing.
            return saved;
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null) {
                return;
            }
            // Builds the notification first; it decodes the saved file again for its icons.
            showNotificationScreenshot(path);

            ToastUtils.showToast(ScreenShotActivity.this, getString(R.string.str_screenshot_finish_toast));

            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

            super.onPostExecute(path);
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {
        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Serialises rebuilds when orientation events arrive in quick succession.
            synchronized (this) {
                // The sensor angle is ignored; only a quarter-turn change in the display's
                // rotation leads to a rebuild, so small tilts do nothing.
                final int rotation = mDisplay.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                    try {
                        // clean up
                        if (mVirtualDisplay != null) mVirtualDisplay.release();
                        // Detaches the old listener before setUpVirtualDisplay closes and replaces
                        // the reader.
                        if (mImageReader != null)
                            mImageReader.setOnImageAvailableListener(null, null);

                        // re-create virtual display depending on device width / height
                        setUpVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = getResources().getDisplayMetrics();
        // Density is read once here, while width and height are read again in every
        // setUpVirtualDisplay because rotation changes them.
        mDensity = metrics.densityDpi;
        mDisplay = getWindowManager().getDefaultDisplay();

        // Created here but enabled only after a capture has started, in startCaptureScreen.
        mOrientationChangeCallback = new OrientationChangeCallback(this);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Below Lollipop nothing further runs, so the activity stays open with no capture.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            isSupportScreenshot = true;
        } else {
            isSupportScreenshot = false;
        }

        if (isSupportScreenshot) {
            // call for the projection manager
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

            // Reuses a consent result kept by ScreenShotController from an earlier grant, so the
            // user is not prompted again.
            if (ScreenShotController.getInstance(this).getResultData() != null) {
                mResultData = ScreenShotController.getInstance(this).getResultData();
                // Set to RESULT_OK (-1) rather than read from the controller, because
                // startCaptureScreen only needs a nonzero code.
                mResultCode = Activity.RESULT_OK;
                startCaptureScreen();
                finish();
            } else {
                Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
                // Shows the system consent dialog; the answer arrives in onActivityResult under
                // REQUEST_MEDIA_PROJECTION.
                startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
            }
        }
    }


    /****************************************** Projection setup ****************************************/

    private void setUpMediaProjection() {
        try {
            // Keeps an existing projection; startCaptureScreen tears one down first, so a new one
            // is made from the stored result.
            if (mMediaProjection == null)
                mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        } catch (IllegalStateException e) {
            // An IllegalStateException gets one more attempt with the same result; a second
            // failure propagates to the caller.
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
        }
    }

    /**
     * Called at capture start and after each rotation change; it needs mMediaProjection to be
     * non-null.
     */
    public void setUpVirtualDisplay() {
        Point size = new Point();
        mDisplay.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        Log.d("TEST", "Size: " + mWidth + " " + mHeight);
        // Closes the previous reader first, releasing its surface and queued images before a new
        // reader is made.
        if (mImageReader != null) mImageReader.close();
        // maxImages 2 lets one frame be held while the next is queued; RGBA_8888 matches the
        // ARGB_8888 bitmap copy in doInBackground.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight, mDensity, VIRTUAL_DISPLAY_FLAGS,
                mImageReader.getSurface(), null, null);
        // Resets the counter so the first frame of the new display is written.
        IMAGES_PRODUCED = 0;
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }

    public void startCaptureScreen() {
        Log.e("TEST", "saveAndExData " + mResultCode + " " + (mResultData != null));
        // Requires a granted result: mResultCode 0 is the unset value, while RESULT_OK is -1.
        if (mResultCode != 0 && mResultData != null) {
            if (mMediaProjection != null) {
                // Stops any earlier projection so setUpMediaProjection creates a new one from the
                // stored result.
                tearDownMediaProjection();
            }

            setUpMediaProjection();

            if (mMediaProjection != null) {
                // Screenshots go in a fixed folder at the root of primary external storage, and
                // each file name adds a timestamp.
                STORE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots by Assistive Touch/";
                File storeDirectory = new File(STORE_DIRECTORY);
                if (!storeDirectory.exists()) {
                    boolean success = storeDirectory.mkdirs();
                    // If the folder cannot be created, the capture is abandoned before any display
                    // exists.
                    if (!success) {
                        Log.e("TEST", "failed to create file storage directory.");
                        stopScreenCapture();
                        tearDownMediaProjection();
                        return;
                    }
                }

                setUpVirtualDisplay();

                // register orientation change callback
                if (mOrientationChangeCallback.canDetectOrientation()) {
                    // Rotation tracking runs only while a capture is active; stopScreenCapture
                    // disables it again.
                    mOrientationChangeCallback.enable();
                }
            }
        }

    }

    private void stopScreenCapture() {
        // A second call, after the display has been released, does nothing, and that includes
        // leaving the orientation listener as it is.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
        if (mImageReader != null)
            mImageReader.setOnImageAvailableListener(null, null);
        mOrientationChangeCallback.disable();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }

        Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));

        if (resultCode != RESULT_OK) {
            // A refusal drops any capture state and closes the activity; nothing is stored in the
            // controller.
            ToastUtils.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
            stopScreenCapture();
            tearDownMediaProjection();
            finish();
            return;
        }

        mResultData = data;
        mResultCode = resultCode;
        // Stored in the controller so onCreate on later launches can reuse it without prompting.
        ScreenShotController.getInstance(this).setData(mResultCode, mResultData);

        // start the capture shortly after the result arrives
        Handler mHandler = new Handler();
        // The capture starts 250 ms later through a handler on the current looper, after finish
        // below has already been called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCaptureScreen();
            }
        }, 250);

        finish();

        Log.e("TEST", "onActivityResult " + mResultCode + " " + (mResultData != null));
    }

    private void tearDownMediaProjection() {
        // Does nothing when no projection exists, so several cleanup paths can call it in any
        // order.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    public String getDateTime() {
        SimpleDateFormat sdf;
        String date;
        // Hyphen-separated fields down to the second, so the name holds no characters that are
        // invalid in file names and sorts in time order.
        sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Calendar calendar = Calendar.getInstance();
        date = sdf.format(calendar.getTime());

        return date;
    }

    private void showNotificationScreenshot(String path) {
        // Decodes the saved PNG again at full size for the large icon and the expanded picture;
        // the result is null if decoding fails.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(path));
        } else {
            // The authority is the package name plus a fixed suffix, and it must equal the
            // authority of a declared FileProvider.
            uri = FileProvider.getUriForFile(ScreenShotActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(path));

        }
        intent.setDataAndType(uri, "image/*");
        // Lets the viewer app read the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(ScreenShotActivity.this, 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ScreenShotActivity.this, "");
        mBuilder.setSmallIcon(R.drawable.ic_crop_original_white_24dp); // smallIconId
        mBuilder.setContentTitle("Screenshot captured");
        mBuilder.setContentText("Tab to view screenshot.");


        mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        // setBuilder attaches the style to mBuilder, so build below produces the expanded
        // big-picture layout.
        bigPictureStyle.setBuilder(mBuilder);
        bigPictureStyle.bigLargeIcon(bitmap);
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.setBigContentTitle("Screenshot captured");

        // Removes the previous screenshot notification before the new one is posted under the same
        // id.
        mNotificationManager.cancel(NOTIFICATION_ID);
        // From Android O every notification needs a channel; the builder was created with an empty
        // id, which is replaced here by the service's channel.
        if (Utils.isAndroid26()) {
            mBuilder.setChannelId(ControlCenterService.CHANNEL_ID);
        }
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public boolean isScreenshotActived(){
        // True once a consent result is held by this instance, whether it came from
        // onActivityResult or from the controller in onCreate.
        return mResultCode == Activity.RESULT_OK && mResultData != null;
    }
}
