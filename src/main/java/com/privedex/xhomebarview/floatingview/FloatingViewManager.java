/*
 * Keeps the bars added to the window manager and shows or hides them together. A 1x1 window that
 * takes no touch or focus is added with the first bar and hears system UI visibility changes. When
 * the fullscreen flag is reported and the display mode is 3, every bar is set GONE, otherwise
 * VISIBLE. Removing all views also removes that window and then tells the listener.
 */
package com.privedex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Puts the bars on the window as overlays and hides them while another app is full screen, when
 * asked to.
 */
public class FloatingViewManager {

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    public static class Options {
        public float shape;
    }

    private final WindowManager mWindowManager;
    private final FloatingViewListener mListener;
    private final ArrayList<FloatingView> mFloatingViews = new ArrayList<>();
    /**
     * Only a view attached to a window receives system UI visibility changes, so this invisible
     * 1x1 view is added beside the bars.
     */
    private final View mFullscreenObserver;
    private int mDisplayMode = DISPLAY_MODE_SHOW_ALWAYS;
    private boolean mIsFullscreen;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mListener = listener;
        mFullscreenObserver = new View(context);
        mFullscreenObserver.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                mIsFullscreen = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                updateVisibility();
            }
        });
    }

    /**
     * Throws when the view is already on the window.
     */
    public void addViewToWindow(FloatingView view, Options options) {
        mWindowManager.addView(view, view.getWindowLayoutParams());
        mFloatingViews.add(view);
        if (mFullscreenObserver.getParent() == null) {
            // The observer takes the window type of the first bar added, so it is allowed as an
            // overlay wherever that bar is.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                    view.getWindowLayoutParams().type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            mWindowManager.addView(mFullscreenObserver, params);
        }
        // Applies the current full-screen state to the view just added as well.
        updateVisibility();
    }

    public void removeAllViewToWindow() {
        for (FloatingView view : mFloatingViews) {
            // removeViewImmediate detaches synchronously, so the views are gone before the
            // listener is called.
            mWindowManager.removeViewImmediate(view);
        }
        mFloatingViews.clear();
        if (mFullscreenObserver.getParent() != null) {
            mWindowManager.removeViewImmediate(mFullscreenObserver);
        }
        mListener.onFinishFloatingView();
    }

    /**
     * 1: always shown; 3: hidden while another app is full screen.
     */
    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
        updateVisibility();
    }

    private void updateVisibility() {
        // Any mode but 3 shows the bars, whatever the full-screen state.
        int visibility = mDisplayMode == DISPLAY_MODE_HIDE_FULLSCREEN && mIsFullscreen ? View.GONE : View.VISIBLE;
        for (FloatingView view : mFloatingViews) {
            view.setVisibility(visibility);
        }
    }
}
