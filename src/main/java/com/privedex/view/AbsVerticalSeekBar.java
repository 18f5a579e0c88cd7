/*
 * Draws a vertical bar filled from the bottom in proportion to its progress and turns vertical
 * drags into progress changes. Subclasses receive progress changes and touch start and stop
 * through three package-private hooks; setProgress clamps and redraws before it calls the progress
 * hook. A press that stays within the touch slop until the long-press timeout calls the long-press
 * listener, while moving past the slop cancels it and starts the drag.
 */
package com.privedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical bar filled from the bottom up to its progress, 0 to android:max. A drag sets the
 * progress from the touch height; a press held still calls the long-press listener once.
 */
public abstract class AbsVerticalSeekBar extends View {

    public interface OnLongPressListener {
        void onLongPress(AbsVerticalSeekBar seekBar);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTouchSlop;
    private int mMax;
    private int mProgress;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private OnLongPressListener mOnLongPressListener;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (mOnLongPressListener != null) {
                mOnLongPressListener.onLongPress(AbsVerticalSeekBar.this);
            }
        }
    };

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // max is read from the android namespace attribute as written in the layout, and is 100
        // when absent.
        mMax = attrs == null ? 100 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrackPaint.setColor(0x99424242);
        mProgressPaint.setColor(0xFFFFFFFF);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        mOnLongPressListener = listener;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps to 0..max, so a drag above the top or below the bottom pins the bar at full or empty.
     * The hook runs even when the value is unchanged.
     */
    private void setProgress(int progress, boolean fromUser) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
        onProgressRefresh(mProgress, fromUser);
    }

    abstract void onProgressRefresh(int progress, boolean fromUser);

    abstract void onStartTrackingTouch();

    abstract void onStopTrackingTouch();

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 4f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // The filled part is the same rounded rect with its top lowered: at height 200, max 100
        // and progress 25, the top is 200 - 50 = 150.
        mRect.top = getHeight() - (float) getHeight() * mProgress / mMax;
        canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                // The long press is a delayed runnable. It runs only if neither a drag nor the
                // finger's lift removes it first.
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                onStartTrackingTouch();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Progress does not follow the finger until it moves past the touch slop, so a tap
                // never changes the value.
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    removeCallbacks(mLongPress);
                }
                if (mDragging && getHeight() > 0) {
                    // The finger's height above the bottom maps to progress: height 200, max 100
                    // and y 50 give round(100 * 150 / 200) = 75.
                    setProgress(Math.round(mMax * (getHeight() - event.getY()) / getHeight()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                onStopTrackingTouch();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
