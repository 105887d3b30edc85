/*
 * Builds in code the overlay drawn over a NiceVideoPlayer and drives it from the player's
 * callbacks. Buttons call start, pause, seekTo and the full-screen methods on the player linked by
 * setNiceVideoPlayer. onPlayStateChanged sets every view's visibility for the new state, and
 * starts or stops a loop that refreshes the seek bar and time every 500 ms while playing.
 */
package com.misaren.explorer.view.video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.utils.app.GlideUtils;

import java.util.Locale;

/**
 * The controls over a NiceVideoPlayer, built in code: cover image with the video length and a play
 * button before playback; a bottom bar (play/pause, time, seek bar, full screen) while playing;
 * a spinner while preparing; a retry text after an error. A tap toggles the bottom bar.
 */
public class NiceVideoPlayerController extends FrameLayout {
    private final ImageView mCover;
    private final TextView mTitle;
    private final TextView mLength;
    private final ImageView mCenterStart;
    private final ProgressBar mLoading;
    private final TextView mError;
    private final LinearLayout mBottom;
    private final ImageView mPlayPause;
    private final TextView mTime;
    private final SeekBar mSeek;
    private final TextView mFull;
    private NiceVideoPlayer mPlayer;

    /**
     * Stops itself once the player is no longer playing, and onPlayStateChanged restarts it on
     * entering PLAYING. The max is at least 1 so that a zero duration still gives the bar a range.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mPlayer.isPlaying()) return;
            int pos = mPlayer.getCurrentPosition(), dur = mPlayer.getDuration();
            mSeek.setMax(Math.max(dur, 1));
            mSeek.setProgress(pos);
            mTime.setText(format(pos) + "/" + format(dur));
            postDelayed(this, 500);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * d);

        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitle = text(context, 16);
        mTitle.setPadding(pad, pad, pad, pad);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mLength = text(context, 12);
        mLength.setPadding(pad, pad, pad, pad);
        addView(mLength, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        mCenterStart = new ImageView(context);
        mCenterStart.setImageResource(android.R.drawable.ic_media_play);
        // The centre button calls start(), which rebuilds the player from IDLE and plays again
        // from COMPLETED.
        mCenterStart.setOnClickListener(v -> { if (mPlayer != null) mPlayer.start(); });
        addView(mCenterStart, new LayoutParams((int) (56 * d), (int) (56 * d), Gravity.CENTER));

        mLoading = new ProgressBar(context);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mError = text(context, 14);
        mError.setText("视频加载失败，点击重试");
        // From ERROR, start() releases the failed player and prepares it again.
        mError.setOnClickListener(v -> { if (mPlayer != null) mPlayer.start(); });
        addView(mError, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mBottom = new LinearLayout(context);
        mBottom.setGravity(Gravity.CENTER_VERTICAL);
        mBottom.setBackgroundColor(0x66000000);
        mPlayPause = new ImageView(context);
        // Chooses by state: pause while playing, otherwise start, which resumes from PAUSED or
        // COMPLETED.
        mPlayPause.setOnClickListener(v -> {
            if (mPlayer == null) return;
            if (mPlayer.isPlaying()) mPlayer.pause();
            else mPlayer.start();
        });
        mBottom.addView(mPlayPause, new LinearLayout.LayoutParams((int) (36 * d), (int) (36 * d)));
        mTime = text(context, 12);
        mBottom.addView(mTime);
        mSeek = new SeekBar(context);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the drag ends; the bar value is in milliseconds because its max is
            // the duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) mPlayer.seekTo(seekBar.getProgress());
            }
        });
        // A width of 0 with weight 1 lets the seek bar take the space left beside the button, the
        // time and the full-screen text.
        mBottom.addView(mSeek, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mFull = text(context, 13);
        mFull.setPadding(pad, pad, pad, pad);
        mFull.setOnClickListener(v -> {
            if (mPlayer == null) return;
            if (mPlayer.isFullScreen()) mPlayer.exitFullScreen();
            else mPlayer.enterFullScreen();
        });
        mBottom.addView(mFull);
        // Sets the initial full-screen label.
        onFullScreenChanged(false);
        addView(mBottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The bar is toggled only in the playing, paused or completed states, so it stays hidden
        // while idle, preparing or failed.
        setOnClickListener(v -> {
            if (mPlayer != null && mPlayer.getState() >= NiceVideoPlayer.STATE_PLAYING) {
                mBottom.setVisibility(mBottom.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        onPlayStateChanged(NiceVideoPlayer.STATE_IDLE);
    }

    private static TextView text(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        return tv;
    }

    private static String format(int ms) {
        // Minutes are not wrapped into hours: 3,725,000 ms gives 62:05.
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Shows the post's video length on the cover. */
    public void setData(PostsBean bean) {
        // The length text comes from the post as given, not from the player.
        mLength.setText(bean.getVideo_duration());
    }

    public void setImage(String url) {
        GlideUtils.loadImageViewDef(getContext(), url, mCover);
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mPlayer = player;
    }

    void onFullScreenChanged(boolean fullScreen) {
        mFull.setText(fullScreen ? "退出全屏" : "全屏");
    }

    void onPlayStateChanged(int state) {
        boolean idle = state == NiceVideoPlayer.STATE_IDLE;
        // The cover shows until playback starts (idle and preparing), the length only when idle,
        // and the title hides only while playing.
        mCover.setVisibility(idle || state == NiceVideoPlayer.STATE_PREPARING ? VISIBLE : GONE);
        mLength.setVisibility(idle ? VISIBLE : GONE);
        mTitle.setVisibility(state == NiceVideoPlayer.STATE_PLAYING ? GONE : VISIBLE);
        // The centre play button appears when idle or completed, so a finished video can be
        // replayed.
        mCenterStart.setVisibility(idle || state == NiceVideoPlayer.STATE_COMPLETED ? VISIBLE : GONE);
        mLoading.setVisibility(state == NiceVideoPlayer.STATE_PREPARING ? VISIBLE : GONE);
        mError.setVisibility(state == NiceVideoPlayer.STATE_ERROR ? VISIBLE : GONE);
        // The bottom bar is shown on entering playing or paused, and a tap can then hide it.
        mBottom.setVisibility(state == NiceVideoPlayer.STATE_PLAYING || state == NiceVideoPlayer.STATE_PAUSED ? VISIBLE : GONE);
        mPlayPause.setImageResource(state == NiceVideoPlayer.STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Removing first keeps only one progress loop pending, however many state changes arrive.
        removeCallbacks(mProgressUpdater);
        if (state == NiceVideoPlayer.STATE_PLAYING) post(mProgressUpdater);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The runnable returns at once when not playing, so posting it here does nothing in other
        // states.
        post(mProgressUpdater); // resumes updates after a full-screen switch re-attaches the controls
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop while detached, including during a full-screen move.
        removeCallbacks(mProgressUpdater);
    }
}
