/*
 * Checks startup: MainActivity checks overlay and write-settings access and then starts
 * ControlCenterService, which puts the floating bar and a hidden panel on the window, goes to the
 * foreground with a custom notification and starts ScreenOnOffService. Service intents are taken
 * from the shadow application and passed to the service by hand, because Robolectric does not
 * deliver them. Further tests cover the splash redirect when a permission is missing, hiding and
 * showing the bar from the notification activities, and the show, update-data and stop-foreground
 * actions.
 */
package com.privedex;

import static com.privedex.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.controlcenter.iosphonex.R;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.HideIconActivity;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.activity.SplashActivity;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.service.ControlCenterService;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheServiceThatPutsTheBarAndTheHiddenPanelOnTheWindow() {
        grantOverlayAndNotificationAccess();
        Robolectric.buildActivity(MainActivity.class).create();
        // MainActivity only starts the service; startService(started) runs that intent so its
        // window views get created.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());

        ControlCenterService service = startService(started).get();

        assertTrue(windowViews().get(0).isAttachedToWindow());
        ControlCenterView panel = service.getControlCenterView();
        assertTrue(panel.isAttachedToWindow());
        assertFalse(panel.isShowing());
        // The panel is attached from the start but hidden, pushed down by more than its own
        // height.
        assertTrue(((WindowManager.LayoutParams) panel.getLayoutParams()).y > panel.getHeight());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        assertEquals(ScreenOnOffService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // With nothing saved the service holds the six default favourites.
        assertEquals(6, service.getActionListFavor().size());
    }

    @Test
    public void withoutAPermissionItsPageOpensAndTheServiceDoesNotRun() {
        Robolectric.buildActivity(MainActivity.class).create();
        // Overlay permission is checked first; its page opens and no service starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay allowed but write-settings denied, the write-settings page opens and still
        // no service starts.
        denyWriteSettings();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());

        // A service started anyway opens SplashActivity, stops itself, adds no windows and creates
        // no panel; the splash activity then opens the write-settings page.
        ControlCenterService service = startService();
        Intent splash = nextActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windowViews().isEmpty());
        assertNull(service.getControlCenterView());
        Robolectric.buildActivity(SplashActivity.class, splash).create();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void notificationHideTakesTheBarOffAndShowPutsItBack() {
        grantOverlayAndNotificationAccess();
        ControlCenterService service = startService();
        FloatingView bar = (FloatingView) windowViews().get(0);
        // Cleared so each notification activity's service intent is the next one taken.
        shadowOf(app()).clearStartedServices();

        Robolectric.buildActivity(HideIconActivity.class).create();
        // The intent HideIconActivity started is delivered by hand, and idle runs the queued
        // window work. The bar comes off while the foreground notification stays.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        idle();
        assertFalse(bar.isAttachedToWindow());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        Robolectric.buildActivity(ShowIconActivity.class).create();
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 3);
        idle();
        assertTrue(bar.isAttachedToWindow());
        assertEquals(View.VISIBLE, bar.getVisibility());

        service.hide();
        // hide() completes only after looper time runs, so two seconds pass before the bar is
        // checked as detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isAttachedToWindow());
    }

    @Test
    public void serviceActions() {
        grantOverlayAndNotificationAccess();
        ControlCenterService service = startService();
        ControlCenterView panel = service.getControlCenterView();

        service.onStartCommand(new Intent("com.controlcenter.action.show"), 0, 2);
        assertTrue(panel.isShowing());
        // Showing moves the panel window to y = 0.
        assertEquals(0, ((WindowManager.LayoutParams) panel.getLayoutParams()).y);

        ((SmartApplication) app()).saveActionFavor(0, "com.example.clock", null);
        // The update-data action reloads favourites, so slot 0 now holds the package saved just
        // before.
        service.onStartCommand(new Intent("com.cc.foregroundservice.action.updatedata"), 0, 3);
        assertEquals("com.example.clock", service.getActionListFavor().get(0).getPackageName());

        service.onStartCommand(new Intent("com.cc.foregroundservice.action.stopforeground"), 0, 4);
        // The stop-foreground action takes the service out of the foreground and stops it.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
