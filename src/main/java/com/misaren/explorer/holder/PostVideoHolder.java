/*
 * Binds a video post row: cover image, round author avatar, title, duration, source line and a
 * comment-count badge. Taps on the root, the author area or the comment area open
 * WebViewCommentActivity for the post. Taps on the avatar or author name open FollowUserActivity
 * after a login check, and the share icon opens a share dialog. All listeners are set on every
 * bind, so each one captures the current bean.
 */
package com.misaren.explorer.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.post.FollowUserActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.Utils;

public class PostVideoHolder extends RecyclerHolder<PostsBean> {

    private LinearLayout mLlRootView;
    private TextView mTitle;
    private ImageView mIvMediaAvatar;
    private TextView mTvTime;
    private RelativeLayout mRlAuthor;
    private ImageView mIvAuthorText;
    private TextView mTvAuthorText;
    private LinearLayout mActionCommentLayout;
    private TextView mTvUnreadCount;
    private ImageView mIvShareVideo;

    public PostVideoHolder(View view) {
        super(view);
        mLlRootView = view.findViewById(R.id.ll_root_view);
        mTitle = view.findViewById(R.id.title);
        mIvMediaAvatar = view.findViewById(R.id.iv_media_avatar);
        mTvTime = view.findViewById(R.id.tv_time);
        mRlAuthor = view.findViewById(R.id.rl_author);
        mIvAuthorText = view.findViewById(R.id.iv_author_text);
        mTvAuthorText = view.findViewById(R.id.tv_author_text);
        mActionCommentLayout = view.findViewById(R.id.action_commont_layout);
        mTvUnreadCount = view.findViewById(R.id.tv_unread_count);
        mIvShareVideo = view.findViewById(R.id.iv_share_video);
    }

    @Override
    public void onBindView(PostsBean bean) {
        // mIvAuthorText gets the media avatar cropped to a circle, while mIvMediaAvatar gets the
        // cover, which is the first post image.
        GlideUtils.cropCircleLoadImageView(itemView.getContext(), bean.getMedia_avatar(), mIvAuthorText);
        GlideUtils.loadImageViewDef(itemView.getContext(), bean.getImages().get(0), mIvMediaAvatar);
        mTitle.setText(bean.getTitle());
        // The duration string is shown as given, without formatting.
        mTvTime.setText(bean.getVideo_duration());
        mTvAuthorText.setText(itemView.getContext().getString(R.string.source_video, bean.getMedia_name()));
        // Zero or less hides the badge, 1 to 99998 show the number, and 99999 or more show 99999+.
        // For example, 42 shows 42 and 150000 shows 99999+.
        int comment_count = bean.getComment_count();
        if (comment_count > 0) {
            mTvUnreadCount.setVisibility(View.VISIBLE);
            if (comment_count >= 99999) {
                mTvUnreadCount.setText(String.valueOf(99999) + "+");
            } else {
                mTvUnreadCount.setText(String.valueOf(comment_count));
            }
        } else {
            mTvUnreadCount.setVisibility(View.GONE);
        }
        // An empty image list falls back to a fixed default image URL. The root and author-area
        // taps below pass exactly the same arguments, so all three open the same page.
        mActionCommentLayout.setOnClickListener(v -> {

            WebViewCommentActivity.start(itemView.getContext(), bean.getUrl(), bean.getImages().size()!=0?bean.getImages().get(0): "http://download.example/img/share.png", bean.getAbstractX(), bean.getId(), true, true,bean);
        });
        mIvAuthorText.setOnClickListener(v ->{
            // When loginIfNeed returns true the follow page is not opened; otherwise it receives
            // the media id, avatar and name.
            if(Utils.loginIfNeed(itemView.getContext()))return;
            FollowUserActivity.start(itemView.getContext(),bean.getMedia_id(),bean.getMedia_avatar(),bean.getMedia_name());
        } );
        mTvAuthorText.setOnClickListener(v -> {
            if(Utils.loginIfNeed(itemView.getContext()))return;
            FollowUserActivity.start(itemView.getContext(),bean.getMedia_id(),bean.getMedia_avatar(),bean.getMedia_name());
        });
        mLlRootView.setOnClickListener(v -> WebViewCommentActivity.start(itemView.getContext(), bean.getUrl(), bean.getImages().size()!=0?bean.getImages().get(0):"http://download.example/img/share.png", bean.getAbstractX(), bean.getId(), true, true,bean));
        mRlAuthor.setOnClickListener(v ->  WebViewCommentActivity.start(itemView.getContext(), bean.getUrl(), bean.getImages().size()!=0?bean.getImages().get(0):"http://download.example/img/share.png", bean.getAbstractX(), bean.getId(), true, true,bean));
        // The context is cast to Activity, so the row must be inflated with an Activity context.
        // This call takes get(0) directly, so it needs a non-empty image list.
        mIvShareVideo.setOnClickListener(v -> DialogUtils.INSTANCE.shareUDialog((Activity)itemView.getContext(),bean.getTitle(),bean.getUrl(),bean.getImages().get(0),bean.getAbstractX(),bean.getId(),false));
    }
}
