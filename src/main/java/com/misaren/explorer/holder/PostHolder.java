/*
 * Binds a text-only post row: source line, title, abstract and formatted create time. A tap passes
 * the current adapter position to the OnPostListener.
 */
package com.misaren.explorer.holder;

import android.view.View;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.utils.TimeUtils;

public class PostHolder extends RecyclerHolder<PostsBean> {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostHolder(View view, final OnPostListener listener) {
        super(view);
        mTvTitle = view.findViewById(R.id.title);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvTime = view.findViewById(R.id.tv_time);
        tvAuthor = view.findViewById(R.id.tv_author);

        // A null listener makes the tap do nothing. This holder makes no UMengUtils.article report
        // and does not stop the video player.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPostClick(getAdapterPosition());
            }
        });

    }

    @Override
    public void onBindView(PostsBean postsBean) {
        // The source line is the source_video format string filled with the media name.
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video,postsBean.getMedia_name()));
        mTvTitle.setText(postsBean.getTitle());
        mTvContent.setText(postsBean.getAbstractX());
        mTvTime.setText(TimeUtils.fromToday(postsBean.getCreate_time()));
    }


}
