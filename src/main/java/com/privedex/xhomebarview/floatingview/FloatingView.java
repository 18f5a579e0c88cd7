/*
 * A frame shown as its own overlay window on the bottom, left or right screen edge. updateDisplay
 * turns the size, margin, opacity and edge settings into the window layout params that
 * FloatingViewManager adds the view with. onTouchEvent records where a press began and reports,
 * once per gesture, the first move from the edge toward the screen. A GestureDetector fed every
 * event reports taps, double taps and long presses. A tap is dropped once the gesture was accepted
 * as a move or marked long-pressed.
 */
package com.privedex.xhomebarview.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privedex.datamodel.GestureListener;
import com.privedex.util.Utils;

/**
 * The bar on a screen edge, in a window of its own. It reports a tap, a double tap, a long press,
 * and a drag from its edge into the screen.
 */
public class FloatingView extends FrameLayout {

    public interface OnLongPressListener {
        void onLongPress(FloatingView view);
    }

    public interface OnMoveAcceptedListener {
        void onMoveAccepted(MotionEvent event);
    }

    /**
     * One params object is kept for the view's whole life; updateDisplay edits it in place.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final GestureDetector mGestureDetector;
    private final int mMoveThreshold;
    private GestureListener mGestureListener;
    private OnLongPressListener mOnLongPressListener;
    private OnMoveAcceptedListener mOnMoveAcceptedListener;
    private boolean mIsLongPressed;
    private boolean mMoveAccepted;
    private float mDownRawX;
    private float mDownRawY;
    private int mPosition;

    public FloatingView(Context context) {
        super(context);
        mMoveThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
        // From Android O apps may not use TYPE_PHONE and need TYPE_APPLICATION_OVERLAY.
        // FLAG_LAYOUT_NO_LIMITS lets the window reach the screen edge.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.format = PixelFormat.TRANSLUCENT;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mGestureListener != null && !mIsLongPressed && !mMoveAccepted) {
                    mGestureListener.onViewClick(FloatingView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onViewDoubleClick(FloatingView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press is not reported once the gesture was accepted as a drag into the
                // screen.
                if (mOnLongPressListener != null && !mMoveAccepted) {
                    mOnLongPressListener.onLongPress(FloatingView.this);
                }
            }
        });
        // Defaults until the owner applies its settings. The view has no parent yet, so only the
        // params change.
        updateDisplay(50, 25, 5, 50, 0);
    }

    /**
     * This overloads View's setOnClickListener rather than replacing it: taps go to the
     * GestureListener's onViewClick and double taps to onViewDoubleClick.
     */
    public void setOnClickListener(GestureListener listener) {
        mGestureListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mOnLongPressListener = listener;
    }

    public void setOnMoveAcceptedListener(OnMoveAcceptedListener listener) {
        mOnMoveAcceptedListener = listener;
    }

    public void setIsLongPressed(boolean isLongPressed) {
        mIsLongPressed = isLongPressed;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    /**
     * width: the bar's length in percent of its edge; height: its thickness in dp; margin: its
     * distance from the edge in dp; opacity: in percent; position: 0 bottom, 1 left, 2 right.
     */
    public void updateDisplay(int width, int height, int margin, int opacity, int position) {
        mPosition = position;
        // Any position other than 1 or 2 is treated as bottom. The length follows the edge the bar
        // lies on: a bottom bar at 50 percent of a 1080 px wide screen is 540 px long, while a
        // side bar takes its percent of the height.
        boolean bottom = position != 1 && position != 2;
        int edge = bottom ? getResources().getDisplayMetrics().widthPixels : getResources().getDisplayMetrics().heightPixels;
        int length = edge * width / 100;
        int thickness = Utils.dp2px(getContext(), height);
        mParams.width = bottom ? length : thickness;
        mParams.height = bottom ? thickness : length;
        mParams.gravity = bottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : (position == 1 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
        // The margin moves a side bar away from its side through x, and a bottom bar up through y.
        mParams.x = bottom ? 0 : Utils.dp2px(getContext(), margin);
        mParams.y = bottom ? Utils.dp2px(getContext(), margin) : 0;
        mParams.alpha = opacity / 100f;
        // Only an attached view has a window to update; before the view is added, addView picks up
        // the new params.
        if (getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, mParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsLongPressed = false;
            mMoveAccepted = false;
            mDownRawX = event.getRawX();
            mDownRawY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mMoveAccepted && isMoveIntoScreen(event)) {
            mMoveAccepted = true;
            if (mOnMoveAcceptedListener != null) {
                mOnMoveAcceptedListener.onMoveAccepted(event);
            }
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Up from the bottom bar, right from the left one, left from the right one.
     */
    private boolean isMoveIntoScreen(MotionEvent event) {
        // Compares raw screen coordinates with the press position against the touch slop. A left
        // bar pressed at x 2 accepts a move to x 60, 58 px past the start, while a move straight
        // up is ignored.
        switch (mPosition) {
            case 1:
                return event.getRawX() - mDownRawX > mMoveThreshold;
            case 2:
                return mDownRawX - event.getRawX() > mMoveThreshold;
            default:
                return mDownRawY - event.getRawY() > mMoveThreshold;
        }
    }
}
