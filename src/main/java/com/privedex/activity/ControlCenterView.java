/*
 * Builds and drives a full-screen overlay control panel whose window lives in the window manager
 * of its hosting ControlCenterService. The window is added by addControlCenterView in a parked
 * position and then moved on-screen or back off by rewriting one shared WindowManager.LayoutParams
 * in getWindowLayoutParams. In onTouchEvent, a drag slides the panel in from the bottom or from a
 * side, and the finger position sets the wallpaper and arrow alpha; on release, the fling velocity
 * decides between snapping open and animating out. Tiles, seek bars and the brightness, sound and
 * screen-timeout sub-panels all go through shared click, long-click, touch and seek-bar listeners
 * into the Controller's sub-controllers. A chain of Animation end callbacks hides sub-panels, and
 * after the slide-out and wallpaper fade it parks the window; size or orientation changes
 * re-inflate the layout and rebind every view field.
 */
package com.privedex.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.controlcenter.iosphonex.R;
import com.privedex.controller.Controller;
import com.privedex.controller.ScreenShotController;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.datamodel.ActionItem;
import com.privedex.dialog.RateStarDialog;
import com.privedex.screenrecording.view.RecordingFloatingTouchService;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AppUtils;
import com.privedex.util.BlurImage;
import com.privedex.util.Utils;
import com.privedex.view.AbsVerticalSeekBar;
import com.privedex.view.VerticalSeekBar;

import jp.wasabeef.blurry.Blurry;

/**
 * The constructor casts its context to ControlCenterService, so it must be built with one. Every
 * field is used on the main thread except the state fields that InitDataTask fills in the
 * background.
 */
public class ControlCenterView extends RelativeLayout {
	public static final String TAG = "ControlCenterView";
	private final static int MAXIMUM_BACKLIGHT = 255;
	/**
	 * Press feedback: scaleOut grows a view to 1.08 times over 250 ms and scaleIn brings it back
	 * to 1.0 over 150 ms, both with an overshoot.
	 */
	private static final int SCALE_DURATION = 250;
	private static final int SCALE_DURATION_IN = 150;
	private static final float SCALE_SIZE = 1.08f;
	/**
	 * One params object is reused for every addView and updateViewLayout call.
	 * getWindowLayoutParams changes its position and flags in place, so the latest call decides
	 * where the window sits.
	 */
	private WindowManager.LayoutParams mParams;
	private DisplayMetrics mMetrics;
	/**
	 * Real metrics include the system bar areas, so the window is sized to the whole physical
	 * display; only the real size is used for size and placement.
	 */
	private DisplayMetrics mRealMetrics;
	private Controller mController;
	/**
	 * The hosting service is the context and supplies the window manager, the favourites list,
	 * track info, wallpaper bitmaps and the display position. Position 1 and 2 select the two side
	 * placements; any other value selects the bottom one.
	 */
	private ControlCenterService mContext;
	private static final int NOTIFICATION_REQUEST_CODE = 1;


	private VerticalSeekBar sb_Volume;
	private VerticalSeekBar sb_Brightness;
	private VerticalSeekBar sb_Brightness_expand;
	private VerticalSeekBar sb_sound_expand_media;
	private VerticalSeekBar sb_sound_expand_notification;
	private VerticalSeekBar sb_sound_expand_ringtone;
	private ImageView iv_brightness_auto;
	private LinearLayout iv_brightness_auto_container;

	private ImageView iv_sound_expand_media;
	private ImageView iv_sound_expand_notification;
	private ImageView iv_sound_expand_ringtone;

	private ImageView iv_brightness;
	private ImageView iv_brightness_expand;
	private ImageView iv_volume;
	private ViewGroup top_container_1, top_container_2;
	private ViewGroup top_container_11, top_container_12, top_container_13, top_container_14;
	private ViewGroup bottom_container_11, bottom_container_12, bottom_container_13, bottom_container_14;
	private ViewGroup bottom_container_21, bottom_container_22, bottom_container_23, bottom_container_24;
	private ViewGroup center_container_11, center_container_12, center_container_13;
	private ViewGroup center_container_21, center_container_22;
	/**
	 * Icon and container arrays indexed by favourite position 0 to 7. initView builds them in the
	 * same order as the bottom tile ids that the click listeners map to positions.
	 */
	private ImageView[] action_iv_list;
	private ViewGroup[] action_iv_container_list;

	private ViewGroup tv_sound_1_container, tv_sound_2_container, tv_sound_3_container;
	private ViewGroup iv_sound_1_container, iv_sound_2_container, iv_sound_3_container;
	private ViewGroup brightness_expand_container;
	private ViewGroup sound_expand_container;
	private ViewGroup screen_timeout_container;

	private TextView tv_screentimeout_1, tv_screentimeout_2, tv_screentimeout_3, tv_screentimeout_4, tv_screentimeout_5, tv_screentimeout_6;
	private ImageView iv_top_11, iv_top_12, iv_top_13, iv_top_14, iv_bottom_11, iv_bottom_12, iv_bottom_13, iv_bottom_14, iv_bottom_21, iv_bottom_22, iv_bottom_23, iv_bottom_24, iv_center_11, iv_center_12;
	private ImageView iv_rote_circle;
	private FrameLayout iv_arrow_container;
	private ImageView iv_arrow;
	private TextView tv_status;
	private ImageView iv_wallpaper_view;
	private View root_view;
	private View root_view_final;
	/**
	 * True while the panel is on-screen or being dragged. The touch handler and
	 * updateControlCenterView set it; dismissWithAnim and removeControlCenterView clear it;
	 * initData reads it to decide whether to redraw the wallpaper.
	 */
	private boolean isShowed = false;
	private boolean isTouching = false;
	/**
	 * Size of this view from the last onSizeChanged. It is 0 until the first layout pass, and it
	 * is used both for the inflated child's size and for the drag math.
	 */
	private int screen_height;
	private int screen_width;
	/**
	 * Orientation the layout was last rebuilt for, so onConfigurationChanged re-inflates only when
	 * the orientation really changes.
	 */
	private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;
	private ImageView ivPlay;

	private LinearLayout ivNextContainer;
	private LinearLayout ivPlayContainer;
	private LinearLayout ivPreviousContainer;
	private RelativeLayout musicTopContainer;
	private TextView tvMusicFirst, tvMusicSecond;
	private ViewGroup main_control_center_container;

	/**
	 * Seek bar dimensions in pixels, computed by onSizeChanged from the panel size or, on tablets,
	 * from dimension resources.
	 */
	private int sb_with;
	private int sb_height;
	private int margin;

	/**
	 * Animations are loaded once in initAnimation and then reused. animationListener tells them
	 * apart by object identity, so each field must keep pointing at the instance the listener was
	 * attached to.
	 */
	private Animation anim_slide_in_botton;
	private Animation anim_slide_in_left;
	private Animation anim_slide_in_right;
	private Animation anim_slide_out_botton;
	private Animation anim_slide_out_left;
	private Animation anim_slide_out_right;
	private Animation anim_sound_fade_out;
	private Animation anim_fade_out;
	private Animation scale_out;
	private Animation scale_in;
	private Animation anim_screen_timeout_in_portrait;
	private Animation anim_screen_timeout_in_lanscape;
	private Animation anim_screen_timeout_in_tablet;
	private Animation anim_screen_timeout_out_portrait;
	private Animation anim_screen_timeout_out_lanscape;
	private Animation anim_screen_timeout_out_tablet;

	private Animation anim_brightness_in_portrait;
	private Animation anim_brightness_in_lanscape;
	private Animation anim_brightness_in_tablet;
	private Animation anim_brightness_out_portrait;
	private Animation anim_brightness_out_lanscape;
	private Animation anim_brightness_out_tablet;
	private Animation anim_status;
	private Animation anim_status_2;
	private Animation anim_iv_arrow_out;

	private Typeface typefaceRegular;
	private Typeface typefaceBold;
	@Nullable
	private BackButtonListener mListener;
	/**
	 * Collects the MOVE events of a drag. It is set to null on release, so the next drag obtains a
	 * fresh tracker.
	 */
	private VelocityTracker mVelocityTracker = null;

	/**
	 * Long-pressing the compact volume or brightness bar gives a 30 ms vibration and replaces the
	 * main grid with the matching expanded panel.
	 */
	private AbsVerticalSeekBar.OnLongPressListener onLongPressListener = new AbsVerticalSeekBar.OnLongPressListener() {
		public void onLongPress(AbsVerticalSeekBar seekBar) {
			switch (seekBar.getId()) {
				case R.id.sb_volume:
					Vibrator mVibrator = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
					mVibrator.vibrate(30);
					openSoundLayout();
					break;
				case R.id.sb_brightness:
					Vibrator mVibrator1 = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
					mVibrator1.vibrate(30);
					openBrightnessLayout();
					break;
			}
		}
	};

