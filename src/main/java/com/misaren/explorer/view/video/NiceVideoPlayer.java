/*
 * Plays a video from a URL with android.media.MediaPlayer into a TextureView inside a black inner
 * container, and reports every state change to the attached NiceVideoPlayerController. setUp
 * stores the source, and start() adds a fresh texture view whose surface callback opens the
 * player; the prepared, completion and error listeners then move mState on. Full screen moves the
 * container, video and controls together, into the activity's content view and back, keeping the
 * same SurfaceTexture. release() tears everything down and returns to idle.
 */
package com.misaren.explorer.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A video player view: android.media.MediaPlayer drawing into a TextureView, with a
 * NiceVideoPlayerController on top. Playback starts on start() (the controller calls it).
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * seekTo, getDuration, getCurrentPosition and the controller's tap handler test state >=
     * PLAYING, which covers PLAYING, PAUSED and COMPLETED, so these values must stay above
     * PREPARING and ERROR.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    /**
     * Holds the texture view and the controller, and is the one view moved between this layout and
     * the activity content in full screen.
     */
    private final FrameLayout mContainer;
    private NiceVideoPlayerController mController;
    private VideoTextureView mTextureView;
    /**
     * The first texture handed to the view; it is kept across re-attachment and released only in
     * release().
     */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private Map<String, String> mHeaders;
    private int mState = STATE_IDLE;
    private boolean mFullScreen;
    /**
     * Set by pause() during preparation so that the prepared callback stops at PAUSED instead of
     * starting playback.
     */
    private boolean mPauseWhenPrepared;
    /**
     * Orientation and system UI flags saved by enterFullScreen and restored by exitFullScreen.
     */
    private int mOldOrientation;
    private int mOldSystemUi;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    /**
     * Replaces any earlier controller, links it back to this player and syncs its views with the
     * current state before adding it above the video.
     */
    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) mContainer.removeView(mController);
        mController = controller;
        controller.setNiceVideoPlayer(this);
        controller.onPlayStateChanged(mState);
        mContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void start() {
        // From idle or error, any old player is released, this player is passed to
        // NiceVideoPlayerManager.setCurrentNiceVideoPlayer, and a new texture view goes in at
        // index 0 so it sits under the controller; the MediaPlayer opens once its surface is
        // available.
        if (mState == STATE_IDLE || mState == STATE_ERROR) {
            release();
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
            mTextureView = new VideoTextureView(getContext());
            mTextureView.setSurfaceTextureListener(this);
            mContainer.addView(mTextureView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setState(STATE_PREPARING);
        } else if (mState == STATE_PREPARING) {
            // Cancels a pause requested while preparing.
            mPauseWhenPrepared = false;
        } else if (mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        // The MediaPlayer cannot be paused before it is prepared, so the request is remembered for
        // the prepared callback.
        if (mState == STATE_PREPARING) {
            mPauseWhenPrepared = true;
        } else if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void seekTo(int msec) {
        // The player is prepared only from PLAYING upward (playing, paused, completed).
        if (mMediaPlayer != null && mState >= STATE_PLAYING) mMediaPlayer.seekTo(msec);
    }

    public int getDuration() {
        return mMediaPlayer != null && mState >= STATE_PLAYING ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && mState >= STATE_PLAYING ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** Frees the MediaPlayer and surface and returns to the idle state (cover shown). */
    public void release() {
        // Leaves full screen first so that the container is back in this view before the texture
        // view is removed from it.
        exitFullScreen();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mPauseWhenPrepared = false;
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mState = state;
        if (mController != null) mController.onPlayStateChanged(state);
    }

    private void openMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        // On prepared, playback starts unless pause() was called during preparation.
        mp.setOnPreparedListener(p -> {
            if (mPauseWhenPrepared) {
                mPauseWhenPrepared = false;
                setState(STATE_PAUSED);
            } else {
                p.start();
                setState(STATE_PLAYING);
            }
        });
        mp.setOnCompletionListener(p -> setState(STATE_COMPLETED));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mp.setOnErrorListener((p, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        // Passes the video size to the texture view, which re-measures to keep the aspect ratio.
        mp.setOnVideoSizeChangedListener((p, w, h) -> {
            if (mTextureView != null) mTextureView.setVideoSize(w, h);
        });
        try {
            mp.setDataSource(getContext().getApplicationContext(), Uri.parse(mUrl), mHeaders);
            mp.setSurface(mSurface);
            mp.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // On the first attach, the texture is wrapped in a Surface and the player is opened.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
            mSurface = new Surface(surface);
            openMediaPlayer();
        } else {
            // Re-attached (full screen switch): keep drawing into the original texture.
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // In release() the texture view is removed while the field is still set, so this returns
        // false there and release() frees the texture itself.
        return mSurfaceTexture == null; // the texture is kept for re-attachment, freed in release()
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Moves the video into the activity's content view, in landscape, without system bars. */
    public void enterFullScreen() {
        Activity act = activity();
        if (mFullScreen || act == null) return;
        mOldOrientation = act.getRequestedOrientation();
        // SENSOR_LANDSCAPE allows either landscape direction.
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        View decor = act.getWindow().getDecorView();
        mOldSystemUi = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Moving the container detaches the texture view; on re-attach onSurfaceTextureAvailable
        // sets the kept SurfaceTexture back, so playback continues into it.
        removeView(mContainer);
        ViewGroup content = act.findViewById(android.R.id.content);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullScreen = true;
        if (mController != null) mController.onFullScreenChanged(true);
    }

    /** Puts the video back in this view; false if it was not in full screen. */
    public boolean exitFullScreen() {
        Activity act = activity();
        if (!mFullScreen || act == null) return false;
        act.setRequestedOrientation(mOldOrientation);
        act.getWindow().getDecorView().setSystemUiVisibility(mOldSystemUi);
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullScreen = false;
        if (mController != null) mController.onFullScreenChanged(false);
        return true;
    }

    /** A TextureView that measures itself to fit the video's aspect ratio into the space given. */
    private static class VideoTextureView extends TextureView {
        private int mVideoWidth, mVideoHeight;

        VideoTextureView(Context context) {
            super(context);
        }

        void setVideoSize(int w, int h) {
            if (w > 0 && h > 0 && (w != mVideoWidth || h != mVideoHeight)) {
                mVideoWidth = w;
                mVideoHeight = h;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
            if (mVideoWidth > 0 && mVideoHeight > 0 && w > 0 && h > 0) {
                // Compares aspect ratios by cross-multiplying in long: a relatively wider video
                // keeps the width and shrinks the height, otherwise the height is kept. Example: a
                // 1920x1080 video in 1080x1080 gives 1080x607.
                if ((long) mVideoWidth * h > (long) w * mVideoHeight) {
                    h = (int) ((long) w * mVideoHeight / mVideoWidth);
                } else {
                    w = (int) ((long) h * mVideoWidth / mVideoHeight);
                }
            }
            // Without a video size, or with a given size of 0, the measured sizes are used as they
            // are.
            setMeasuredDimension(w, h);
        }
    }
}
