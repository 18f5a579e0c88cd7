package com.privedex.xhomebarview.floatingview;

public interface FloatingViewListener {

    /**
     * Called once the manager has removed its views from the window.
     */
    void onFinishFloatingView();
}
