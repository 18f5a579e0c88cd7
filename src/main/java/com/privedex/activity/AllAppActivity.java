/*
 * Shows a list of every launcher activity's label and saves the tapped one as the app of the
 * favourite at the "index_click" extra.
 */
package com.privedex.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privedex.SmartApplication;
import com.privedex.service.ControlCenterService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps; the one picked becomes the app of the favourite at "index_click".
 */
public class AllAppActivity extends ListActivity {

    private List<ResolveInfo> mApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("all_app_title"));
        PackageManager packageManager = getPackageManager();
        // Only activities that handle MAIN with the LAUNCHER category are listed.
        mApps = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // The labels are added in the same order as mApps, so a row's position indexes straight
        // into mApps.
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : mApps) {
            labels.add(app.loadLabel(packageManager));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ResolveInfo app = mApps.get(position);
        ((SmartApplication) getApplication()).saveActionFavor(getIntent().getIntExtra("index_click", 0),
                app.activityInfo.packageName, app.activityInfo.name);
        // Asks the service, through the update-data action, to pick up the saved change before
        // this screen closes.
        startService(new Intent(this, ControlCenterService.class).setAction("com.cc.foregroundservice.action.updatedata"));
        finish();
    }
}
