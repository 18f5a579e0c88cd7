package com.privedex.controller;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {

    private final AudioManager mAudioManager;

    VolumeController(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getCurSound(int stream) {
        return mAudioManager.getStreamVolume(stream);
    }

    public int getMaxSound(int stream) {
        return mAudioManager.getStreamMaxVolume(stream);
    }

    /**
     * level is on the expanded bars' scale, 0 to 100.
     */
    public void setVolume(int stream, int level) {
        setScaled(stream, level, 100);
    }

    /**
     * level is on the compact volume bar's scale, 0 to 200.
     */
    public void setVolumeMusic(int level) {
        setScaled(AudioManager.STREAM_MUSIC, level, 200);
    }

    public boolean isMusicPlaying() {
        return mAudioManager.isMusicActive();
    }

    /**
     * Rounds to the nearest step, so a level the panel scaled down from a stream comes back to
     * that same stream level.
     */
    private void setScaled(int stream, int level, int scale) {
        mAudioManager.setStreamVolume(stream, Math.round((float) level * getMaxSound(stream) / scale), 0);
    }
}
