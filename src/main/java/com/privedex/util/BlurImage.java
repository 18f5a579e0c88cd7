package com.privedex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class BlurImage {

    /**
     * Shows the bitmap blurred in the view. A scale of 0.25 samples every fourth pixel before the
     * blur of the given radius.
     */
    public static void blur(Context context, Bitmap bitmap, float scale, int radius, ImageView view) {
        Blurry.with(context)
                .radius(radius)
                .sampling(Math.max(1, Math.round(1 / scale)))
                .from(bitmap)
                .into(view);
    }
}
