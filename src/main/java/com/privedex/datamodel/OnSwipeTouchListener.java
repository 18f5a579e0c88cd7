package com.privedex.datamodel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sees each touch first and reports its start. It never consumes an event, so the view's own
 * gestures still get all of them.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    public OnSwipeTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        }
        return false;
    }

    public void onTouchDown() {
    }
}
