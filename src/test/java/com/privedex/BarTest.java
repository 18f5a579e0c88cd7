/*
 * Robolectric tests that start the service with overlay and notification access granted and drive
 * its first window view, the bar, with synthetic touches. They check the bar's layout, the panel
 * it opens, the activities that taps and presses start, and hiding in full screen. Settings are
 * written to the default shared preferences before start so the service reads them. The main
 * looper is idled so that delayed gesture callbacks, such as the confirmed single tap and the long
 * press, can run.
 */
package com.privedex;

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
import android.view.WindowManager;
import android.widget.ImageView;

import com.controlcenter.iosphonex.R;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.service.ControlCenterService;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BarTest {

    private ControlCenterService service;
    private FloatingView bar;
    private long downTime;

    @Before
    public void setUp() {
        grantOverlayAndNotificationAccess();
    }

    private void start() {
        service = startService();
        bar = (FloatingView) windowViews().get(0);
    }

    /**
     * Every event of a gesture shares the down time of its ACTION_DOWN; time is the offset from it
     * in milliseconds.
     */
    private void touch(int action, float x, float y, long time) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 80, 460, 0);
        touch(MotionEvent.ACTION_UP, 80, 460, 50);
    }

    private void doubleTap() {
        tap();
        // The second press starts 100 ms after the first, inside the double-tap timeout, so the
        // detector reports a double tap instead of two taps.
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime + 100, downTime + 100, MotionEvent.ACTION_DOWN, 80, 460, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime + 100, downTime + 150, MotionEvent.ACTION_UP, 80, 460, 0));
    }

    private void wait(int millis) {
        // Advances the main looper's clock so delayed runnables, such as the detector's single-tap
        // confirmation or the long-press timer, fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void setting(String key, Object value) {
        if (value instanceof Boolean) {
            // commit writes synchronously, so the values are in place before the service starts.
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(key, (Integer) value).commit();
        }
    }

    @Test
    public void barTakesItsEdgeSizeColourAndOpacityFromTheSettings() {
        setting("bar_position", 2);
        setting("floatingview_width", 40);
        setting("floatingview_opacity", 80);
        start();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
        // For a right-side bar the length runs along the height: 40 percent of 470 px is 188 px,
        // and the thickness becomes the width.
        assertEquals(470 * 40 / 100, params.height);
        assertEquals(25, params.width);
        assertEquals(0.8f, params.alpha, 0.001f);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(R.drawable.cc_bar_right, shadowOf(((ImageView) bar.findViewById(R.id.floatingview_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dragUpOpensThePanelWhichFollowsTheFingerSettlesAndClosesOnAFling() {
        start();
        ControlCenterView panel = service.getControlCenterView();
        View rootView = panel.findViewById(R.id.root_view);
        touch(MotionEvent.ACTION_DOWN, 80, 465, 0);
        // A 65 px rise from the bottom bar passes the touch slop, so the move is accepted and the
        // panel opens at y 0.
        touch(MotionEvent.ACTION_MOVE, 80, 400, 50);
        assertTrue(panel.isShowing());
        assertEquals(0, ((WindowManager.LayoutParams) panel.getLayoutParams()).y);
        touch(MotionEvent.ACTION_MOVE, 80, 300, 150);
        float at300 = rootView.getTranslationY();
        touch(MotionEvent.ACTION_MOVE, 80, 350, 400);
        // The panel content follows the finger: moving back down 50 px raises its translation by
        // exactly 50.
        assertEquals(50f, rootView.getTranslationY() - at300, 0.01f);
        touch(MotionEvent.ACTION_MOVE, 80, 340, 1400);
        touch(MotionEvent.ACTION_UP, 80, 340, 1450);
        assertTrue(panel.isShowing());

        touch(MotionEvent.ACTION_DOWN, 80, 465, 0);
        // A fast downward swing just before the lift closes the panel, while the slow final move
        // of the first drag left it open.
        touch(MotionEvent.ACTION_MOVE, 80, 200, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 450, 80);
        touch(MotionEvent.ACTION_UP, 80, 450, 90);
        assertFalse(panel.isShowing());
    }

    @Test
    public void sideBarsOpenThePanelOnADragIntoTheScreenOnly() {
        setting("bar_position", 1);
        start();
        touch(MotionEvent.ACTION_DOWN, 2, 200, 0);
        // On the left bar a move straight up is not a move into the screen, so the panel stays at
        // x -320; the 58 px move right then opens it.
        touch(MotionEvent.ACTION_MOVE, 2, 100, 50);
        assertEquals(-320, ((WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams()).x);
        touch(MotionEvent.ACTION_MOVE, 60, 100, 100);
        assertEquals(0, ((WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams()).x);

        setting("bar_position", 2);
        // The start command is sent again so the service applies the new right-side position to
        // the bar.
        service.onStartCommand(new Intent(app(), ControlCenterService.class), 0, 2);
        touch(MotionEvent.ACTION_DOWN, 318, 200, 0);
        // Moving right, away from the screen, leaves the panel at x 320; the 68 px move left then
        // opens it.
        touch(MotionEvent.ACTION_MOVE, 380, 200, 50);
        assertEquals(320, ((WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams()).x);
        touch(MotionEvent.ACTION_MOVE, 250, 200, 100);
        assertEquals(0, ((WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams()).x);
    }

    @Test
    public void withoutNotificationAccessADragOpensTheAccessPage() {
        start();
        // An empty listener list does not contain the package, so notification access counts as
        // missing.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        touch(MotionEvent.ACTION_DOWN, 80, 465, 0);
        touch(MotionEvent.ACTION_MOVE, 80, 400, 50);
        assertTrue(((WindowManager.LayoutParams) service.getControlCenterView().getLayoutParams()).y > 0);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void tapAndDoubleTapActOnlyWithTheirSwitch() {
        setting("action_down", 1030);
        setting("action_left", 1030);
        start();
        tap();
        // Both tap switches are off here, so neither a tap nor a double tap may start an activity.
        wait(400);
        doubleTap();
        wait(400);
        assertNull(nextActivity());

        setting("is_one_click", true);
        tap();
        wait(400);
        // With is_one_click on, the test expects action 1030 to start an activity in the home
        // category.
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));

        setting("is_double_click", true);
        setting("action_left", 1021);
        doubleTap();
        wait(400);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Only one activity is expected, so the double tap must not also run the single-tap
        // action.
        assertNull(nextActivity());
    }

    @Test
    public void longPressRunsItsActionUnless1029() {
        setting("is_one_click", true);
        setting("action_down", 1030);
        start();
        touch(MotionEvent.ACTION_DOWN, 80, 460, 0);
        // 700 ms passes the long-press timeout; with no action_long_click set, nothing starts.
        wait(700);
        touch(MotionEvent.ACTION_UP, 80, 460, 700);
        wait(400);
        assertNull(nextActivity());

        setting("action_long_click", 1018);
        touch(MotionEvent.ACTION_DOWN, 80, 460, 0);
        wait(700);
        touch(MotionEvent.ACTION_UP, 80, 460, 700);
        wait(400);
        // The test expects action 1018, while the accessibility service is off, to open the
        // accessibility settings and explain why in a toast.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Turn on accessibility"));
        assertNull(nextActivity());
    }

    @Test
    public void hideInFullScreenHidesTheBarWhileAnotherAppIsFullScreen() {
        setting("hide_in_full_screen", true);
        start();
        // The fullscreen observer is the second window view, added after the bar.
        View observer = windowViews().get(1);
        observer.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, bar.getVisibility());
        observer.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
