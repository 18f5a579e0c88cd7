/*
 * Runs a long-lived foreground service that keeps a floating bar over other apps and opens a
 * control-center panel from gestures on that bar. onCreate builds the bar and its click,
 * long-press, move and touch listeners, the ongoing notification, and the panel view when settings
 * can be written. onStartCommand then branches on the intent action: it stops the service, reloads
 * the favorite actions, reloads the wallpaper, or by default attaches the bar and applies the
 * stored preferences. Gestures turn into integer action codes read from preferences and go through
 * doAction, which opens the panel, starts an activity, presses home, or asks NavigationService for
 * a global accessibility action.
 */
package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.controlcenter.iosphonex.R;
import com.privedex.SmartApplication;
import com.privedex.activity.BackgroundActivity;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.HideIconActivity;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.activity.SplashActivity;
import com.privedex.controller.Controller;
import com.privedex.controller.MusicController;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.database.FileUtils;
import com.privedex.datamodel.ActionItem;
import com.privedex.datamodel.GestureListener;
import com.privedex.datamodel.OnSwipeTouchListener;
import com.privedex.datamodel.TrackItem;
import com.privedex.lockscreen.ScreenOnOffReceiver;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.receiver.MusicControllerReceiver;
import com.privedex.util.AppUtils;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;
import com.privedex.xhomebarview.floatingview.FloatingView;
import com.privedex.xhomebarview.floatingview.FloatingViewListener;
import com.privedex.xhomebarview.floatingview.FloatingViewManager;

import java.util.ArrayList;

/**
 * Implements FloatingViewListener so FloatingViewManager can call back into it, and
 * BackButtonListener so the panel can report back presses while it is shown.
 */
public class ControlCenterService extends Service implements FloatingViewListener, ControlCenterView.BackButtonListener {

    public static String TAG = "ControlCenterService";
    private static final float MOVE_THRESHOLD_DP = 24;
    private static final int TYPE_UP = 1;
    private static final int TYPE_DOWN = 2;
    private static final int TYPE_LEFT = 3;
    private static final int TYPE_RIGHT = 4;
    private static final int TYPE_LONG = 5;
    private FloatingViewManager.Options options;
    private WindowManager windowManager;
    /**
     * hide() posts hideRunnable on this handler, which is bound to the looper of the thread that
     * constructs the service, so the delayed removal runs there.
     */
    private Handler hideHandler = new Handler();
    /**
     * Removes the bar from the window. The service and its foreground notification stay up.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidenIconToNotification();
        }
    };
    private ImageView mFloatingViewIcon;
    private FrameLayout mFloatingViewIconContainer;
    private FloatingView mFloatingView;
    /**
     * These display settings are filled from AppPreferencesUtils in the default branch of
     * onStartCommand. Until then they keep these initial values.
     */
    boolean displayVibration = true;
    int displayVibrationStrength = 0;
    int displayWidth = 0;
    int displayHeight = 0;
    boolean displayHideFullScreen = false;
    int displayMargin = 0;
    int displayColor = 0;
    int displayTheme = 0;
    boolean displayShadow;
    int displayOpacity = 0;
    int displayPosition = 0;
    SmartApplication mApp;

    public int getDisplayPosition(){
        return displayPosition;
    }

    private FloatingViewManager mFloatingViewManager;
    private DisplayMetrics mMetrics;
    private ControlCenterView controlCenterView;

    private Vibrator vibrator;
    private TrackItem trackItem;
    private Controller mController;
    private MusicController musicController;
    private int mCurrentType = TYPE_UP;
    private boolean isMoving = false;
    private boolean isHasSoftKey;
    private Notification notificationHide;
    private Notification notificationShow;

    /**
     * Replaced rather than filled: the start and updatedata commands assign the application's own
     * list, and getActionListFavor hands out that same object.
     */
    private ArrayList<ActionItem> mActionListFavor = new ArrayList<>();

    /**
     * Passed to the notification builder only when Utils.isAndroid26() is true, after
     * AppUtils.createChanelID has run.
     */
    public static final String CHANNEL_ID = "cc_channel_01";
    // Animation
    Animation action_animation;
    LayoutAnimationController animControllerFadeIn;
    LayoutAnimationController animControllerFadeOut;
    LayoutAnimationController animControllerLeft;
    LayoutAnimationController animControllerRight;
    // get screen size
    int iconWidth;
    int iconHeight;
    private int screenHeight;
    private int screenWidth;
    private int indexBrightness;
    private int indexSound;
    private int indexSetting;
    private int indexFavor;
    // Wallpaper
    private Bitmap bmWallpaper;
    private Bitmap bmWallpaperBlur;

