package com.privedex.service;

import static com.privedex.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.privedex.lockscreen.ScreenOnOffService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The preference is committed synchronously before the touch, so the bar reads the chosen
     * action on the long press.
     */
    private void longPressBar(View bar, int action) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("action_long_click", action).commit();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 460, 0));
        // Advancing the main looper clock by 700 ms lets the delayed long-press callback run
        // between the down and up events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 80, 460, 0));
    }

    @Test
    public void barActionsRunAsGlobalActionsWhileNavigationServiceIsConnected() {
        grantOverlayAndNotificationAccess();
        startService();
        View bar = windowViews().get(0);
        // These secure settings mark NavigationService as enabled, and they are set before the
        // connect call below.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/com.privedex.service.NavigationService");
        ServiceController<NavigationService> navigation = Robolectric.buildService(NavigationService.class).create();
        // onServiceConnected is called by hand because building the service here does not bind it.
        navigation.get().onServiceConnected();

        int[][] actions = {{1018, 4}, {1019, 3}, {1022, 1}, {1023, 6}, {1031, 5}};
        for (int[] action : actions) {
            longPressBar(bar, action[0]);
            // The performed list grows across the loop, so only its last entry belongs to this
            // press.
            int performed = shadowOf(navigation.get()).getGlobalActionsPerformed().size();
            assertEquals(action[1], (int) shadowOf(navigation.get()).getGlobalActionsPerformed().get(performed - 1));
        }
        // While the service is connected, none of these presses started an activity.
        assertNull(nextActivity());

        navigation.get().onUnbind(new Intent());
        // Unbinding clears the static reference the bar relies on.
        assertNull(NavigationService.navigationService);
        longPressBar(bar, 1018);
        // With that reference null, the same action falls back to opening the accessibility
        // settings screen.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void screenComingOnStartsTheServiceAgain() {
        ServiceController<ScreenOnOffService> screen = Robolectric.buildService(ScreenOnOffService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // A screen-off broadcast must start no service.
        assertNull(shadowOf(app()).getNextStartedService());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(ControlCenterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        screen.destroy();
        // After destroy, no receiver is left registered for screen-on.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }
}
