/*
 * Error handler for the adType 2 ad request in PostListFragment; it only logs the throwable's
 * message at info level, so no ad is inserted.
 */
package com.misaren.explorer.fragment;

import com.misaren.explorer.utils.LogHelper;

import io.reactivex.functions.Consumer;

class ThrowableConsumer implements Consumer<Throwable> {
    final PostListFragment fragment;

    ThrowableConsumer(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        LogHelper.i("error", throwable.getMessage());
    }
}
