/*
 * Makes the bar a tap target that posts a RefreshPostEvent on RxBus carrying the bound post's type
 * name. The listener is replaced on every bind, so a tap always carries the type name of the row's
 * current post.
 */
package com.misaren.explorer.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.event.RefreshPostEvent;
import com.misaren.explorer.utils.RxBus;

public class LastTimeHolder extends RecyclerHolder<PostsBean> {

    private LinearLayout mLlLastTime;

    public LastTimeHolder(View view) {
        super(view);
        mLlLastTime = view.findViewById(R.id.ll_last_time);
    }

    @Override
    public void onBindView(PostsBean postsBean) {
        mLlLastTime.setOnClickListener(v -> RxBus.post(new RefreshPostEvent(postsBean.getTypeName())));
    }
}
