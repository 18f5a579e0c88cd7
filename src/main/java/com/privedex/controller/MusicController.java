package com.privedex.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Listens to the music players' broadcasts and sends them media keys.
 */
public class MusicController {

    private final Context mContext;

    public MusicController(Context context) {
        mContext = context;
    }

    /**
     * The players' track and play-state broadcasts.
     */
    public void registerMusic(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.metachanged");
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.playbackcomplete");
        mContext.registerReceiver(receiver, filter);
    }

    public void unregisterMusicControl(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * A press and release of the key, delivered to the active player.
     */
    public void sendKeyCode(int keyCode) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
