/*
 * Binds a post row with one image, a title, a source line and a formatted create time. A tap is
 * reported through UMengUtils.article and then passed to the OnPostListener with the adapter
 * position.
 */
package com.misaren.explorer.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.UMengUtils;

public class PostImageHolder extends RecyclerHolder<PostsBean> {
    private TextView mTvTitle;
    private ImageView mIvImage;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostImageHolder(View view, final OnPostListener listener) {
        super(view);
        mTvTitle = view.findViewById(R.id.title);
        mIvImage = view.findViewById(R.id.iv_image);
        mTvTime = view.findViewById(R.id.tv_time);
        tvAuthor = view.findViewById(R.id.tv_author);
        // The report runs before the null check, so it happens even without a listener.
        // PostGalleryHolder reports only when a listener exists.
        view.setOnClickListener(v -> {
            UMengUtils.article(MainApp.getInstance());
            if (listener != null) {
                listener.onPostClick(getAdapterPosition());
            }
        });

    }

    @Override
    public void onBindView(PostsBean postsBean) {
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video,postsBean.getMedia_name()));
        mTvTitle.setText(postsBean.getTitle());
        mTvTime.setText(TimeUtils.fromToday(postsBean.getCreate_time()));
        // Only the first image is loaded, and an empty image list makes get(0) throw.
        GlideUtils.loadImageView(itemView.getContext(), postsBean.getImages().get(0), mIvImage);
    }
}
