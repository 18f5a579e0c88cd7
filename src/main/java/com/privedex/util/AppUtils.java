package com.privedex.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.controlcenter.iosphonex.R;
import com.privedex.service.ControlCenterService;

/**
 * Permission checks and the system pages that grant them. Callers are services, so every page
 * starts in a new task.
 */
public class AppUtils {

    public static boolean checkIsCanWriteSetting(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void openAndroidPermissionsMenu(Context context) {
        openPage(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context)));
    }

    /**
     * True when the app may change do-not-disturb. Without that access its settings page opens so
     * the user can grant it.
     */
    public static boolean checkDisturbPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            return true;
        }
        openPage(context, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        return false;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A service can't show the runtime prompt, so this opens the app's details page, where the
     * permission is granted.
     */
    public static void requestPermission(Context context, String permission) {
        openPage(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context)));
    }

    public static boolean checkIsNotificationAccess(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName() + "/");
    }

    public static void openNotificationAccess(Context context) {
        openPage(context, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * The navigation keys take part of the real display, so the usable one is smaller.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }

    public static void createChanelID(Context context) {
        NotificationChannel channel = new NotificationChannel(ControlCenterService.CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    private static void openPage(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