	/**
	 * Drives the dismissal chain and sub-panel cleanup. initAnimation registers only the out and
	 * status animations with it, so only their end events arrive here.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Last step of closing: the wallpaper fade has finished, so the wallpaper is made
			// transparent and the window is parked off-screen.
			if (animation == anim_fade_out) {
				iv_wallpaper_view.setAlpha(0f);
				dismiss();
			} else if (animation == anim_slide_out_botton || animation == anim_slide_out_right || animation == anim_slide_out_left) {
				// The grid has slid out. This starts the wallpaper fade, whose end lands in the
				// branch above, and zeroes the grid's alpha so it stays hidden while the wallpaper
				// fades.
				iv_wallpaper_view.startAnimation(anim_fade_out);
				root_view.setAlpha(0f);
			} else if (animation == anim_screen_timeout_out_portrait || animation == anim_screen_timeout_out_lanscape || animation == anim_screen_timeout_out_tablet) {
				// Sub-panels are set GONE only when their out animation ends. Until then they
				// remain VISIBLE, and visibility checks elsewhere still treat them as open.
				screen_timeout_container.setVisibility(View.GONE);
			} else if (animation == anim_brightness_out_portrait || animation == anim_brightness_out_lanscape || animation == anim_brightness_out_tablet) {
				brightness_expand_container.setVisibility(View.GONE);
			} else if (animation == anim_sound_fade_out) {
				sound_expand_container.setVisibility(View.GONE);
			} else if (animation == anim_iv_arrow_out) {
				iv_arrow.setVisibility(View.GONE);
			} else if (animation == anim_status || animation == anim_status_2) {
				// The status text has finished. It is swapped back for the arrow, which fades in
				// over the platform's medium animation time.
				tv_status.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.VISIBLE);
				iv_arrow.setAlpha(0.0f);
				iv_arrow.animate().alpha(1.0f).setDuration(mContext.getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
			}
		}
	};

	/**
	 * Every bar is ignored until the app may write system settings. Each case applies the value
	 * through a controller and picks the icon from the progress as a fraction of the bar's max.
	 */
	private VerticalSeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(VerticalSeekBar verticalSeekBar, int i, boolean b) {
			if (!AppUtils.checkIsCanWriteSetting(mContext)) {
				return;
			}
			switch (verticalSeekBar.getId()) {
				case R.id.sb_brightness_expand:
					mController.getBrightnessController().setBrightnessLevel(verticalSeekBar.getProgress());
					// Example with a max of 255: progress 127 or more picks the _2 icon, 25 to 126
					// the _1 icon, and 0 to 24 the _0 icon.
					int mMax2 = verticalSeekBar.getMax();
					if (i >= mMax2 / 2) {
						iv_brightness_expand.setImageResource(R.drawable.ic_brightness_2_48dp);
					} else if (i >= mMax2 / 10) {
						iv_brightness_expand.setImageResource(R.drawable.ic_brightness_1_48dp);
					} else if (i >= 0) {
						iv_brightness_expand.setImageResource(R.drawable.ic_brightness_0_48dp);
					}
					break;
				case R.id.sb_volume:
					// While the sound panel is open, the compact bar only forwards its value, scaled, to
					// the media bar there. That bar's own callback then sets the stream and icon.
					if (sound_expand_container.getVisibility() == View.VISIBLE) {
						sb_sound_expand_media.setProgress(i * sb_sound_expand_media.getMax() / verticalSeekBar.getMax());
						return;
					}
					// Volume icon thresholds sit at thirds of the max. With a max of 200, 133 or
					// more is full, 66 to 132 is medium, 1 to 65 is low and 0 is mute.
					mController.getVolumeController().setVolumeMusic(i);
					int mMax = verticalSeekBar.getMax();
					if (i >= 2 * mMax / 3) {
						iv_volume.setImageResource(R.drawable.ic_volume_3);
					} else if (i >= mMax / 3) {
						iv_volume.setImageResource(R.drawable.ic_volume_2_2);
					} else if (i > 0) {
						iv_volume.setImageResource(R.drawable.ic_volume_1_2);
					} else if (i == 0) {
						iv_volume.setImageResource(R.drawable.ic_volume_mute_2);
					}
					break;
				case R.id.sb_brightness:
					// While the expanded brightness panel is open, the compact bar only mirrors
					// its value into it, unscaled, so the value lines up only if both bars share a
					// max. The expanded bar's own callback then applies the level.
					if (brightness_expand_container.getVisibility() == View.VISIBLE) {
						sb_Brightness_expand.setProgress(i);
						return;
					}
					mController.getBrightnessController().setBrightnessLevel(verticalSeekBar.getProgress());
					int mMax1 = verticalSeekBar.getMax();
					if (i >= mMax1 / 2) {
						iv_brightness.setImageResource(R.drawable.ic_brightness_2_36dp);
					} else if (i >= mMax1 / 10) {
						iv_brightness.setImageResource(R.drawable.ic_brightness_1_36dp);
					} else if (i >= 0) {
						iv_brightness.setImageResource(R.drawable.ic_brightness_0_36dp);
					}
					break;
				case R.id.sb_sound_music_expand:
					// Expanded sound bars pass their progress straight to setVolume for their
					// stream. They use the same third-of-max icon thresholds as the compact volume
					// bar.
					mController.getVolumeController().setVolume(AudioManager.STREAM_MUSIC, i);
					if (i >= 2 * verticalSeekBar.getMax() / 3) {
						iv_sound_expand_media.setImageResource(R.drawable.ic_volume_3);
					} else if (i >= verticalSeekBar.getMax() / 3) {
						iv_sound_expand_media.setImageResource(R.drawable.ic_volume_2_2);
					} else if (i > 0) {
						iv_sound_expand_media.setImageResource(R.drawable.ic_volume_1_2);
					} else if (i == 0) {
						iv_sound_expand_media.setImageResource(R.drawable.ic_volume_mute_2);
					}
					break;
				case R.id.sb_sound_notification_expand:
					mController.getVolumeController().setVolume(AudioManager.STREAM_NOTIFICATION, i);
					if (i >= 2 * verticalSeekBar.getMax() / 3) {
						iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_3);
					} else if (i >= verticalSeekBar.getMax() / 3) {
						iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_2_2);
					} else if (i > 0) {
						iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_1_2);
					} else if (i == 0) {
						iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_mute_2);
					}
					break;
				case R.id.sb_sound_ringtone_expand:
					// The ring stream changes only after the do-not-disturb access check passes;
					// otherwise the move is ignored.
					if (!AppUtils.checkDisturbPermission(mContext)) {
						return;
					}
					mController.getVolumeController().setVolume(AudioManager.STREAM_RING, i);
					if (i >= 2 * verticalSeekBar.getMax() / 3) {
						iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_3);
					} else if (i >= verticalSeekBar.getMax() / 3) {
						iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_2_2);
					} else if (i > 0) {
						iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_1_2);
					} else if (i == 0) {
						iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_mute_2);
					}
					break;
			}
		}

		// When settings cannot be written, touching a bar opens the system permission screen
		// instead of changing anything.
		public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
			if (!AppUtils.checkIsCanWriteSetting(mContext)) {
				AppUtils.openAndroidPermissionsMenu(mContext);
				return;
			}
			switch (verticalSeekBar.getId()) {
				case R.id.sb_brightness_expand:
				// Dragging either brightness bar first turns auto brightness off, so the manual
				// level takes effect, and sets the auto icon to its off level 0.
				case R.id.sb_brightness:
					if (mController.getBrightnessController().isAutoBrightness()) {
						mController.getBrightnessController().setAutoBrightness(false);
						iv_brightness_auto.setImageLevel(0);
					}
					break;
			}
		}

		public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

		}
	};

	/**
	 * Shared press feedback and outside-tap handling for most views. It returns false except in
	 * the early returns below, so click and long-click listeners still run.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			final int id = view.getId();
			if (id == R.id.root_view_parent || id == R.id.root_view || id == R.id.cc_container) {
				// The first event on the background after the view is attached is swallowed, so
				// the touch that opened the panel cannot close it at once. onAttachedToWindow
				// re-arms the flag.
				if (isFirstTime) {
					isFirstTime = false;
					return true;
				}
				// Claiming DOWN on the background makes the matching UP reach this listener, and
				// that UP closes the panel.
				if (action == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (action == MotionEvent.ACTION_UP) {
					dismissWithAnim();
				}
			}
			if (action == MotionEvent.ACTION_DOWN) {
				// Music controls slightly enlarge the whole music card, shrink the pressed button
				// to 0.8 and lower its alpha.
				if (id == R.id.iv_play_container || id == R.id.iv_next_container || id == R.id.iv_previous_container || id == R.id.music_top_cotainer) {
					scaleOut(top_container_2);
					scaleOut(view, .8f);
					view.setAlpha(0.6f);
				} else if (id == R.id.top_container_11 || id == R.id.top_container_12
						|| id == R.id.top_container_13 || id == R.id.top_container_14) {
					scaleOut(top_container_1);
					view.setAlpha(0.8f);
				} else if (id == R.id.tv_screen_timeout_1
						|| id == R.id.tv_screen_timeout_2
						|| id == R.id.tv_screen_timeout_3
						|| id == R.id.tv_screen_timeout_4
						|| id == R.id.tv_screen_timeout_5
						|| id == R.id.tv_screen_timeout_6) {
					scaleOut(view, 1.5f);
				} else if (id == R.id.top_container_2) {
					scaleOut(view);
				} else if (id == R.id.sb_brightness || id == R.id.sb_volume) {
					scaleOut((View) view.getParent());
				} else if (id != R.id.sb_brightness_expand){
					scaleOut(view);
					alphaPressView(view);
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// On release or cancel, each press effect is undone by scaling the same target
				// back to 1.0, and the touched view's alpha is reset to fully opaque.
				if (id == R.id.iv_play_container || id == R.id.iv_next_container || id == R.id.iv_previous_container || id == R.id.music_top_cotainer) {
					scaleIn(top_container_2);
					scaleIn(view);
				} else if (id == R.id.top_container_11 || id == R.id.top_container_12
						|| id == R.id.top_container_13 || id == R.id.top_container_14) {
					scaleIn(top_container_1);
				} else if (id == R.id.tv_screen_timeout_1
						|| id == R.id.tv_screen_timeout_2
						|| id == R.id.tv_screen_timeout_3
						|| id == R.id.tv_screen_timeout_4
						|| id == R.id.tv_screen_timeout_5
						|| id == R.id.tv_screen_timeout_6) {
					scaleIn(view);
				} else if(id == R.id.sb_brightness || id == R.id.sb_volume){
					scaleIn((View) view.getParent());
				} else {
					scaleIn(view);
				}
				view.setAlpha(1.0f);
			}
			return false;
		}
	};

	/**
	 * Bottom tiles map to favourite positions 0 to 7 through the two switches below. Every other
	 * view keeps position -1 and is handled only by the third switch.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			boolean isStatus;
			int position = -1;
			switch (view.getId()) {
				case R.id.bottom_container_11:
					position = 0;
					break;
				case R.id.bottom_container_12:
					position = 1;
					break;
				case R.id.bottom_container_13:
					position = 2;
					break;
				case R.id.bottom_container_14:
					position = 3;
					break;
			}
			switch (view.getId()) {
				case R.id.bottom_container_21:
					position = 4;
					break;
				case R.id.bottom_container_22:
					position = 5;
					break;
				case R.id.bottom_container_23:
					position = 6;
					break;
				case R.id.bottom_container_24:
					position = 7;
					break;
			}
			switch (id) {
				case R.id.center_container_11:
					// The icons take the value from before the toggle, and the new setting is its
					// opposite. Example: isRotate() returns 1, so both icons get level 1 and play
					// the shake, the setting is written as 0 and the status reads On; InitDataTask
					// also gives level 1 for a stored 0.
					int rotate = mController.getRotateController().isRotate();
					iv_center_11.setImageLevel(rotate);
					iv_rote_circle.setImageLevel(rotate);
					if(rotate == 1){
						iv_rote_circle.clearAnimation();
						iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake));
					} else {
						iv_rote_circle.clearAnimation();
						iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_360));
					}
					iv_center_11.clearAnimation();
					iv_center_11.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake_in));
					int curRotate = mController.getRotateController().isRotate() == 1 ? 0 : 1;
					mController.getRotateController().setRotateSetting(curRotate);
					isStatus = curRotate == 1 ? false : true;
					showStatus(mContext.getString(R.string.str_portrait_orientation_lock), isStatus);
					break;
				case R.id.top_container_11:
					// Airplane mode and location are not toggled directly. Both a tap and a long
					// press open the system settings screen and park the panel.
					mController.getAirPlaneModeController().gotoAirplaneSetting();
					dismiss();
					break;
				case R.id.top_container_12:
					mController.getLocationController().gotoLocationSetting();
					dismiss();
					Log.e(TAG, "Click: " + mContext.getActionListFavor().size());
					break;
				case R.id.top_container_13:
					// The new Wi-Fi state is taken as the opposite of the current one and shown
					// before switchWifi runs, so the icon and the status reflect the request, not
					// a confirmed result.
					int curWifi = mController.getWifiController().isWifiEnable() == 1 ? 0 : 1;
					iv_top_13.setImageLevel(curWifi);
					mController.getWifiController().switchWifi();
					isStatus = curWifi == 1 ? true : false;
					showStatus(mContext.getString(R.string.str_wifi_connection), isStatus);
					break;
				case R.id.top_container_14:
					// Bluetooth passes the predicted state to setBluetooth directly; level and
					// status 1 mean on.
					int curBlue = mController.getBlueToothController().isBluetoothEnable() == 1 ? 0 : 1;
					iv_top_14.setImageLevel(curBlue);
					mController.getBlueToothController().setBluetooth(curBlue);
					isStatus = curBlue == 1 ? true : false;
					showStatus(mContext.getString(R.string.str_bluetooth_connection), isStatus);
					break;
				case R.id.center_container_12:
					// Do-not-disturb needs its access check to pass. After the toggle the real
					// state is read back, and the matching transition drawable is started; the
					// cast requires that drawable to be an AnimationDrawable.
					if (!AppUtils.checkDisturbPermission(mContext)) {
						return;
					}
					mController.getDisturbModeController().toggleDisturbMode();
					boolean status = mController.getDisturbModeController().isSlient();

					if (status) {
						iv_center_12.setImageResource(R.drawable.ic_slient_off_to_on);
						((AnimationDrawable) iv_center_12.getDrawable()).start();
						center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
					} else {
						iv_center_12.setImageResource(R.drawable.ic_slient_on_to_off);
						((AnimationDrawable) iv_center_12.getDrawable()).start();
						center_container_12.setBackgroundResource(R.drawable.control_item_bg);
					}
					showStatus(mContext.getString(R.string.str_do_not_disturb), status);
					break;
				case R.id.center_container_13:
					openScreenTimeoutLayout();
					break;
				case R.id.iv_previous_container:
					// Transport buttons only send media key codes through the service's music
					// controller, and the panel stays open.
					mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
					break;
				case R.id.iv_play_container:
					mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					break;
				case R.id.iv_next_container:
					mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
					break;
				case R.id.music_top_cotainer:
					// Below Lollipop the player package comes from the stored music_app_package
					// preference; otherwise it comes from the current track item. An empty or null
					// package leaves the panel open and does nothing.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						String playingApp = AppPreferencesUtils.getInstance(mContext).getString("music_app_package", "");
						if (playingApp != null && !playingApp.equals("")) {
							mController.getLaunchAppController().launchApp(playingApp);
							dismiss();
						}
					} else {
						if (mContext.getTrackItem().getTrackPackage() == null || mContext.getTrackItem().getTrackPackage().equals("")) {
							break;
						}
						mController.getLaunchAppController().launchApp(mContext.getTrackItem().getTrackPackage());
						dismiss();
					}
					break;
				// Tapping the dim area around an expanded panel closes it and returns to the main
				// grid.
				case R.id.brightness_expand_container:
					closeBrightnessLayout();
					break;
				case R.id.sound_expand_container:
					closeSoundLayout();
					break;
				case R.id.tv_screen_timeout_1:
					// Each timeout label passes its index, 0 to 5, to setScreenTimeout and is then
					// highlighted, so the label order must match the controller's index order.
					mController.getBrightnessController().setScreenTimeout(0);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(0);
					break;
				case R.id.tv_screen_timeout_2:
					mController.getBrightnessController().setScreenTimeout(1);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(1);
					break;
				case R.id.tv_screen_timeout_3:
					mController.getBrightnessController().setScreenTimeout(2);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(2);
					break;
				case R.id.tv_screen_timeout_4:
					mController.getBrightnessController().setScreenTimeout(3);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(3);
					break;
				case R.id.tv_screen_timeout_5:
					mController.getBrightnessController().setScreenTimeout(4);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(4);
					break;
				case R.id.tv_screen_timeout_6:
					mController.getBrightnessController().setScreenTimeout(5);
					closeScreenTimeoutLayout();
					setScreenTimeoutView(5);
					break;
				case R.id.iv_auto_brightness:
					// The icon is set to the inverse of the current auto state before toggling, so
					// level 1 shows auto brightness on after the change.
					iv_brightness_auto.setImageLevel(mController.getBrightnessController().isAutoBrightness() ? 0 : 1);
					mController.getBrightnessController().setAutoBrightness(!mController.getBrightnessController().isAutoBrightness());
			}

			// A tile at or past the end of the favourites list, index 1 excepted, slides the panel
			// out instead of acting. The slide-out's end then starts the dismissal chain.
			if (position != 1 && position >= mContext.getActionListFavor().size()) {
				root_view.startAnimation(anim_slide_out_botton);
				return;
			}
			// Views that are not tiles stop here. A valid index reads the favourite's action code,
			// package and launch activity.
			if (position == -1 || mContext.getActionListFavor().size() <= position) {
				return;
			}
			ActionItem action = mContext.getActionListFavor().get(position);
			int actionCode = action.getAction();
			String packageName = action.getPackageName();
			String activityLaunch = action.getActivityLaunch();
			// Action codes 1001, 1000 and 1028 launch the stored app when a package is set.
			// Without one, 1001 and 1000 open the app picker titled Calculator or Clock, and 1028
			// opens the default camera. Code 2000 launches only when a package exists.
			switch (actionCode) {
				case 1001:
					if (packageName != null && !packageName.equals("")) {
						launchApp(packageName, activityLaunch);
					} else {
						startAllAppActivity("Calculator", position);
					}
					break;
				case 1010:
					// The flashlight needs the camera permission. Without it, the permission is
					// requested and the panel is parked. With it, the torch is toggled, its state
					// is read back, and the tile background, icon and tint are set to match.
					if (!AppUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
						AppUtils.requestPermission(mContext, Manifest.permission.CAMERA);
						dismiss();
					} else {
						mController.getFlashlightController().setFlashlight(!mController.getFlashlightController().isFlashOn());
						int status2 = mController.getFlashlightController().isFlashOn() ? 1 : 0;
						action_iv_list[position].setImageLevel(status2);
						if (status2 == 1) {
							view.setBackgroundResource(R.drawable.control_item_bg_white);
							action_iv_list[position].setImageResource(R.drawable.ic_flash_on);
							action_iv_list[position].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
						} else if (status2 == 0) {
							view.setBackgroundResource(R.drawable.control_item_bg);
							action_iv_list[position].setImageResource(R.drawable.ic_flash);
							action_iv_list[position].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
						}
					}

					break;
				case 1032:
					// Screen recording, like the screenshot action below, needs external-storage
					// write permission and parks the panel before starting.
					screenRecording();
					break;
				case 1000:
					if (packageName != null && !packageName.equals("")) {
						launchApp(packageName, activityLaunch);
					} else {
						startAllAppActivity("Clock", position);
					}
					break;
				case 1028:
					if (packageName != null && !packageName.equals("")) {
						launchApp(packageName, activityLaunch);
					} else {
						dismiss();
						Utils.openDefaultCamera(mContext);
					}
					break;
				case 2000:
					if (packageName != null && !packageName.equals("")) {
						launchApp(packageName, activityLaunch);
					}
					break;
				case 1021:
					if (!AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						dismiss();
					} else {
						dismiss();
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a service context rather than from an activity.
						Intent intent = new Intent(mContext, ScreenShotActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					break;
			}
		}
	};
	/**
	 * Long press: top tiles open their system settings screens. Favourite tiles with action codes
	 * 1001, 1000, 1028 or 2000 open the app picker with a title and the tile's index.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			final int id = view.getId();
			int position = -1;
			switch (view.getId()) {
				case R.id.bottom_container_11:
					position = 0;
					break;
				case R.id.bottom_container_12:
					position = 1;
					break;
				case R.id.bottom_container_13:
					position = 2;
					break;
				case R.id.bottom_container_14:
					position = 3;
					break;
			}
			switch (view.getId()) {
				case R.id.bottom_container_21:
					position = 4;
					break;
				case R.id.bottom_container_22:
					position = 5;
					break;
				case R.id.bottom_container_23:
					position = 6;
					break;
				case R.id.bottom_container_24:
					position = 7;
					break;
			}
			switch (id) {
				case R.id.music_top_cotainer:
					break;
				case R.id.top_container_11:
					mController.getAirPlaneModeController().gotoAirplaneSetting();
					dismiss();
					break;
				case R.id.top_container_12:
					mController.getLocationController().gotoLocationSetting();
					dismiss();
					break;
				case R.id.top_container_13:
					mController.getWifiController().gotoWifiSetting();
					dismiss();
					break;
				case R.id.top_container_14:
					mController.getBlueToothController().gotoBluetoothSetting();
					dismiss();
					break;
			}
			if (position == -1 || mContext.getActionListFavor().size() <= position) {
				return false;
			}
			int actionCode = mContext.getActionListFavor().get(position).getAction();
			switch (actionCode) {
				case 1001:
					startAllAppActivity("Calculator", position);
					break;
				case 1000:
					startAllAppActivity("Clock", position);
					break;
				case 1028:
					startAllAppActivity("Camera", position);
					break;
				case 2000:
					startAllAppActivity("one", position);
					break;
			}
			// Returning false leaves the long press unconsumed, so the framework still performs
			// the click when the finger lifts.
			return false;
		}
	};
	/**
	 * Swallow flag for the first background touch after each attach.
	 */
	boolean isFirstTime = true;

	/**
	 * Order matters. The layout must be inflated before initView looks up its children, and
	 * mController must be set before any listener can fire and before initData reads state.
	 */
	public ControlCenterView(Context context) {
		super(context);
		mContext = (ControlCenterService) context;
		setLayoutContent();
		mController = Controller.getInstance(mContext);
		typefaceRegular = Utils.getTypefaceRobotoRegular(mContext);
		typefaceBold = Utils.getTypefaceRobotoBold(mContext);
		initView();
		initParams();
		initAnimation();
		initData(false);
		setOnTouchListener(onTouchListener);
	}

	public void setBackButtonListener(@Nullable BackButtonListener listener) {
		this.mListener = listener;
	}

	/**
	 * A back key-up calls the listener once and then clears it, so later back presses get the
	 * default handling until a new listener is set. Key events reach this view only while the
	 * window uses the focusable shown params.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event != null && event.getAction() == KeyEvent.ACTION_UP &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				mListener != null) {
			mListener.onBackButtonPressed();
			setBackButtonListener(null);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public interface BackButtonListener {
		void onBackButtonPressed();
	}

	/**
	 * Shown: the window sits at the origin, fullscreen and focusable, so it can receive back
	 * presses. Hidden: it is parked just outside the display and non-focusable. Example for a
	 * 2340-pixel-tall real display at position 0: y = 2340 * 12 / 10 = 2808, which places the
	 * centred window fully below the screen.
	 */
	public WindowManager.LayoutParams getWindowLayoutParams(boolean isShow) {
		if (isShow) {
			mParams.y = 0;
			mParams.x = 0;
			mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		} else {
			if(mContext.getDisplayPosition() == 1){
				mParams.x = -mRealMetrics.widthPixels;
				mParams.y = 0;
			} else if(mContext.getDisplayPosition() == 2){
				mParams.x = mRealMetrics.widthPixels;
				mParams.y = 0;
			} else {
				mParams.x = 0;
				mParams.y = mRealMetrics.heightPixels * 12 / 10;
			}
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		return mParams;
	}

	/**
	 * Fills the shared params from the real display size. Existing objects are reused, so
	 * updateLayout can call this again after rotation to pick up the swapped dimensions.
	 */
	public void initParams() {

		if (mParams == null) {
			mParams = new WindowManager.LayoutParams();
		}
		if (mMetrics == null) {
			mMetrics = new DisplayMetrics();
		}
		if (mRealMetrics == null) {
			mRealMetrics = new DisplayMetrics();
		}

		WindowManager window = mContext.getWindowManager();
		window.getDefaultDisplay().getMetrics(mMetrics);
		window.getDefaultDisplay().getRealMetrics(mRealMetrics);


		mParams.height = mRealMetrics.heightPixels;
		mParams.width = mRealMetrics.widthPixels;
		if(mContext.getDisplayPosition() == 1){
			mParams.x = -mRealMetrics.widthPixels;
			mParams.y = 0;
		} else if(mContext.getDisplayPosition() == 2){
			mParams.x = mRealMetrics.widthPixels;
			mParams.y = 0;
		} else {
			mParams.x = 0;
			mParams.y = mRealMetrics.heightPixels * 12 / 10;
		}
		// From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlays; the older
		// priority-phone type is used when Utils.isAndroid26() is false.
		if (!Utils.isAndroid26()) {
			mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		} else {
			mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mParams.format = PixelFormat.TRANSPARENT;
		mParams.gravity = Gravity.CENTER;
		// The immersive flags hide the status and navigation bars while the panel window is
		// showing, so it draws edge to edge.
		mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		mParams.windowAnimations = R.style.ControlPanelAnimationFade;
		Log.e(TAG, "DEVICE " + mParams.width + " " + mParams.height + " " + mParams.y);
	}

	/**
	 * Loads the animations once; the null check on the first field makes repeat calls do nothing.
	 * Slide-ins get a mild overshoot, and only animations whose end needs follow-up are given
	 * animationListener.
	 */
	public void initAnimation() {
		if (anim_slide_in_botton != null) {
			return;
		}
		anim_slide_in_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_in);
		anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_in);
		anim_slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_in);
		anim_slide_in_botton.setInterpolator(new OvershootInterpolator(1f));
		anim_slide_in_left.setInterpolator(new OvershootInterpolator(1f));
		anim_slide_in_right.setInterpolator(new OvershootInterpolator(1f));
		anim_slide_out_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_out);
		anim_slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_out);
		anim_slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_out);
		anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.control_activity_fade_out);
		anim_sound_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.sound_layout_fade_out);

		anim_screen_timeout_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in);
		anim_screen_timeout_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_land);
		anim_screen_timeout_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_tablet);
		anim_screen_timeout_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out);
		anim_screen_timeout_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_land);
		anim_screen_timeout_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_tablet);

		anim_brightness_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in);
		anim_brightness_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_land);
		anim_brightness_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_tablet);
		anim_brightness_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out);
		anim_brightness_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_land);
		anim_brightness_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_tablet);

		anim_slide_out_botton.setAnimationListener(animationListener);
		anim_slide_out_left.setAnimationListener(animationListener);
		anim_slide_out_right.setAnimationListener(animationListener);
		anim_fade_out.setAnimationListener(animationListener);
		anim_sound_fade_out.setAnimationListener(animationListener);

		anim_screen_timeout_out_portrait.setAnimationListener(animationListener);
		anim_screen_timeout_out_lanscape.setAnimationListener(animationListener);
		anim_screen_timeout_out_tablet.setAnimationListener(animationListener);

		anim_brightness_out_portrait.setAnimationListener(animationListener);
		anim_brightness_out_lanscape.setAnimationListener(animationListener);
		anim_brightness_out_tablet.setAnimationListener(animationListener);

		anim_status = AnimationUtils.loadAnimation(mContext, R.anim.anim_status);
		anim_status_2 = AnimationUtils.loadAnimation(mContext, R.anim.anim_status_2);
		anim_status.setAnimationListener(animationListener);
		anim_status_2.setAnimationListener(animationListener);
		anim_iv_arrow_out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		anim_iv_arrow_out.setAnimationListener(animationListener);

	}

	/**
	 * Drops any previous content and inflates the panel layout as the single child, sized to the
	 * last known view size. In the constructor that size is still 0 by 0, and onSizeChanged later
	 * re-inflates with the measured size.
	 */
	private void setLayoutContent() {
		Log.e(TAG, "Set layout content");

		removeAllViews();
		View v = inflate(getContext(), R.layout.activity_controlcenter, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(screen_width, screen_height));
		addView(v);
	}

	/**
	 * Binds every view field and attaches the listeners. It must run after each inflate, because
	 * setLayoutContent replaces all children and old references would point at detached views.
	 */
	private void initView() {
		Log.e(TAG, "initView");
		iv_wallpaper_view = (ImageView) findViewById(R.id.iv_wallpaper);

		top_container_1 = (ViewGroup) findViewById(R.id.top_container_1);
		top_container_2 = (ViewGroup) findViewById(R.id.top_container_2);
		top_container_11 = (ViewGroup) findViewById(R.id.top_container_11);
		top_container_12 = (ViewGroup) findViewById(R.id.top_container_12);
		top_container_13 = (ViewGroup) findViewById(R.id.top_container_13);
		top_container_14 = (ViewGroup) findViewById(R.id.top_container_14);
		center_container_11 = (ViewGroup) findViewById(R.id.center_container_11);
		center_container_12 = (ViewGroup) findViewById(R.id.center_container_12);
		center_container_13 = (ViewGroup) findViewById(R.id.center_container_13);
		center_container_21 = (ViewGroup) findViewById(R.id.center_container_21);
		center_container_22 = (ViewGroup) findViewById(R.id.center_container_22);
		bottom_container_11 = (ViewGroup) findViewById(R.id.bottom_container_11);
		bottom_container_12 = (ViewGroup) findViewById(R.id.bottom_container_12);
		bottom_container_13 = (ViewGroup) findViewById(R.id.bottom_container_13);
		bottom_container_14 = (ViewGroup) findViewById(R.id.bottom_container_14);
		bottom_container_21 = (ViewGroup) findViewById(R.id.bottom_container_21);
		bottom_container_22 = (ViewGroup) findViewById(R.id.bottom_container_22);
		bottom_container_23 = (ViewGroup) findViewById(R.id.bottom_container_23);
		bottom_container_24 = (ViewGroup) findViewById(R.id.bottom_container_24);
		root_view = findViewById(R.id.root_view);
		root_view.setOnTouchListener(onTouchListener);
		root_view_final = findViewById(R.id.cc_container);
		root_view_final.setOnTouchListener(onTouchListener);



		scale_out = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_out);
		scale_in = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_in);


		top_container_11.setOnTouchListener(onTouchListener);
		top_container_12.setOnTouchListener(onTouchListener);
		top_container_13.setOnTouchListener(onTouchListener);
		top_container_14.setOnTouchListener(onTouchListener);
		top_container_2.setOnTouchListener(onTouchListener);
		center_container_11.setOnTouchListener(onTouchListener);
		center_container_12.setOnTouchListener(onTouchListener);
		center_container_13.setOnTouchListener(onTouchListener);
		bottom_container_11.setOnTouchListener(onTouchListener);
		bottom_container_12.setOnTouchListener(onTouchListener);
		bottom_container_13.setOnTouchListener(onTouchListener);
		bottom_container_14.setOnTouchListener(onTouchListener);
		bottom_container_21.setOnTouchListener(onTouchListener);
		bottom_container_22.setOnTouchListener(onTouchListener);
		bottom_container_23.setOnTouchListener(onTouchListener);
		bottom_container_24.setOnTouchListener(onTouchListener);

		top_container_11.setOnClickListener(onClickListener);
		top_container_12.setOnClickListener(onClickListener);
		top_container_13.setOnClickListener(onClickListener);
		top_container_14.setOnClickListener(onClickListener);
		top_container_11.setOnLongClickListener(onLongClickListener);
		top_container_12.setOnLongClickListener(onLongClickListener);
		top_container_13.setOnLongClickListener(onLongClickListener);
		top_container_14.setOnLongClickListener(onLongClickListener);
		center_container_11.setOnClickListener(onClickListener);
		center_container_12.setOnClickListener(onClickListener);
		center_container_13.setOnClickListener(onClickListener);
		bottom_container_11.setOnClickListener(onClickListener);
		bottom_container_12.setOnClickListener(onClickListener);
		bottom_container_13.setOnClickListener(onClickListener);
		bottom_container_14.setOnClickListener(onClickListener);
		bottom_container_21.setOnClickListener(onClickListener);
		bottom_container_22.setOnClickListener(onClickListener);
		bottom_container_23.setOnClickListener(onClickListener);
		bottom_container_24.setOnClickListener(onClickListener);
		bottom_container_11.setOnLongClickListener(onLongClickListener);
		bottom_container_12.setOnLongClickListener(onLongClickListener);
		bottom_container_13.setOnLongClickListener(onLongClickListener);
		bottom_container_14.setOnLongClickListener(onLongClickListener);
		bottom_container_21.setOnLongClickListener(onLongClickListener);
		bottom_container_22.setOnLongClickListener(onLongClickListener);
		bottom_container_23.setOnLongClickListener(onLongClickListener);
		bottom_container_24.setOnLongClickListener(onLongClickListener);

		sb_Brightness = (VerticalSeekBar) findViewById(R.id.sb_brightness);
		sb_Brightness_expand = (VerticalSeekBar) findViewById(R.id.sb_brightness_expand);
		sb_Volume = (VerticalSeekBar) findViewById(R.id.sb_volume);
		setUpSoundExpand();
		iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
		iv_brightness_expand = (ImageView) findViewById(R.id.iv_brightness_expand);
		iv_brightness_auto = (ImageView) findViewById(R.id.iv_auto_brightness);
		iv_volume = (ImageView) findViewById(R.id.iv_volume);
		iv_brightness_auto_container = (LinearLayout) findViewById(R.id.iv_auto_brightness_container);

		iv_brightness_auto.setOnClickListener(onClickListener);
		iv_brightness_auto.setOnTouchListener(onTouchListener);
		sb_Brightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_Brightness_expand.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_Volume.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_Brightness.setOnTouchListener(onTouchListener);
		sb_Brightness_expand.setOnTouchListener(onTouchListener);
		sb_Volume.setOnTouchListener(onTouchListener);
		sb_Brightness.setOnLongPressListener(onLongPressListener);
		sb_Volume.setOnLongPressListener(onLongPressListener);
		iv_arrow_container = (FrameLayout) findViewById(R.id.iv_arrow_container);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

		iv_top_11 = (ImageView) findViewById(R.id.top_iv_11);
		iv_top_12 = (ImageView) findViewById(R.id.top_iv_12);
		iv_top_13 = (ImageView) findViewById(R.id.top_iv_13);
		iv_top_14 = (ImageView) findViewById(R.id.top_iv_14);
		iv_bottom_11 = (ImageView) findViewById(R.id.bottom_iv_11);
		iv_bottom_12 = (ImageView) findViewById(R.id.bottom_iv_12);
		iv_bottom_13 = (ImageView) findViewById(R.id.bottom_iv_13);
		iv_bottom_14 = (ImageView) findViewById(R.id.bottom_iv_14);
		iv_bottom_21 = (ImageView) findViewById(R.id.bottom_iv_21);
		iv_bottom_22 = (ImageView) findViewById(R.id.bottom_iv_22);
		iv_bottom_23 = (ImageView) findViewById(R.id.bottom_iv_23);
		iv_bottom_24 = (ImageView) findViewById(R.id.bottom_iv_24);

		action_iv_list = new ImageView[]{iv_bottom_11, iv_bottom_12, iv_bottom_13, iv_bottom_14, iv_bottom_21, iv_bottom_22, iv_bottom_23, iv_bottom_24};
		action_iv_container_list = new ViewGroup[]{bottom_container_11, bottom_container_12, bottom_container_13, bottom_container_14, bottom_container_21, bottom_container_22, bottom_container_23, bottom_container_24};

		iv_center_11 = (ImageView) findViewById(R.id.center_iv_11);
		iv_rote_circle = (ImageView) findViewById(R.id.center_iv_rote_circle);
		iv_center_12 = (ImageView) findViewById(R.id.center_iv_12);

		findViewById(R.id.root_view_parent).setOnTouchListener(onTouchListener);

		musicTopContainer = (RelativeLayout) findViewById(R.id.music_top_cotainer);
		tvMusicFirst = (TextView) findViewById(R.id.music_tv_first);
		tvMusicSecond = (TextView) findViewById(R.id.music_tv_second);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivPlayContainer = (LinearLayout) findViewById(R.id.iv_play_container);
		ivPreviousContainer = (LinearLayout) findViewById(R.id.iv_previous_container);
		ivNextContainer = (LinearLayout) findViewById(R.id.iv_next_container);
		musicTopContainer.setOnTouchListener(onTouchListener);
		ivPlayContainer.setOnTouchListener(onTouchListener);
		ivPreviousContainer.setOnTouchListener(onTouchListener);
		ivNextContainer.setOnTouchListener(onTouchListener);
		musicTopContainer.setOnClickListener(onClickListener);
		ivPlayContainer.setOnClickListener(onClickListener);
		ivPreviousContainer.setOnClickListener(onClickListener);
		ivNextContainer.setOnClickListener(onClickListener);
		musicTopContainer.setOnLongClickListener(onLongClickListener);
		tvMusicSecond.setSelected(true);
		tvMusicSecond.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvMusicSecond.setSingleLine();

		main_control_center_container = (LinearLayout) findViewById(R.id.root_view_parent);

		screen_timeout_container = (LinearLayout) findViewById(R.id.screen_timeout_container);
		brightness_expand_container = (RelativeLayout) findViewById(R.id.brightness_expand_container);
		brightness_expand_container.setOnClickListener(onClickListener);
		tv_screentimeout_1 = (TextView) findViewById(R.id.tv_screen_timeout_1);
		tv_screentimeout_2 = (TextView) findViewById(R.id.tv_screen_timeout_2);
		tv_screentimeout_3 = (TextView) findViewById(R.id.tv_screen_timeout_3);
		tv_screentimeout_4 = (TextView) findViewById(R.id.tv_screen_timeout_4);
		tv_screentimeout_5 = (TextView) findViewById(R.id.tv_screen_timeout_5);
		tv_screentimeout_6 = (TextView) findViewById(R.id.tv_screen_timeout_6);
		tv_screentimeout_1.setOnClickListener(onClickListener);
		tv_screentimeout_2.setOnClickListener(onClickListener);
		tv_screentimeout_3.setOnClickListener(onClickListener);
		tv_screentimeout_4.setOnClickListener(onClickListener);
		tv_screentimeout_5.setOnClickListener(onClickListener);
		tv_screentimeout_6.setOnClickListener(onClickListener);
		tv_screentimeout_1.setOnTouchListener(onTouchListener);
		tv_screentimeout_2.setOnTouchListener(onTouchListener);
		tv_screentimeout_3.setOnTouchListener(onTouchListener);
		tv_screentimeout_4.setOnTouchListener(onTouchListener);
		tv_screentimeout_5.setOnTouchListener(onTouchListener);
		tv_screentimeout_6.setOnTouchListener(onTouchListener);

		tv_status = (TextView) findViewById(R.id.tv_status);
	}

	/**
	 * Refreshes the displayed state. When isSizeChange is true and the panel is showing, it first
	 * redraws the wallpaper; it then starts InitDataTask for controller state, lays out the
	 * favourite icons and syncs the timeout labels, music info and velocity tracker.
	 */
	public void initData(boolean isSizeChange) {
		Log.e(TAG, "initData " + (isSizeChange && isShowed));
		long startTime = System.currentTimeMillis();

		if (isSizeChange && isShowed) {
			// Wallpaper types: 2 uses the service's stored bitmap, or its blurred copy when
			// is_blur is set; 1 blurs the system wallpaper with Blurry at radius 20 and sampling
			// 7; 0 uses the bundled image; 4 asks ScreenShotController to start a screenshot. Type
			// 2 with no stored bitmap, like any other value, gets the transparent image.
			int wallpaperType = AppPreferencesUtils.getInstance(mContext).getInt("wallpaper_type", 0);
			if (wallpaperType == 2 && mContext.getBmWallpaper() != null) {
				if( AppPreferencesUtils.getInstance(mContext).getBoolean("is_blur", false)){
					iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaperBlur());
				} else {
					iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaper());
				}
			} else if (wallpaperType == 1) {
				Bitmap mBitmap = ((BitmapDrawable) WallpaperManager.getInstance(mContext).getDrawable()).getBitmap();

				Blurry.with(mContext)
						.radius(20)
						.sampling(7)
						.from(mBitmap)
						.into(iv_wallpaper_view);
			} else if (wallpaperType == 0) {
				iv_wallpaper_view.setImageResource(R.drawable.wallpaper);
			} else if (wallpaperType == 4) {
				Log.d("TEST","request start screenshot");
				ScreenShotController.getInstance(mContext).startScreenshot();
			} else {
				iv_wallpaper_view.setImageResource(R.drawable.transparent_wallpaper);
			}
		}
		Log.d(TAG, "TIME 1 " + String.valueOf(System.currentTimeMillis() - startTime) + "ms");
		startTime = System.currentTimeMillis();
		// Controller reads run off the main thread. Their results reach the views in
		// onPostExecute, after this method has returned.
		InitDataTask mInitDataTask = new InitDataTask();
		mInitDataTask.execute();

		// Icons are filled from position 0 and stop at the first null entry. Each tile background
		// is reset to the plain drawable.
		for (int i = 0; i < mContext.getActionListFavor().size(); i++) {
			ActionItem action = mContext.getActionListFavor().get(i);
			if (action == null) {
				break;
			}
			action_iv_list[i].setImageDrawable(action.getIcon());
			((View) action_iv_list[i].getParent()).setBackgroundResource(R.drawable.control_item_bg);
		}

		// With four or fewer favourites, positions 4 to 7 are all hidden; otherwise the first
		// (size minus 4) of them are shown. Example: 6 favourites show positions 4 and 5 and hide
		// 6 and 7.
		if (mContext.getActionListFavor().size() <= 4) {
			for (int i = 0; i < 4; i++) {
				action_iv_container_list[i + 4].setVisibility(View.GONE);
			}
		} else {
			int actionCount = mContext.getActionListFavor().size();
			for (int i = 0; i < 4; i++) {
				if (i < actionCount - 4){
					action_iv_container_list[4 + i].setVisibility(View.VISIBLE);
				}else {
					action_iv_container_list[4 + i].setVisibility(View.GONE);
				}

			}
		}

		// A value outside 0 to 5 leaves every label in the regular style.
		setScreenTimeoutView(mController.getBrightnessController().getScreenTimeoutIndex());
		updateMusicText();
		updatePlayingState();

		// Gives the next drag an empty tracker.
		initVelocityTracker();
	}


	/**
	 * Closes the outermost open layer. If the grid is visible, it slides out toward its display
	 * edge and the animation chain then parks the window; otherwise the open screen-timeout,
	 * brightness or sound panel closes, checked in that order.
	 */
	public void dismissWithAnim() {
		Log.e(TAG, "dismissWithAnim " + root_view.getVisibility());
		if (root_view != null && root_view.getVisibility() == View.VISIBLE) {
			isShowed = false;
			iv_arrow_container.setAlpha(0.0f);
			Animation mSlideOut = anim_slide_out_botton;
			if(mContext.getDisplayPosition() == 1){
				mSlideOut = anim_slide_out_left;
			} else if (mContext.getDisplayPosition() == 2){
				mSlideOut = anim_slide_out_right;
			}
			root_view.startAnimation(mSlideOut);
			// A RateStarDialog is constructed while the is_rate preference is false; no method is
			// called on it here.
			if (!AppPreferencesUtils.getInstance(mContext).getBoolean("is_rate", false)) {
				RateStarDialog mRateStarDialog = new RateStarDialog(mContext);
			}
		} else if (screen_timeout_container != null && screen_timeout_container.getVisibility() == View.VISIBLE) {
			closeScreenTimeoutLayout();
		} else if (brightness_expand_container != null && brightness_expand_container.getVisibility() == View.VISIBLE) {
			closeBrightnessLayout();
		} else if (sound_expand_container != null && sound_expand_container.getVisibility() == View.VISIBLE) {
			closeSoundLayout();
		}
	}

	/**
	 * animate() returns the view's single ViewPropertyAnimator, so both calls configure the same
	 * animator and X and Y scale together.
	 */
	private void scaleOut(View v) {
		v.animate().scaleX(SCALE_SIZE).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
		v.animate().scaleY(SCALE_SIZE).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
	}

	private void scaleOut(View v, float size) {
		v.animate().scaleX(size).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
		v.animate().scaleY(size).setDuration(SCALE_DURATION).setInterpolator(new OvershootInterpolator()).start();
	}

	private void alphaPressView(View v) {
		v.animate().alpha(0.8f).start();
	}

	/**
	 * Cancelling first stops a running press scale, so the release animation starts from wherever
	 * that scale had reached.
	 */
	private void scaleIn(View v) {
		v.animate().cancel();
		v.animate().scaleX(1.0f).setDuration(SCALE_DURATION_IN).setInterpolator(new OvershootInterpolator()).start();
		v.animate().scaleY(1.0f).setDuration(SCALE_DURATION_IN).setInterpolator(new OvershootInterpolator()).start();
	}

	/**
	 * Slides the grid in from the configured edge and fades the wallpaper in over
	 * cc_anim_in_duration.
	 */
	private void setUpFinish() {
		Log.e(TAG, "setUpFinish " + mContext.getDisplayPosition());

		Animation mSlideIn = anim_slide_in_botton;
		if(mContext.getDisplayPosition() == 1){
			mSlideIn = anim_slide_in_left;
		} else if (mContext.getDisplayPosition() == 2){
			mSlideIn = anim_slide_in_right;
		}
		root_view.startAnimation(mSlideIn);

		iv_wallpaper_view.setAlpha(0.0f);
		iv_wallpaper_view.animate().alpha(1.0f).setDuration(mContext.getResources().getInteger(R.integer.cc_anim_in_duration)).start();
	}

	/**
	 * Parks the panel, then opens AllAppActivity with the picker title and the tile index as the
	 * extras all_app_title and index_click. NEW_TASK is needed because the context is the service.
	 */
	private void startAllAppActivity(String mActionName, int index) {
		dismiss();
		Intent intent = new Intent(mContext, AllAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("all_app_title", mActionName);
		intent.putExtra("index_click", index);
		mContext.startActivity(intent);
	}

	/**
	 * Parks the panel before launching, so the overlay does not cover the launched app.
	 */
	private void launchApp(String mPackage, String mActivity) {
		dismiss();
		mController.getLaunchAppController().launchApp(mPackage, mActivity);
	}

	/**
	 * Falls back to the generic music label when no track name is set. The artist line is selected
	 * again after setText so its marquee keeps scrolling.
	 */
	public void updateMusicText() {
		if (tvMusicFirst == null || tvMusicSecond == null) {
			return;
		}
		if (mContext.getTrackItem().getTrackName() == null) {
			tvMusicFirst.setText(mContext.getString(R.string.str_music));
		} else {
			tvMusicFirst.setText(mContext.getTrackItem().getTrackName());
		}

		tvMusicSecond.setText(mContext.getTrackItem().getTrackArtis());
		tvMusicSecond.setSelected(true);
	}

	/**
	 * The play button shows the pause icon while the track item reports that it is playing.
	 */
	public void updatePlayingState() {
		if (mContext.getTrackItem().isPlaying()) {
			ivPlay.setImageResource(R.drawable.ic_pause);
		} else {
			ivPlay.setImageResource(R.drawable.ic_play);
		}
	}

	/**
	 * Replaces the grid with the timeout list and starts the in animation for the current
	 * orientation.
	 */
	private void openScreenTimeoutLayout() {
		root_view.setVisibility(View.GONE);
		screen_timeout_container.setVisibility(View.VISIBLE);
		if (Utils.isTablet(mContext)) {
			screen_timeout_container.startAnimation(anim_screen_timeout_in_tablet);
		}
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screen_timeout_container.startAnimation(anim_screen_timeout_in_lanscape);
		} else {
			screen_timeout_container.startAnimation(anim_screen_timeout_in_portrait);
		}
	}

	/**
	 * Fades the grid back in from transparent while the timeout list plays its out animation;
	 * animationListener sets the list GONE when that animation ends. The end callback pins the
	 * grid's alpha at 1.
	 */
	private void closeScreenTimeoutLayout() {
		root_view.setAlpha(0f);
		root_view.setVisibility(View.VISIBLE);
		root_view.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				root_view.setAlpha(1f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
		if (Utils.isTablet(mContext)) {
			screen_timeout_container.startAnimation(anim_screen_timeout_out_tablet);
		}
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screen_timeout_container.startAnimation(anim_screen_timeout_out_lanscape);
		} else {
			screen_timeout_container.startAnimation(anim_screen_timeout_out_portrait);
		}
	}

	/**
	 * Shows the expanded brightness bar together with the auto-brightness toggle. The auto icon
	 * takes level 1 when auto brightness is on.
	 */
	private void openBrightnessLayout() {
		root_view.setVisibility(View.GONE);
		iv_arrow_container.setVisibility(View.GONE);
		brightness_expand_container.setVisibility(View.VISIBLE);
		iv_brightness_auto.setImageLevel(mController.getBrightnessController().isAutoBrightness() ? 1 : 0);
		iv_brightness_auto_container.setVisibility(View.VISIBLE);
		iv_brightness_expand.setVisibility(View.VISIBLE);
		if (Utils.isTablet(mContext)) {
			sb_Brightness_expand.startAnimation(anim_brightness_in_tablet);
		}
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sb_Brightness_expand.startAnimation(anim_brightness_in_lanscape);
		} else {
			sb_Brightness_expand.startAnimation(anim_brightness_in_portrait);
		}
	}

	/**
	 * Reverses openBrightnessLayout. The grid fades back in over brightness_anim_out_duration, the
	 * expanded bar animates out and animationListener hides it, and the compact bar is reset to
	 * the controller's current level.
	 */
	private void closeBrightnessLayout() {
		iv_arrow_container.setVisibility(View.VISIBLE);
		root_view.setAlpha(0f);
		root_view.setVisibility(View.VISIBLE);
		root_view.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				root_view.setAlpha(1f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
		iv_brightness_auto_container.setVisibility(View.GONE);
		iv_brightness_expand.setVisibility(View.GONE);
		if (Utils.isTablet(mContext)) {
			sb_Brightness_expand.startAnimation(anim_brightness_out_tablet);
		}
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sb_Brightness_expand.startAnimation(anim_brightness_out_lanscape);
		} else {
			sb_Brightness_expand.startAnimation(anim_brightness_out_portrait);
		}
		sb_Brightness.setProgress(mController.getBrightnessController().getBrightnessLevel());
	}

	/**
	 * Binds the sound panel. initView calls it, so every re-inflate rebinds these views as well.
	 */
	private void setUpSoundExpand() {
		sound_expand_container = (ViewGroup) findViewById(R.id.sound_expand_container);
		sound_expand_container.setOnClickListener(onClickListener);
		sb_sound_expand_ringtone = (VerticalSeekBar) findViewById(R.id.sb_sound_ringtone_expand);
		sb_sound_expand_media = (VerticalSeekBar) findViewById(R.id.sb_sound_music_expand);
		sb_sound_expand_notification = (VerticalSeekBar) findViewById(R.id.sb_sound_notification_expand);
		iv_sound_expand_ringtone = (ImageView) findViewById(R.id.iv_sound_ringtone_expand);
		iv_sound_expand_media = (ImageView) findViewById(R.id.iv_sound_music_expand);
		iv_sound_expand_notification = (ImageView) findViewById(R.id.iv_sound_notification_expand);
		sb_sound_expand_ringtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_sound_expand_media.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sb_sound_expand_notification.setOnSeekBarChangeListener(onSeekBarChangeListener);
		iv_sound_1_container = (ViewGroup) findViewById(R.id.iv_sound_music_expand_container);
		iv_sound_2_container = (ViewGroup) findViewById(R.id.iv_sound_ringtone_expand_container);
		iv_sound_3_container = (ViewGroup) findViewById(R.id.iv_sound_notification_expand_container);
		tv_sound_1_container = (ViewGroup) findViewById(R.id.tv_sound_music_expand_container);
		tv_sound_2_container = (ViewGroup) findViewById(R.id.tv_sound_ringtone_expand_container);
		tv_sound_3_container = (ViewGroup) findViewById(R.id.tv_sound_notification_expand_container);
	}

	/**
	 * The bars are filled from the stream volumes before they animate in. Each progress is current
	 * * bar max / stream max in integer math; example: volume 7 of 15 on a bar with max 100 gives
	 * 700 / 15 = 46.
	 */
	private void openSoundLayout() {
		root_view.setVisibility(View.GONE);
		iv_arrow_container.setVisibility(View.GONE);
		sound_expand_container.setVisibility(View.VISIBLE);
		iv_sound_expand_ringtone.setVisibility(View.VISIBLE);
		iv_sound_expand_media.setVisibility(View.VISIBLE);
		iv_sound_expand_notification.setVisibility(View.VISIBLE);
		iv_sound_1_container.setVisibility(View.VISIBLE);
		iv_sound_2_container.setVisibility(View.VISIBLE);
		iv_sound_3_container.setVisibility(View.VISIBLE);
		tv_sound_1_container.setVisibility(View.VISIBLE);
		tv_sound_2_container.setVisibility(View.VISIBLE);
		tv_sound_3_container.setVisibility(View.VISIBLE);
		sb_sound_expand_ringtone.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_RING) * sb_sound_expand_ringtone.getMax() / mController.getVolumeController().getMaxSound(AudioManager.STREAM_RING));
		sb_sound_expand_media.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_MUSIC) * sb_sound_expand_media.getMax() / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
		sb_sound_expand_notification.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_NOTIFICATION) * sb_sound_expand_notification.getMax() / mController.getVolumeController().getMaxSound(AudioManager.STREAM_NOTIFICATION));
		if (Utils.isTablet(mContext)) {

			sb_sound_expand_ringtone.startAnimation(anim_brightness_in_tablet);
			sb_sound_expand_media.startAnimation(anim_brightness_in_tablet);
			sb_sound_expand_notification.startAnimation(anim_brightness_in_tablet);
		}
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sb_sound_expand_ringtone.startAnimation(anim_brightness_in_lanscape);
			sb_sound_expand_media.startAnimation(anim_brightness_in_lanscape);
			sb_sound_expand_notification.startAnimation(anim_brightness_in_lanscape);
		} else {
			sb_sound_expand_ringtone.startAnimation(anim_brightness_in_portrait);
			sb_sound_expand_media.startAnimation(anim_brightness_in_portrait);
			sb_sound_expand_notification.startAnimation(anim_brightness_in_portrait);
		}
	}

	/**
	 * The three bars share one fade-out animation, whose end handler hides the whole sound
	 * container. The compact volume bar is then rescaled from the music stream with the same
	 * integer formula as openSoundLayout.
	 */
	private void closeSoundLayout() {
		iv_sound_1_container.setVisibility(View.GONE);
		iv_sound_2_container.setVisibility(View.GONE);
		iv_sound_3_container.setVisibility(View.GONE);
		tv_sound_1_container.setVisibility(View.GONE);
		tv_sound_2_container.setVisibility(View.GONE);
		tv_sound_3_container.setVisibility(View.GONE);
		iv_arrow_container.setVisibility(View.VISIBLE);
		root_view.setAlpha(0f);
		root_view.setVisibility(View.VISIBLE);
		root_view.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.brightness_anim_out_duration)).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				root_view.setAlpha(1f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
		iv_sound_expand_media.setVisibility(View.GONE);
		iv_sound_expand_ringtone.setVisibility(View.GONE);
		iv_sound_expand_notification.setVisibility(View.GONE);

		sb_sound_expand_ringtone.startAnimation(anim_sound_fade_out);
		sb_sound_expand_media.startAnimation(anim_sound_fade_out);
		sb_sound_expand_notification.startAnimation(anim_sound_fade_out);

		sb_Volume.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * sb_Volume.getMax() / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));

	}

	/**
	 * Highlights one label at 20sp bold and sets the rest to 17sp regular. The array is rebuilt on
	 * each call because initView may have replaced the TextViews.
	 */
	public void setScreenTimeoutView(int position) {
		TextView[] listTextView = new TextView[]{tv_screentimeout_1, tv_screentimeout_2, tv_screentimeout_3,
				tv_screentimeout_4, tv_screentimeout_5, tv_screentimeout_6};
		for (int i = 0; i < listTextView.length; i++) {
			if (i == position) {
				listTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				listTextView[i].setTypeface(typefaceBold);
			} else {
				listTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				listTextView[i].setTypeface(typefaceRegular);
			}
		}
	}

	/**
	 * Immediate close without animation: drops the back listener and parks the window, which stays
	 * attached to the window manager.
	 */
	private void dismiss() {
		Log.e(TAG, "Dismiss and remove");
		setBackButtonListener(null);
		removeControlCenterView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.e(TAG, "onAttachedToWindow ");
		isFirstTime = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackButtonListener(null);
	}

	/**
	 * Records the new size, recomputes the seek bar dimensions and rebuilds the whole panel
	 * through updateLayout. Phones use the shorter side; example: portrait w = 1080 gives 1080 *
	 * 94 / 104 = 976, halved to 488, minus the converted item margin.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screen_width = w;
		screen_height = h;
		if (!Utils.isTablet(mContext)) {
			if (w > h) {
				sb_height = (((h * 94) / 104) / 2) - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin));
				sb_with = sb_height - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2) / 2;
			} else {
				sb_height = (((w * 94) / 104) / 2) - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin));
				sb_with = (sb_height - Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2)) / 2;
			}

		} else {
			sb_height = Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_size));
			sb_with = Utils.dp2px(mContext, (int) mContext.getResources().getDimension(R.dimen.item_container_size));
		}
		Log.e(TAG, "onSizeChanged " + mRealMetrics.heightPixels + " " + h);
		updateLayout();
	}

	/**
	 * Rebuilds the layout only when the orientation changes, but parks the panel on every
	 * configuration change.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged " + newConfig.orientation);
		if (mLastOrientation != newConfig.orientation) {
			updateLayout();
			mLastOrientation = newConfig.orientation;
		}
		dismiss();
	}

	/**
	 * Full rebuild in dependency order: fresh inflate, view binding, window params from the new
	 * display size, then data with isSizeChange set to true.
	 */
	private void updateLayout() {
		Log.d(TAG, "updateLayout");
		setLayoutContent();
		initView();
		initParams();
		initData(true);
		if(isShowed);
	}

	/**
	 * Drag handler for touches that children do not consume. DOWN and MOVE place the grid under
	 * the finger and set alpha from how far it has travelled; UP or CANCEL either snaps the panel
	 * open or dismisses it, based on velocity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		int action = event.getActionMasked();
		int pointerId = event.getPointerId(pointerIndex);
		root_view.setAlpha(1.0f);
		int orientation = mContext.getResources().getConfiguration().orientation;
		// If the arrow container reference is missing, it is looked up again and starts hidden.
		if (iv_arrow_container == null) {
			iv_arrow_container = (FrameLayout) findViewById(R.id.iv_arrow_container);
			iv_arrow_container.setAlpha(0.0f);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			isTouching = true;
			if (action == MotionEvent.ACTION_MOVE) {
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second; on release they are compared
				// with an eighth of the screen size.
				mVelocityTracker.computeCurrentVelocity(1000);
			} else {
				isShowed = true;
			}

			float changeY = event.getRawY();
			float changeX = event.getRawX();
			if(mContext.getDisplayPosition() == 1){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					// Left panel: in portrait the translation is the finger x minus the screen
					// width, so a finger at the right edge shows the grid fully. In landscape the
					// narrower grid is offset from its centred position.
					root_view.setTranslationX(changeX -screen_width);
				} else {
					root_view.setTranslationX(changeX -root_view.getWidth() - (screen_width - root_view.getWidth() )/2);
				}

				root_view.setTranslationY(0f);

				// Wallpaper alpha grows as the finger moves across. Example: width 1080 and x 756
				// give (0.7 - 0.3) * 1.5 = 0.6; clamped to 0..1, it is 0 below 30% and 1 from
				// about 97%.
				float alpha = (float) (Math.abs(changeX )/ screen_width - 0.3) * 1.5f;
				if (alpha < 0) {
					alpha = 0;
				}
				if (alpha > 1) {
					alpha = 1;
				}

				iv_wallpaper_view.setAlpha(alpha);

				// The arrow appears only near the end of the travel: alpha is 0 up to 80% of the
				// width and fully opaque at 90%.
				float mAlphaViewDetail = (float) (Math.abs(changeX)/ screen_width - 0.8) * 10;
				if (mAlphaViewDetail < 0) {
					mAlphaViewDetail = 0;
				}

				if (mAlphaViewDetail > 1) {
					mAlphaViewDetail = 1;
				}
				iv_arrow_container.setAlpha(mAlphaViewDetail);
			} else if (mContext.getDisplayPosition() == 2){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					// The right panel mirrors the left one and measures travel from the right
					// edge.
					root_view.setTranslationX(changeX);
				} else {
					root_view.setTranslationX(changeX - (screen_width - root_view.getWidth() )/2);
				}

				root_view.setTranslationY(0f);
				float alpha = (float) (Math.abs(screen_width - changeX)/ screen_width - 0.3) * 1.5f;
				if (alpha < 0) {
					alpha = 0;
				}
				if (alpha > 1) {
					alpha = 1;
				}

				iv_wallpaper_view.setAlpha(alpha);

				float mAlphaViewDetail = (float) ((Math.abs( (screen_width -changeX)/ screen_width) - 0.8) * 10);
				if (mAlphaViewDetail < 0) {
					mAlphaViewDetail = 0;
				}

				if (mAlphaViewDetail > 1) {
					mAlphaViewDetail = 1;
				}
				iv_arrow_container.setAlpha(mAlphaViewDetail);
			} else {
				// Bottom panel: the offset is finger y minus (screen height minus grid height).
				// Example: screen 2000 and grid 1200 with the finger at 1000 give 200; a finger at
				// 600 gives -200, halved to -100, so pulling past the resting spot meets
				// resistance.
				float changeSubtraction = changeY - screen_height + root_view.getHeight();
				if (changeSubtraction < 0) {
					root_view.setTranslationY(changeSubtraction / 2);
				} else {
					root_view.setTranslationY(changeSubtraction);
				}

				root_view.setTranslationX(0f);

				// Example: screen 2000, grid 1200, finger at 1000 gives (1000 / 1200 - 0.3) * 1.5,
				// about 0.8 wallpaper alpha.
				float alpha = (float) (Math.abs(screen_height - changeY) / (root_view.getHeight()) - 0.3) * 1.5f;
				if (alpha < 0) {
					alpha = 0;
				}
				if (alpha > 1) {
					alpha = 1;
				}
				iv_wallpaper_view.setAlpha(alpha);

				float mAlphaViewDetail = (float) ((Math.abs( (screen_height - changeY) / (root_view.getHeight())) - 0.8) * 10);
				if (mAlphaViewDetail < 0) {
					mAlphaViewDetail = 0;
				}

				if (mAlphaViewDetail > 1) {
					mAlphaViewDetail = 1;
				}
				iv_arrow_container.setAlpha(mAlphaViewDetail);
			}

		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// Bottom panel: a Y velocity of at most an eighth of the screen height per second
			// snaps the panel back open, for example 250 on a 2000-pixel screen; faster downward
			// flings dismiss it. With no tracker, because no MOVE arrived since the last release,
			// the panel is dismissed.
			if (mContext.getDisplayPosition() == 0) {
				if (mVelocityTracker != null && mVelocityTracker.getYVelocity(pointerId) <= screen_height / 8) {
					root_view.animate().translationY(0f).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
					iv_wallpaper_view.animate().alpha(1.0f).start();
					iv_arrow_container.animate().alpha(1.0f).start();
					isShowed = true;
				} else {
					dismissWithAnim();
				}
			} else if (mContext.getDisplayPosition() == 1) {
				// Left panel: a leftward fling faster than an eighth of the width per second
				// dismisses; anything slower, or rightward, snaps the panel open.
				if (mVelocityTracker != null && mVelocityTracker.getXVelocity(pointerId) >= - screen_width / 8) {
					root_view.animate().translationX(0f).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
					iv_wallpaper_view.animate().alpha(1.0f).start();
					iv_arrow_container.animate().alpha(1.0f).start();
					isShowed = true;
				} else {
					dismissWithAnim();
				}
			} else if (mContext.getDisplayPosition() == 2){
				// Right panel: a rightward fling faster than an eighth of the width per second
				// dismisses; anything else snaps the panel open.
				if (mVelocityTracker != null && mVelocityTracker.getXVelocity(pointerId) <= screen_width / 8) {
					root_view.animate().translationX(0f).setInterpolator(new OvershootInterpolator()).setDuration(getResources().getInteger(R.integer.cc_anim_in_duration)).start();
					iv_wallpaper_view.animate().alpha(1.0f).start();
					iv_arrow_container.animate().alpha(1.0f).start();
					isShowed = true;
				} else {
					dismissWithAnim();
				}
			}

			// Dropped so that the next drag creates a new tracker on its first MOVE.
			mVelocityTracker = null;
		}
		return super.onTouchEvent(event);
	}

	private void initVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
	}

	/**
	 * Adds the view in the parked, non-focusable position; updateControlCenterView is the call
	 * that moves it on-screen.
	 */
	public void addControlCenterView(boolean isSetUpFinish) {
		Log.e(TAG, "addWallpaperView");
		mContext.getWindowManager().addView(this, getWindowLayoutParams(false));
	}

	/**
	 * Moves the attached window on-screen with the focusable shown params. A failure, such as the
	 * view not being attached, is only logged.
	 */
	public void updateControlCenterView() {
		Log.d(TAG, "updateControlCenterView");
		isShowed = true;
		try {
			mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(true));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void updateControlCenterViewPos() {
		try {
			mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(false));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Parks the window rather than removing it: it stays attached with the hidden params, and
	 * isShowed is cleared only if the update succeeds.
	 */
	public void removeControlCenterView() {
		try {
			mContext.getWindowManager().updateViewLayout(this, getWindowLayoutParams(false));
			isShowed = false;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Needs external-storage write permission and requests it when missing. In both cases the
	 * panel is parked first, and RecordingFloatingTouchService starts only when the permission is
	 * held.
	 */
	private void screenRecording() {
		if (!AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			dismiss();
		} else {
			dismiss();
			Intent intent = new Intent(mContext, RecordingFloatingTouchService.class);
			mContext.startService(intent);
		}

	}

	/**
	 * Sets the wallpaper view from a bitmap through BlurImage, using the fixed arguments 0.25f and
	 * 15.
	 */
	public void setWallpaper(Bitmap bitmap) {
		BlurImage.blur(mContext, bitmap, 0.25f, 15, iv_wallpaper_view);
	}

	public boolean isShowing() {
		return isShowed;
	}

	/**
	 * Shows "type: On" or "type: Off" in the status line. If a status is already showing, its text
	 * is replaced and anim_status_2 restarts it; otherwise the arrow fades out and anim_status
	 * brings the text in. When either animation ends, the arrow takes the spot back.
	 */
	private void showStatus(String type, boolean on) {
		if (tv_status.getVisibility() == View.VISIBLE) {
			tv_status.startAnimation(anim_status_2);
			tv_status.setText(type + ": " + (on ? "On" : "Off"));
		} else {
			iv_arrow.startAnimation(anim_iv_arrow_out);
			tv_status.setVisibility(View.VISIBLE);
			tv_status.startAnimation(anim_status);
			tv_status.setText(type + ": " + (on ? "On" : "Off"));
		}
	}

	/**
	 * Results of InitDataTask, written in doInBackground and read in onPostExecute; AsyncTask
	 * makes the background writes visible to onPostExecute.
	 */
	private int brightnessLevel, musicLevel, isAirPlane, isLocation, isWifi, isBluetooth, isRotate;
	private boolean isSlient;

	/**
	 * Reads controller state off the main thread and applies it to the views once done; initData
	 * creates a new instance on each call.
	 */
	class InitDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			brightnessLevel = mController.getBrightnessController().getBrightnessLevel();
			// Music volume is rescaled to 0..200 for the compact bar. Example: volume 9 of 15
			// gives 1800 / 15 = 120.
			musicLevel = mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * 200 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC);
			isAirPlane = mController.getAirPlaneModeController().isAirplane() ? 1 : 0;
			isLocation = mController.getLocationController().isLocation();
			isWifi = mController.getWifiController().isWifiEnable();
			isBluetooth = mController.getBlueToothController().isBluetoothEnable();
			// Inverted so the rotate icons show level 1 when the rotate setting is 0, matching the
			// tap handler.
			isRotate = mController.getRotateController().isRotate() == 0 ? 1 : 0 ;
			isSlient = mController.getDisturbModeController().isSlient();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			long startTime = System.currentTimeMillis();
			sb_Brightness.setProgress(brightnessLevel);
			sb_Brightness_expand.setProgress(brightnessLevel);
			sb_Volume.setProgress(musicLevel);
			iv_top_11.setImageLevel(isAirPlane);
			iv_top_12.setImageLevel(isLocation);
			iv_top_13.setImageLevel(isWifi);
			iv_top_14.setImageLevel(isBluetooth);
			iv_center_11.setImageLevel(isRotate);
			iv_rote_circle.setImageLevel(isRotate);

			// Static silent icons are used here; the animated transitions play only when the user
			// toggles the mode.
			if (isSlient) {
				iv_center_12.setImageResource(R.drawable.ic_silent_on);
				center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
			} else {
				iv_center_12.setImageResource(R.drawable.ic_silent);
				center_container_12.setBackgroundResource(R.drawable.control_item_bg);
			}
			Log.d(TAG, "TIME 2x " + String.valueOf(System.currentTimeMillis() - startTime) + "ms");
		}
	}

}
