package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privedex.service.ControlCenterService;

/**
 * The notification's Hide area: takes the bar off and leaves the service running.
 */
public class HideIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ControlCenterService.class).putExtra("is_show_icon", false));
        finish();
    }
}
