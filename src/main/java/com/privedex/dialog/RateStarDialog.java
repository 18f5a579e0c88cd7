package com.privedex.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The rating dialog that the panel builds on each close until "is_rate" is set; it is never shown.
 */
public class RateStarDialog extends Dialog {

    public RateStarDialog(Context context) {
        super(context);
    }
}
