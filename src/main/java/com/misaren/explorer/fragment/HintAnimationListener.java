/*
 * Hides the fragment's recommend-hint text when the slide-up animation from setRecommendHint ends;
 * the start and repeat callbacks do nothing.
 */
package com.misaren.explorer.fragment;

import android.view.View;
import android.view.animation.Animation;

class HintAnimationListener implements Animation.AnimationListener {
    final VideoPostFragment fragment;

    HintAnimationListener(VideoPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Without this, the hint would show again at its start position once the animation stops.
        fragment.mTvRecommendHint.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
