/*
 * Small helpers for fonts, version and screen-size checks, dp conversion and opening the camera.
 */
package com.privedex.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;

public class Utils {

    /**
     * The context is unused; both font helpers return the system sans-serif family.
     */
    public static Typeface getTypefaceRobotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getTypefaceRobotoBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static boolean isAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True for the large and xlarge screen size classes.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 10 dp gives 20 px, and at 1.5, 5 dp gives 7.5,
     * which rounds to 8.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void openDefaultCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // A new task is required when the context is not an activity, as with a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
