/*
 * Copies a player's broadcast extras into the TrackItem the service holds, remembers the sending
 * app's package in the preferences, and redraws the panel's music text and play state when the
 * panel exists. The receiver writes into the service's own TrackItem instead of keeping a copy, so
 * the service sees each change at once.
 */
package com.privedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privedex.database.AppPreferencesUtils;
import com.privedex.datamodel.TrackItem;
import com.privedex.service.ControlCenterService;

/**
 * Keeps the service's track up to date from the players' broadcasts and refreshes the panel.
 */
public class MusicControllerReceiver extends BroadcastReceiver {

    private final ControlCenterService mService;

    public MusicControllerReceiver(ControlCenterService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TrackItem trackItem = mService.getTrackItem();
        if (intent.hasExtra("track")) {
            trackItem.setTrackName(intent.getStringExtra("track"));
            trackItem.setTrackArtis(intent.getStringExtra("artist"));
        }
        // Without a "playing" extra the current state is kept, so a broadcast that carries only a
        // track leaves play or pause untouched.
        trackItem.setPlaying(intent.getBooleanExtra("playing", trackItem.isPlaying()));
        String packageName = intent.getStringExtra("package");
        if (packageName != null) {
            trackItem.setTrackPackage(packageName);
            AppPreferencesUtils.getInstance(context).setString("music_app_package", packageName);
        }
        if (mService.getControlCenterView() != null) {
            mService.getControlCenterView().updateMusicText();
            mService.getControlCenterView().updatePlayingState();
        }
    }
}
