package com.misaren.explorer.activity.base;

import android.os.Bundle;

import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.event.UpdateCommentEvent;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A screen showing comments that must follow changes made elsewhere (a reply or a like posted
 * as UpdateCommentEvent): each such comment is handed to updateStatus on the main thread.
 */
public abstract class UpdateStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDisposable(RxBus.register(UpdateCommentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> updateStatus(event.comment),
                        throwable -> LogHelper.e("UpdateStatusActivity", throwable)));
    }

    /** Shows the changed comment. */
    public abstract void updateStatus(Comment comment);
}
