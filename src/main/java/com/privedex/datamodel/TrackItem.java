/*
 * Mutable holder for the track name, artist, player package and play state; the strings stay null
 * and playing stays false until set.
 */
package com.privedex.datamodel;

/**
 * The music shown in the panel, as the player last reported it.
 */
public class TrackItem {

    private String trackName;
    private String trackArtis;
    private String trackPackage;
    /**
     * Defaults to false, so the panel shows nothing playing until a player reports otherwise.
     */
    private boolean playing;

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackArtis() {
        return trackArtis;
    }

    public void setTrackArtis(String trackArtis) {
        this.trackArtis = trackArtis;
    }

    public String getTrackPackage() {
        return trackPackage;
    }

    public void setTrackPackage(String trackPackage) {
        this.trackPackage = trackPackage;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
