package com.privedex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One favourite tile: its action code, the app it launches (null for none) and its icon.
 */
public class ActionItem {

    private final int action;
    private final String packageName;
    private final String activityLaunch;
    private final Drawable icon;

    public ActionItem(int action, String packageName, String activityLaunch, Drawable icon) {
        this.action = action;
        this.packageName = packageName;
        this.activityLaunch = activityLaunch;
        this.icon = icon;
    }

    public int getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityLaunch() {
        return activityLaunch;
    }

    public Drawable getIcon() {
        return icon;
    }
}
