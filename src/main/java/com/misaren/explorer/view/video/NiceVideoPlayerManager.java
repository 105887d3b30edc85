package com.misaren.explorer.view.video;

/** Tracks the one NiceVideoPlayer that is playing, so screens can pause or release it. */
public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) sInstance = new NiceVideoPlayerManager();
        return sInstance;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mPlayer;
    }

    /** Makes player the current one, releasing any other player first. */
    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mPlayer != player) {
            releaseNiceVideoPlayer();
            mPlayer = player;
        }
    }

    /** Stops playback of the current player (it is paused and can be resumed). */
    public void stop() {
        if (mPlayer != null) mPlayer.pause();
    }

    public void releaseNiceVideoPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Back key: leaves full screen if the current player is in it; true when handled. */
    public boolean onBackPressd() {
        return mPlayer != null && mPlayer.exitFullScreen();
    }
}
