/*
 * Turns a Base64 string into a Bitmap; BitmapFactory gives null when the decoded bytes are not an
 * image.
 */
package com.privedex.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BackgroundActivity extends Activity {

    public static Bitmap decodeToBase64(String input) {
        byte[] decoded = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }
}
