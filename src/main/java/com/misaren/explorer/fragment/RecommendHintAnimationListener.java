/*
 * Hides the fragment's recommend hint when the slide-up animation started in setRecommendHint
 * ends; the start and repeat callbacks do nothing.
 */
package com.misaren.explorer.fragment;

import android.view.View;
import android.view.animation.Animation;

class RecommendHintAnimationListener implements Animation.AnimationListener {
    final PostListFragment fragment;

    RecommendHintAnimationListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mTvRecommendHint.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
