/*
 * Starts the home screen, as the Home key would.
 */
package com.privedex.controller;

import android.content.Context;
import android.content.Intent;

public class HomePressController {

    private final Context mContext;

    HomePressController(Context context) {
        mContext = context;
    }

    public void handleHomePress() {
        Controller.startActivity(mContext, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }
}
