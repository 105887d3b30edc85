/*
 * Binds a recommended video row: cover image, title, duration, source line, formatted create time
 * and a comment count with a suffix. A tap on the row opens WebViewCommentActivity and the share
 * icon opens a share dialog, and both use the same image chosen once per bind. A null bean changes
 * nothing, so the row keeps its previous content and listeners.
 */
package com.misaren.explorer.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.GlideUtils;

public class PostVideoRecommendHolder extends RecyclerHolder<PostsBean> {

    private TextView mTvViewDiver;
    private LinearLayout mLlRootView;
    private ImageView mIvMediaAvatar;
    private TextView mTvTime;
    private TextView mTvAuthor;
    private TextView mTvCateTime;
    private TextView mTvCommentSize;
    private ImageView mIvShare;

    public PostVideoRecommendHolder(View view) {
        super(view);
        // In onBindView this view shows the post title.
        mTvViewDiver = view.findViewById(R.id.tv_view_diver);
        mLlRootView = view.findViewById(R.id.ll_root_view);
        mIvMediaAvatar = view.findViewById(R.id.iv_media_avatar);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvAuthor = view.findViewById(R.id.tv_author);
        mTvCateTime = view.findViewById(R.id.tv_cate_time);
        mTvCommentSize = view.findViewById(R.id.tv_comment_size);
        mIvShare = view.findViewById(R.id.iv_share);
    }

    @Override
    public void onBindView(final PostsBean bean) {
        if(bean!=null){

            // Without an image URL the default image is shown, shared and handed to the page.
            String image = bean.getImages().size()!=0?bean.getImages().get(0):"http://download.example/img/share.png";
            GlideUtils.loadImageViewDef(itemView.getContext(),image,mIvMediaAvatar);
            mTvViewDiver.setText(bean.getTitle());
            mTvCateTime.setText(TimeUtils.fromToday(bean.getCreate_time()));
            mTvTime.setText(bean.getVideo_duration());
            mTvAuthor.setText(itemView.getContext().getString(R.string.source_video,bean.getMedia_name()));

            // Uses the same thresholds as the video row, with the 评 suffix added: 42 shows 42评 and
            // 120000 shows 99999+评. Zero or less hides the view.
            int comment_count = bean.getComment_count();
            if (comment_count > 0) {
                mTvCommentSize.setVisibility(View.VISIBLE);

                if (comment_count >= 99999) {
                    mTvCommentSize.setText(String.valueOf(99999) + "+" + "评");
                } else {
                    mTvCommentSize.setText(String.valueOf(comment_count) + "评");
                }
            } else {
                mTvCommentSize.setVisibility(View.GONE);
            }
            // The context is cast to Activity, so a non-Activity context makes the share tap throw
            // ClassCastException.
            mIvShare.setOnClickListener(v -> DialogUtils.INSTANCE.shareUDialog((Activity) itemView.getContext(),bean.getTitle(),bean.getUrl(),image,bean.getAbstractX(),bean.getId(),false));
            // Both listeners capture the image picked above, so the page receives the same
            // fallback image that the row shows.
            mLlRootView.setOnClickListener(v -> WebViewCommentActivity.start(itemView.getContext(), bean.getUrl(), image, bean.getAbstractX(), bean.getId(), true, true,bean));
        }

    }
}
