/*
 * Wraps the default SharedPreferences in one shared instance, rebuilt only when the application
 * context changes. The getters return the caller's default when a key is absent, and the setters
 * write each key in its own edit.
 */
package com.privedex.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One instance over the app's default SharedPreferences, where every setting the app reads lives.
 */
public class AppPreferencesUtils {

    private static AppPreferencesUtils instance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AppPreferencesUtils(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized AppPreferencesUtils getInstance(Context context) {
        // Same rule as Controller.getInstance: a new instance is made only when none exists or the
        // application context differs.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new AppPreferencesUtils(context);
        }
        return instance;
    }

    /**
     * The paid flag. Nothing in the app sets it, so the app stays unpaid.
     */
    public static boolean isVIP(Context context) {
        return getInstance(context).getBoolean("is_vip", false);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        // A missing key returns defaultValue, which SmartApplication passes as "" so that it can
        // tell when nothing is saved.
        return mPreferences.getString(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so an immediate
        // read sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
