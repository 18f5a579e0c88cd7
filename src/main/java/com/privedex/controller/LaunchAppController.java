/*
 * Opens an app, either through its default launch intent or at a named activity when one is given.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LaunchAppController {

    private final Context mContext;

    LaunchAppController(Context context) {
        mContext = context;
    }

    /**
     * Opens the package's launch activity; a package with none opens nothing.
     */
    public void launchApp(String packageName) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Controller.startActivity(mContext, intent);
        }
    }

    public void launchApp(String packageName, String activity) {
        // A null or empty activity falls back to the package's default launch intent.
        if (TextUtils.isEmpty(activity)) {
            launchApp(packageName);
        } else {
            // Names the component explicitly, so only that activity in that package can open.
            Controller.startActivity(mContext, new Intent(Intent.ACTION_MAIN).setClassName(packageName, activity));
        }
    }
}
