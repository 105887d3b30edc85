/*
 * Binds a post row that shows a title, a source line, a formatted create time and three images
 * side by side. A tap first reports through UMengUtils.article, then passes the adapter position
 * to the OnPostListener, then stops the NiceVideoPlayerManager player.
 */
package com.misaren.explorer.holder;

import android.content.Context;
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
import com.misaren.explorer.view.video.NiceVideoPlayerManager;

public class PostGalleryHolder extends RecyclerHolder<PostsBean> {

    private TextView mTvTitle;
    private ImageView mIvLeft;
    private ImageView mIvCenter;
    private ImageView mIvRight;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostGalleryHolder(View view, final OnPostListener listener) {
        super(view);
        mTvTitle = view.findViewById(R.id.title);

        mIvLeft = view.findViewById(R.id.iv_image_left);
        mIvCenter = view.findViewById(R.id.iv_image_center);
        mIvRight = view.findViewById(R.id.iv_image_right);

        mTvTime = view.findViewById(R.id.tv_time);
        tvAuthor = view.findViewById(R.id.tv_author);
        // With a null listener a tap does nothing, not even the report or the player stop.
        // getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1) while
        // the row is being removed.
        view.setOnClickListener(v -> {
            if (listener != null) {
                UMengUtils.article(MainApp.getInstance());
                listener.onPostClick(getAdapterPosition());
                NiceVideoPlayerManager.instance().stop();
            }
        });

    }

    @Override
    public void onBindView(PostsBean postsBean) {
        // source_video is a format string that receives the media name.
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video, postsBean.getMedia_name()));
        mTvTitle.setText(postsBean.getTitle());
        mTvTime.setText(TimeUtils.fromToday(postsBean.getCreate_time()));
        Context context = itemView.getContext();
        // Expects at least three image URLs; get(0) to get(2) throw IndexOutOfBoundsException on a
        // shorter list.
        GlideUtils.loadImageView(context, postsBean.getImages().get(0), mIvLeft);
        GlideUtils.loadImageView(context, postsBean.getImages().get(1), mIvCenter);
        GlideUtils.loadImageView(context, postsBean.getImages().get(2), mIvRight);
    }


}