    /**
     * Raw text read by FileUtils: the plain wallpaper here and the blurred one below.
     * loadWallpaper decodes both into the bitmaps.
     */
    public String str_wallpaper;
    public String str_wallpaper_blur;

    public ControlCenterView getControlCenterView(){
        return controlCenterView;
    }

    public TrackItem getTrackItem(){
        return trackItem;
    }

    public MusicController getMusicController() {
        return musicController;
    }

    public Bitmap getBmWallpaper(){
        return bmWallpaper;
    }

    public Bitmap getBmWallpaperBlur(){
        return bmWallpaperBlur;
    }

    /**
     * Registered with musicController in onCreate and again on every showControlCenter, and
     * unregistered in onDestroy.
     */
    private MusicControllerReceiver musicControllerReceiver = new MusicControllerReceiver(this);
    public static String INTENT_FLOATING = "floating";

    public ArrayList<ActionItem> getActionListFavor() {
        return mActionListFavor;
    }

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns START_STICKY, so after the system kills the process it recreates the service with a
     * null intent, and that null intent falls through to the default branch.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Defaults to showing the bar. With a null intent, getBooleanExtra throws, the empty catch
        // swallows it, and the value stays true.
        boolean is_show = true;
        try {
            is_show = intent.getBooleanExtra("is_show_icon", true);
        } catch (Exception e){

        }
        mApp = (SmartApplication) getApplicationContext();
        // The stop action removes the notification before stopSelf. onDestroy then takes the views
        // off the window.
        if(intent != null && intent.getAction() != null
                && intent.getAction().equals(
                "com.cc.foregroundservice.action.stopforeground")) {
            Log.i(TAG, "Stop Service");
            stopForeground(true);
            stopSelf();
        } else if(intent != null && intent.getAction() != null
                && intent.getAction().equals(
                "com.cc.foregroundservice.action.updatedata")) {
            // Only the favorites are refreshed here. The bar, the preferences and the wallpaper
            // are left untouched.
            Log.i(TAG, "Update Service DATA");
            mApp.loadDataList();
            mActionListFavor     = mApp.getActionListFavor();

        } else if(intent != null && intent.getAction() != null
                && intent.getAction().equals(
                "com.cc.foregroundservice.action.updatewallapper")) {
            // Only the wallpaper bitmaps are reloaded here.
            Log.i(TAG, "Update Wallaper");
            loadWallpaper();

        } else {
            // Any other action runs this branch, including a null intent and the show action
            // checked at the end.
            startService(new Intent(ControlCenterService.this, ScreenOnOffService.class));
            Log.i(TAG, "Received Start Foreground Intent ");
            loadWallpaper();
            mApp.loadDataList();
            mActionListFavor     = mApp.getActionListFavor();
            // Needs both the overlay permission and the write-settings permission. If either is
            // missing, the service stops itself in the else branch.
            if (MainActivity.isSystemAlertPermissionGranted(this) && AppUtils.checkIsCanWriteSetting(this)) {
                // If adding throws, every view of the manager is removed and the add is retried
                // once. The retry sits outside any try, so a second failure is not caught.
                try{
                    mFloatingViewManager.addViewToWindow(mFloatingView, options);
                    mFloatingView.setScale(1.0f);
                } catch (Exception e){
                    e.printStackTrace();
                    mFloatingViewManager.removeAllViewToWindow();
                    mFloatingViewManager.addViewToWindow(mFloatingView, options);
                    mFloatingView.setScale(1.0f);
                }
                // Attaches the panel in its hidden state, without a back-button listener.
                initView();

                // get setting
                displayHideFullScreen = AppPreferencesUtils.getInstance(this).getBoolean("hide_in_full_screen", false);
                displayShadow = AppPreferencesUtils.getInstance(this).getBoolean("shadow", true);
                displayVibration = AppPreferencesUtils.getInstance(this).getBoolean("vibration", true);
                displayVibrationStrength = AppPreferencesUtils.getInstance(this).getInt("vibration_strength", 50);
                displayWidth = AppPreferencesUtils.getInstance(this).getInt("floatingview_width", 50);
                displayHeight = AppPreferencesUtils.getInstance(this).getInt("floatingview_height", 25);
                displayMargin = AppPreferencesUtils.getInstance(this).getInt("floatingview_margin", 5);
                displayColor = AppPreferencesUtils.getInstance(this).getInt("color", Constants.DEFALT_VALUE.DEFAULT_COLOR);
                displayOpacity = AppPreferencesUtils.getInstance(this).getInt("floatingview_opacity", 50);
                displayPosition = AppPreferencesUtils.getInstance(this).getInt("bar_position", 0);
                mFloatingView.updateDisplay(displayWidth, displayHeight, displayMargin, displayOpacity, displayPosition);
                // 2 = right, 1 = left, otherwise bottom
                if (displayPosition == 2) {
                    mFloatingViewIcon.setImageResource(R.drawable.cc_bar_right);
                } else if(displayPosition == 1){
                    mFloatingViewIcon.setImageResource(R.drawable.cc_bar_left);
                } else {
                    mFloatingViewIcon.setImageResource(R.drawable.cc_bar_bottom);
                }
                // Runs only after displayPosition has been replaced with the stored value.
                controlCenterView.updateControlCenterViewPos();
                if (displayHideFullScreen) {
                    mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_FULLSCREEN);
                } else {
                    mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
                }
                ((GradientDrawable) mFloatingViewIcon.getDrawable()).setColor(displayColor);
                // Called on every default start with the notification built once in onCreate.
                startForeground(101,notificationShow);
                // When is_show is false, the bar is removed right after being added, while the
                // service stays in the foreground.
                if (!is_show){
                    hidenIconToNotification();
                }
                // open the control center right away when asked to
                if(intent != null && intent.getAction() != null && intent.getAction().equals("com.controlcenter.action.show")){
                    AppPreferencesUtils.getInstance(this).setBoolean("is_enable", true);
                    showControlCenter();
                }
            } else {
                stopForeground(true);
                stopSelf();
            }
        }
        return START_STICKY;
    }

    public void hidenIconToNotification(){
        destroyView();

        try{
            windowManager.removeView(mFloatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs once, before the first onStartCommand. It builds the bar, its listeners and the
     * notification that onStartCommand later relies on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        trackItem = new TrackItem();
        mController = Controller.getInstance(this);
        musicController = new MusicController(this);
        // On Lollipop and later, the music receiver is registered only when notification access is
        // granted. On older versions it is always registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtils.checkIsNotificationAccess(this)) {
                musicController.registerMusic(musicControllerReceiver);
            }
        } else {
            musicController.registerMusic(musicControllerReceiver);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        initNotification();

        // Inflated without a parent and then wrapped in the FloatingView, which is the view
        // actually added to the window.
        mFloatingViewIconContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.floatingview_layout, null, false);
        mFloatingViewIcon = (ImageView) mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);
        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mFloatingViewIconContainer);
        // A double click runs the action_left code and a single click runs action_down. Each runs
        // only for VIP users or when its toggle is on. The default 1029 matches no case in
        // doAction, so nothing happens; a stored 1026 would open the panel.
        mFloatingView.setOnClickListener(new GestureListener() {
            @Override
            public void onViewDoubleClick(FloatingView view) {
                Log.d("TEST", "Double Click");
                if(AppPreferencesUtils.isVIP(ControlCenterService.this) || AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_double_click", false)){
                    doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_left", 1029));
                }
            }

            @Override
            public void onViewClick(FloatingView view) {
                Log.d("TEST", "Click Click");
                if(AppPreferencesUtils.isVIP(ControlCenterService.this) || AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_one_click", false)){
                    doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_down", 1029));
                }
            }
        });

        // Code 1029 is skipped before the view is marked long-pressed. Any other code marks the
        // view and then runs the action.
        mFloatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
            @Override
            public void onLongPress(FloatingView view) {
                Log.d("TEST", "Long Press");
                int action = AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_long_click", 1029);
                if(action != 1029) {
                    view.setIsLongPressed(true);
                    doAction(action);
                }
            }
        });

        // The default code 1026 makes doAction call showControlCenter.
        mFloatingView.setOnMoveAcceptedListener(new FloatingView.OnMoveAcceptedListener() {
            @Override
            public void onMoveAccepted(MotionEvent event) {
                Log.d(TAG, "onMoveAccepted");
                doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_up", 1026));
            }
        });


        // Each raw event goes to controlCenterView first, and then to the swipe handling in
        // OnSwipeTouchListener.
        mFloatingView.setOnTouchListener(new OnSwipeTouchListener(ControlCenterService.this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controlCenterView.onTouchEvent(event);
                return super.onTouch(v, event);
            }

            @Override
            public void onTouchDown() {
                super.onTouchDown();
                if (displayVibration) {
                    vibrator.vibrate(30);
                }
                Log.d(ControlCenterView.TAG, "onTouchDown");
                if (controlCenterView != null) {
                    if (!AppUtils.checkIsCanWriteSetting(ControlCenterService.this)) {
                        AppUtils.openAndroidPermissionsMenu(ControlCenterService.this);
                    } else {
                        controlCenterView.initData(true);
                    }
                }
            }
        });

        // The service is passed as both the context and the FloatingViewListener.
        mFloatingViewManager = new FloatingViewManager(this, this);
        options = new FloatingViewManager.Options();
        options.shape = 1.4142f;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Computed once here. isHasSoftKey() returns this cached value.
        isHasSoftKey = AppUtils.hasSoftKeys(windowManager);
        // The panel is created only when settings can be written. Otherwise the splash activity is
        // started instead, with FLAG_ACTIVITY_NEW_TASK because a service is not an activity
        // context. addControlCenterViewToWindow creates the panel later if it is still null.
        if (AppUtils.checkIsCanWriteSetting(this)) {
            controlCenterView = new ControlCenterView(this);
        } else {
            Intent intent = new Intent(ControlCenterService.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Without the overlay permission, mMetrics stays null.
        if (!MainActivity.isSystemAlertPermissionGranted(this)) {
            return;
        }

        // screen metrics
        mMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * The panel lives in a window rather than in an activity, so configuration changes are
     * forwarded to it by hand.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(controlCenterView != null){
            controlCenterView.dispatchConfigurationChanged(newConfig);
        }
    }

    /**
     * On Lollipop and later, the panel opens only with notification access; otherwise the access
     * settings screen opens and nothing is shown. The music receiver is registered again on each
     * call.
     */
    private void showControlCenter() {
        Log.d(TAG, "showControlCenter");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtils.checkIsNotificationAccess(ControlCenterService.this)) {
                    musicController.registerMusic(musicControllerReceiver);
                    addControlCenterViewToWindow(true);
            } else {
                AppUtils.openNotificationAccess(this);
            }
        } else {
                musicController.registerMusic(musicControllerReceiver);
                addControlCenterViewToWindow(true);
        }
    }

    /**
     * Creates the panel if onCreate skipped it. With isShow false, the panel is added hidden and
     * the back listener is cleared. With isShow true, the listener is set and the panel is
     * updated. Exceptions are printed and swallowed.
     */
    private void addControlCenterViewToWindow(boolean isShow) {
        Log.d(TAG, "addControlCenterViewToWindow " + isShow);
        if (controlCenterView == null) {
            controlCenterView = new ControlCenterView(ControlCenterService.this);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        try {
            if (!isShow) {
                controlCenterView.setBackButtonListener(null);
                controlCenterView.addControlCenterView(false);
            } else {
                controlCenterView.setBackButtonListener(this);
                controlCenterView.updateControlCenterView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishFloatingView() {

    }

    /**
     * Only reached while the panel is shown, because the listener is set only for isShow true.
     */
    @Override
    public void onBackButtonPressed() {
        controlCenterView.dismissWithAnim();
    }


    private void initView() {
        addControlCenterViewToWindow(false);
    }

    /**
     * Delegates to the volume controller of the shared Controller.
     */
    public boolean isMusicPlaying() {
        return mController.getVolumeController().isMusicPlaying();
    }

    private void initNotification() {
        notificationShow = getNotification();
    }

    /**
     * Nulling the manager after destroyView makes any later destroyView call a no-op. Failures to
     * unregister the receivers are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyView();
        mFloatingViewManager = null;
        try {
            unregisterReceiver(ScreenOnOffReceiver.newInstance());
        } catch (Exception e) {
        }
        try {
            musicController.unregisterMusicControl(this, musicControllerReceiver);
        } catch (Exception e){
        }
    }

    /**
     * Does nothing once onDestroy has cleared the manager. An IllegalArgumentException from the
     * removal is printed and ignored.
     */
    private void destroyView() {
        if (mFloatingViewManager != null) {
            try {
                mFloatingViewManager.removeAllViewToWindow();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounced: each call cancels the pending removal and schedules a new one. For example, calls
     * at 0 ms and 1500 ms remove the bar once, at 3500 ms.
     */
    public void hide() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2000);
    }

    /**
     * Opens the system accessibility settings in a new task and shows a long toast naming the app.
     */
    private void gotoAccessibility() {
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastUtils.showToast(this, "Turn on accessibility for "+ this.getString(com.wang.avi.R.string.app_name)+" to use this function", Toast.LENGTH_LONG);
    }

    /**
     * Needs both the enabled entry in the secure settings and a live static NavigationService
     * instance. Failing either check sends the user to the accessibility settings, and an
     * exception from the call shows a "Not support" toast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void performGlobalAction(int actionID) {
        if(!isAccessibilityEnabled()){
            gotoAccessibility();
        } else {
            if (NavigationService.navigationService == null) {
                gotoAccessibility();
            } else {
                try {
                    NavigationService.navigationService.performGlobalAction(actionID);
                }catch (Exception e){
                    ToastUtils.showToast(this, "Not support", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * accessibilityEnabled stays 0 when the setting is missing, and the method then returns false.
     * Otherwise it splits the enabled-services list on ':' and compares each entry ignoring case.
     * For example, "<other>/a.B:<package>/com.privedex.service.NavigationService" matches on its
     * second entry.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        // Built as "<package>/com.privedex.service.NavigationService", the form used in the
        // enabled-services list.
        final String LIGHTFLOW_ACCESSABILITY_SERVICE = getPackageName() + "/com.privedex.service.NavigationService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    if (accessabilityService.equalsIgnoreCase(LIGHTFLOW_ACCESSABILITY_SERVICE)) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    /**
     * Codes not listed here, 1029 among them, leave the switch with no effect.
     */
    private void doAction(int action) {

        switch (action) {
            case 1018:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            // The screenshot is taken by a separate activity, started in a new task because the
            // caller is a service.
            case 1021:
                Intent s_intent = new Intent(ControlCenterService.this, ScreenShotActivity.class);
                s_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(s_intent);
                break;
            case 1022:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1026:
                showControlCenter();
                break;
            case 1030:
                // Home is handled by the controller rather than through the accessibility service.
                mController.getHomePressController().handleHomePress();
                break;
            case 1031:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
        }
    }

    /**
     * All three PendingIntents use request code 0 and flags 0. They stay distinct because their
     * target activity classes differ, and the component is part of intent equality.
     */
    private Notification getNotification(){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent mainPI = PendingIntent.getActivity(ControlCenterService.this, 0,
                notificationIntent, 0);

        Intent showIntent = new Intent(ControlCenterService.this, ShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showPI = PendingIntent.getActivity(ControlCenterService.this, 0,
                showIntent, 0);
        Intent hideIntent = new Intent(ControlCenterService.this, HideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hidePI = PendingIntent.getActivity(ControlCenterService.this, 0,
                hideIntent, 0);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ControlCenterService.this)
                .setContentTitle(getResources().getString(com.wang.avi.R.string.app_name))
                .setTicker(getResources().getString(com.wang.avi.R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int)getResources().getDimension(R.dimen.chathead_size),(int) getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.custom_notification);
        views.setOnClickPendingIntent(R.id.notification_layout_main_container, mainPI);
        views.setOnClickPendingIntent(R.id.notification_layout_show_container, showPI);
        views.setOnClickPendingIntent(R.id.notification_layout_hide_container, hidePI);
        views.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(com.wang.avi.R.string.app_name));
        views.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        // The channel is created before its id is set on the builder.
        if (Utils.isAndroid26()){
            AppUtils.createChanelID(this);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        Notification notification = notificationBuilder.build();
        // Assigned after build, so this custom layout replaces the content view the builder
        // produced. Its three containers open the main, show-icon and hide-icon activities.
        notification.contentView = views;

        return notification;
    }
    /**
     * The boolean passed to FileUtils.readFromFile picks the plain text (false) or the blurred one
     * (true). Both are decoded through BackgroundActivity.decodeToBase64.
     */
    private void loadWallpaper(){
        str_wallpaper = FileUtils.readFromFile(this, false);
        str_wallpaper_blur = FileUtils.readFromFile(this, true);
        if (str_wallpaper != ""){
            bmWallpaper = BackgroundActivity.decodeToBase64(str_wallpaper);
            bmWallpaperBlur = BackgroundActivity.decodeToBase64(str_wallpaper_blur);
        }
        Log.d("BACKGROUND", "READ: " + str_wallpaper.length() + " " + str_wallpaper_blur.length());
    }

    /**
     * Returns the window manager obtained in onCreate, or the one fetched again in
     * addControlCenterViewToWindow when it was null.
     */
    public WindowManager getWindowManager(){
        return windowManager;
    }
    public boolean isHasSoftKey() {
        return isHasSoftKey;
    }
}
