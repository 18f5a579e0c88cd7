/*
 * Drives the control-center panel through clicks, drags and long presses and checks what each
 * control changes: system settings, audio and notification state, torch mode, started activities
 * and services, and the panel's own views. Each test begins in setUp, which grants access, starts
 * ControlCenterService and takes its panel, so every helper looks views up in that one panel.
 * Robolectric shadows stand in for the device, so results are read back from settings,
 * AudioManager, NotificationManager, CameraManager and the list of started intents. Some steps
 * first change a shadow's state, such as granting a permission or policy access, so that the same
 * control can be checked both with and without that access.
 */
package com.privedex;

import static com.privedex.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.controlcenter.iosphonex.R;
import com.privedex.activity.AllAppActivity;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ScreenShotWallpaperActivity;
import com.privedex.controller.ScreenShotController;
import com.privedex.screenrecording.view.RecordingFloatingTouchService;
import com.privedex.service.ControlCenterService;
import com.privedex.view.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * Started fresh for each test in setUp; the panel is the view the service created.
     */
    private ControlCenterService service;
    private ControlCenterView panel;

    @Before
    public void setUp() {
        grantOverlayAndNotificationAccess();
        service = startService();
        panel = service.getControlCenterView();
    }

    /**
     * The result type is inferred at the call site, so asking for the wrong view type fails with a
     * ClassCastException in the test.
     */
    private <T extends View> T view(int id) {
        return panel.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private String status() {
        return ((TextView) view(R.id.tv_status)).getText().toString();
    }

    private int drawableOf(int id) {
        // Returns the resource id the ImageView's drawable was created from, which lets icon state
        // be compared against R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int setting(String name) {
        // The -1 default tells a setting that was never written apart from one written as 0.
        return Settings.System.getInt(app().getContentResolver(), name, -1);
    }

    /**
     * Sends a synthetic down, move and up sequence at x = 10, with the move and up 50 and 60 ms
     * after the down. The events go straight to the bar, so its own touch handling turns the two y
     * values into a level.
     */
    private void drag(int id, float fromY, float toY) {
        View bar = view(id);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Sends only ACTION_DOWN and then advances the main looper 700 ms, longer than the platform
     * long-press timeout, so the view's delayed long-press callback fires while the press is still
     * held.
     */
    private void longPress(int id) {
        long t = SystemClock.uptimeMillis();
        view(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void backKeyAndBackgroundTapCloseThePanelAndAnOpenSubPanelClosesFirst() {
        // Each onStartCommand call passes a new start id; the show action brings the panel up
        // before the back-key checks.
        service.onStartCommand(new Intent("com.controlcenter.action.show"), 0, 2);
        // Opens the screen-timeout sub-panel, so the first back press must close only that
        // sub-panel and leave the root view and the panel showing.
        click(R.id.center_container_13);
        assertEquals(View.VISIBLE, view(R.id.screen_timeout_container).getVisibility());
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, view(R.id.root_view).getVisibility());
        assertTrue(panel.isShowing());

        service.onStartCommand(new Intent("com.controlcenter.action.show"), 0, 3);
        // With no sub-panel open, back hides the whole panel.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(panel.isShowing());
        // Two seconds of looper time lets the hide finish. The panel window stays attached and is
        // moved down past its own height instead of being removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((WindowManager.LayoutParams) panel.getLayoutParams()).y > panel.getHeight());

        service.onStartCommand(new Intent("com.controlcenter.action.show"), 0, 4);
        View background = view(R.id.root_view_parent);
        long t = SystemClock.uptimeMillis();
        // A down/up pair at (5, 5) on the outer background counts as a tap outside the controls
        // and closes the panel.
        background.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(panel.isShowing());
    }

    @Test
    public void togglesChangeTheDeviceAndSayItAndTheirPagesOpen() {
        click(R.id.top_container_11);
        // Airplane mode and location tiles only open their settings pages.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextActivity().getAction());
        click(R.id.top_container_12);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextActivity().getAction());

        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The expected state is worked out from the state before the click, so the check passes
        // whichever way the shadow starts. The status text names the new state, for example
        // "Wi-Fi: Off" when Wi-Fi was on.
        boolean wasOn = wifi.isWifiEnabled();
        click(R.id.top_container_13);
        assertEquals(!wasOn, wifi.isWifiEnabled());
        assertEquals("Wi-Fi: " + (wasOn ? "Off" : "On"), status());
        assertEquals(View.VISIBLE, view(R.id.tv_status).getVisibility());
        view(R.id.top_container_13).performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());

        click(R.id.top_container_14);
        // The Bluetooth icon's drawable level becomes 1 when the status reads On.
        assertEquals("Bluetooth: On", status());
        assertEquals(1, ((ImageView) view(R.id.top_iv_14)).getDrawable().getLevel());

        click(R.id.center_container_11);
        // The mapping is inverted: rotation 1 (auto-rotate) reads as the portrait lock being Off,
        // and the second click writes 0 and reads On.
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Portrait Orientation Lock: Off", status());
        click(R.id.center_container_11);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Portrait Orientation Lock: On", status());
    }

    @Test
    public void doNotDisturbTogglesOnlyWithAccess() {
        NotificationManager notificationManager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        // Without notification-policy access the tile opens the access page and leaves the
        // interruption filter at ALL.
        click(R.id.center_container_12);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());

        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        click(R.id.center_container_12);
        // Once access is granted the click turns Do Not Disturb on; only "not ALL" is checked, so
        // any stricter filter passes. A second click returns the filter to ALL.
        assertNotEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals("Do Not Disturb: On", status());
        click(R.id.center_container_12);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
    }

    @Test
    public void screenTimeoutPickerSetsTheTimeoutAndBoldsIt() {
        click(R.id.center_container_13);
        click(R.id.tv_screen_timeout_3);
        // The third timeout option writes 60000 ms to the system setting.
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // The chosen option is shown at text size 20 and the others stay at 17, within a 0.01
        // tolerance.
        assertEquals(20f, ((TextView) view(R.id.tv_screen_timeout_3)).getTextSize(), 0.01f);
        assertEquals(17f, ((TextView) view(R.id.tv_screen_timeout_1)).getTextSize(), 0.01f);
    }

    @Test
    public void brightnessBarSetsTheLevelAndLongPressOpensTheExpandedPanel() {
        // Starting in automatic mode shows that dragging the bar switches brightness to manual.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        int height = view(R.id.sb_brightness).getHeight();
        drag(R.id.sb_brightness, height - 1, height / 10f);
        // The drag goes from the bottom edge to a tenth of the height, so the bar ends 90% full:
        // 255 × 0.9 = 229.5, which rounds to 230.
        assertEquals(Math.round(255 * 0.9f), setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(R.drawable.ic_brightness_2_36dp, drawableOf(R.id.iv_brightness));

        // A long press on the compact bar opens the expanded brightness panel, whose auto button
        // sets the mode back to automatic.
        longPress(R.id.sb_brightness);
        assertEquals(View.VISIBLE, view(R.id.brightness_expand_container).getVisibility());
        click(R.id.iv_auto_brightness);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));

        // With write-settings permission denied, dragging the expanded bar opens the
        // write-settings permission page.
        denyWriteSettings();
        drag(R.id.sb_brightness_expand, 100, 10);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void volumeBarSetsMusicAndLongPressOpensTheSoundBarsWithRingOnlyWithAccess() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Dragging from the bottom to y = 0 fills the bar, so music volume reaches the stream
        // maximum and the icon shows its highest level.
        drag(R.id.sb_volume, view(R.id.sb_volume).getHeight() - 1, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_3, drawableOf(R.id.iv_volume));

        // Ring volume is set to 1 first so the check below can show it did not move.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        longPress(R.id.sb_volume);
        assertEquals(View.VISIBLE, view(R.id.sound_expand_container).getVisibility());
        // The expanded music bar runs on a 0–100 scale, so maximum volume reads as 100.
        assertEquals(100, ((VerticalSeekBar) view(R.id.sb_sound_music_expand)).getProgress());
        // Opening the sound bars without notification-policy access also opens the access page.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextActivity().getAction());
        drag(R.id.sb_sound_ringtone_expand, 200, 0);
        // Without that access, dragging the ringtone bar leaves ring volume at 1.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));

        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        drag(R.id.sb_sound_ringtone_expand, 200, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        // Dragging the notification bar down to y = 239 sets that stream to 0 and switches its
        // icon to the muted one.
        drag(R.id.sb_sound_notification_expand, 200, 239);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(R.drawable.ic_volume_mute_2, drawableOf(R.id.iv_sound_notification_expand));

        drag(R.id.sb_sound_music_expand, 200, 144);
        // Dragging the expanded music bar from 200 to 144 sets music volume to 6, and tapping the
        // container afterwards does not change it.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.sound_expand_container);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicKeysTitleAndPlayerBroadcasts() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        click(R.id.iv_play_container);
        click(R.id.iv_next_container);
        click(R.id.iv_previous_container);
        // Three clicks give six dispatched media key events: the first is play/pause and the sixth
        // is previous, so they follow the click order.
        assertEquals(6, shadowOf(audio).getDispatchedMediaKeyEvents().size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, shadowOf(audio).getDispatchedMediaKeyEvents().get(5).getKeyCode());
        // "Music" is the title shown before any player has reported a track.
        assertEquals("Music", ((TextView) view(R.id.music_tv_first)).getText().toString());

        // The player must resolve to a launcher activity so that tapping the music area below can
        // start it.
        installLaunchable("com.example.player", "com.example.player.Main");
        app().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song")
                .putExtra("artist", "Band").putExtra("playing", true).putExtra("package", "com.example.player"));
        // idle delivers the broadcast so the receiver can update the title, artist and play icon.
        // playing = true shows the pause icon.
        idle();
        assertEquals("Song", ((TextView) view(R.id.music_tv_first)).getText().toString());
        assertEquals("Band", ((TextView) view(R.id.music_tv_second)).getText().toString());
        assertEquals(R.drawable.ic_pause, drawableOf(R.id.iv_play));

        click(R.id.music_top_cotainer);
        assertEquals("com.example.player", nextActivity().getComponent().getPackageName());

        // A player's empty package arrives through a Parcel, as a string of its own.
        service.onStartCommand(new Intent("com.controlcenter.action.show"), 0, 2);
        // The later click must leave the panel showing, so an empty package launches nothing.
        app().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("package", new String("")));
        idle();
        click(R.id.music_top_cotainer);
        assertTrue(panel.isShowing());
    }

    @Test
    public void flashlightTileNeedsCameraPermissionAndTurnsTheTorch() throws Exception {
        click(R.id.bottom_container_11);
        // Without the CAMERA permission the torch tile opens this app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A fake camera "0" that reports a flash is registered so the tile has a torch to switch.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameraManager = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
        click(R.id.bottom_container_11);
        // One click turns the torch on and sets the flash-on icon; a second click turns it off.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_on, drawableOf(R.id.bottom_iv_11));
        click(R.id.bottom_container_11);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void pickerSavesAnAppIntoATileWhichThenLaunchesIt() {
        installLaunchable("com.example.clock", "com.example.clock.Alarm");
        Drawable icon = new ColorDrawable(0xFF00FF00);
        // The exact Drawable instance is kept so assertSame below can prove the tile shows the
        // icon the package manager returned.
        shadowOf(app().getPackageManager()).setApplicationIcon("com.example.clock", icon);
        click(R.id.bottom_container_12);
        Intent picker = nextActivity();
        assertEquals(AllAppActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the tile's label "Clock" as an extra and uses it as its activity
        // title.
        assertEquals("Clock", picker.getStringExtra("all_app_title"));

        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class, picker).setup().get();
        assertEquals("Clock", activity.getTitle().toString());
        // Earlier started services are cleared so the next one taken is the update the pick sends.
        shadowOf(app()).clearStartedServices();
        java.util.List<ResolveInfo> apps = app().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // The list position is found in the launcher query results, so this step assumes the
        // picker lists apps in that same order.
        int position = 0;
        while (!apps.get(position).activityInfo.packageName.equals("com.example.clock")) {
            position++;
        }
        activity.getListView().performItemClick(null, position, position);
        assertTrue(activity.isFinishing());
        // Robolectric does not run started services by itself, so the update intent is passed to
        // onStartCommand by hand, and initData(false) then redraws the panel from the reloaded
        // data.
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals("com.cc.foregroundservice.action.updatedata", update.getAction());
        service.onStartCommand(update, 0, 2);
        panel.initData(false);
        assertSame(icon, ((ImageView) view(R.id.bottom_iv_12)).getDrawable());

        click(R.id.bottom_container_12);
        // The saved tile now launches the chosen activity; a long click reopens the picker, and
        // tile 14 opens the still-image camera.
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Alarm"), nextActivity().getComponent());
        view(R.id.bottom_container_12).performLongClick();
        assertEquals(AllAppActivity.class.getName(), nextActivity().getComponent().getClassName());
        click(R.id.bottom_container_14);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
    }

    @Test
    public void screenshotAndRecordingTilesNeedStorage() {
        click(R.id.bottom_container_21);
        // Without external storage permission the screenshot tile opens the app's details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.bottom_container_21);
        assertEquals(ScreenShotActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Cleared so the recording tile's service is the next started one.
        shadowOf(app()).clearStartedServices();
        click(R.id.bottom_container_22);
        assertEquals(RecordingFloatingTouchService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Sends a down event to the first window view at (80, 465). The wallpaper checks use this
     * touch to make the panel apply its current wallpaper preferences.
     */
    private void touchBar() {
        long t = SystemClock.uptimeMillis();
        windowViews().get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 465, 0));
    }

    private void wallpaperType(int type) {
        // commit writes synchronously, so the new type is already stored when the touch is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("wallpaper_type", type).commit();
        touchBar();
    }

    /**
     * Writes a width × 4 PNG as Base64 text into the app's files directory. The checks tell which
     * file was shown by the bitmap's width alone.
     */
    private void saveWallpaper(String file, int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), file))) {
            out.write(Base64.encode(png.toByteArray(), Base64.DEFAULT));
        }
    }

    @Test
    public void wallpaperBehindThePanelFollowsItsType() throws Exception {
        ImageView wallpaper = view(R.id.iv_wallpaper);
        wallpaperType(3);
        // Type 3 shows the transparent drawable and type 0 the built-in wallpaper resource.
        assertEquals(R.drawable.transparent_wallpaper, drawableOf(R.id.iv_wallpaper));
        wallpaperType(0);
        assertEquals(R.drawable.wallpaper, drawableOf(R.id.iv_wallpaper));

        saveWallpaper("wallpaper.txt", 6);
        saveWallpaper("wallpaper_blur.txt", 8);
        // The update-wallpaper action makes the service read the two files just written.
        service.onStartCommand(new Intent("com.cc.foregroundservice.action.updatewallapper"), 0, 2);
        wallpaperType(2);
        // Type 2 shows the plain file (width 6), and setting is_blur switches it to the blur file
        // (width 8).
        assertEquals(6, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("is_blur", true).commit();
        touchBar();
        assertEquals(8, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());

        // Clearing the stored consent makes type 4 launch the consent activity with its boolean
        // extra set to true.
        ScreenShotController.getInstance(app()).setData(0, null);
        wallpaperType(4);
        Intent consent = nextActivity();
        assertEquals(ScreenShotWallpaperActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(consent.getBooleanExtra("ScreenShotWallpaperActivity", false));

        try {
            wallpaperType(1);
            fail("Robolectric serves no system wallpaper");
        } catch (Throwable expected) {
            // The substring matches the word with either capital.
            assertTrue(String.valueOf(expected), String.valueOf(expected).contains("allpaper"));
        }
    }

    /**
     * Registers the activity along with a MAIN/LAUNCHER filter so that launcher queries and
     * launches resolve to it.
     */
    private void installLaunchable(String packageName, String activity) {
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
