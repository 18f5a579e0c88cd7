/*
 * Callbacks for taps and double taps on a FloatingView.
 */
package com.privedex.datamodel;

import com.privedex.xhomebarview.floatingview.FloatingView;

public interface GestureListener {

    void onViewDoubleClick(FloatingView view);

    void onViewClick(FloatingView view);
}
