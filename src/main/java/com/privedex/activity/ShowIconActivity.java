/*
 * Starts the service with "is_show_icon" set to true and closes at once, leaving no screen behind.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privedex.service.ControlCenterService;

/**
 * The notification's Show area: puts the bar back.
 */
public class ShowIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ControlCenterService.class).putExtra("is_show_icon", true));
        finish();
    }
}
