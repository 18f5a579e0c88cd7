/*
 * Robolectric helpers that reproduce what a user grants and does in the test host. Some set
 * overlay and notification-listener access through shadow settings, and one refuses write-settings
 * through the app-ops shadow. startService creates and starts ControlCenterService with AsyncTask
 * bodies run inline, then drains the main looper. The last helpers read the views added to the
 * window manager and the next started activity. In ServicesTest the grants come before
 * startService, so the service already has that access when it is created.
 */
package com.privedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.privedex.service.ControlCenterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * What a user grants and does, in the host: permissions, starting the service, the window's views.
 */
public final class TestHelper {

    private TestHelper() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantOverlayAndNotificationAccess() {
        ShadowSettings.setCanDrawOverlays(true);
        // The secure setting holds a "package/class" component entry, so this value names the
        // app's own NotificationListener as an enabled listener.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/com.privedex.service.NotificationListener");
    }

    public static void denyWriteSettings() {
        // MODE_ERRORED for the app's own uid and package means any check of the WRITE_SETTINGS op
        // sees it refused.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * Background tasks run at once, so the panel's device reads land before the test goes on.
     */
    public static ServiceController<ControlCenterService> startService(Intent intent) {
        // The executor is swapped before create, so tasks started during onCreate also run on the
        // calling thread; idle afterwards delivers the results they post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ServiceController<ControlCenterService> controller =
                Robolectric.buildService(ControlCenterService.class, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    public static ControlCenterService startService() {
        return startService(new Intent(app(), ControlCenterService.class)).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Views are listed in the order the service added them; ServicesTest takes index 0 as the bar.
     */
    public static List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static Intent nextActivity() {
        // This takes the intent off the shadow's queue, and returns null when no activity was
        // started.
        return shadowOf(app()).getNextStartedActivity();
    }
}
