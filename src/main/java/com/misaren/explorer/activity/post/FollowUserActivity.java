/*
 * Shows an author's page: a header with a blurred background and a round avatar, the name, a
 * follow button, and the author's posts in a paged list whose row layout depends on each post's
 * media. It opens either with a Follows object or with a separate id, avatar and name; when a
 * Follows is present, its values replace the separate ones. onCreate finds the views, fills the
 * header, asks for the follow status, then sets up the adapter, refresh and retry. getData fetches
 * posts for mId at mPage. A successful follow or unfollow posts an UpdateCollectionEvent and asks
 * for the status again, which sets the button's next click action.
 */
package com.misaren.explorer.activity.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.stateview.StateView;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.collection.Follows;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.holder.PostGalleryHolder;
import com.misaren.explorer.holder.PostHolder;
import com.misaren.explorer.holder.PostImageHolder;
import com.misaren.explorer.holder.PostVideoRecommendHolder;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.view.SimpleDividerDecoration;
import com.misaren.explorer.view.video.NiceVideoPlayerManager;

public class FollowUserActivity extends BaseActivity {

    /**
     * Extra keys. EXTRA_MID carries a Follows parcelable, and the other three carry the values of
     * the id, avatar and name overload of start.
     */
    private static String EXTRA_ID = "extra_id";
    private static String EXTRA_AVATAR = "extra_avatar";
    private static String EXTRA_NAME = "extra_name";
    private static String EXTRA_MID = "extra_msg";

    private RecyclerView mRecyclerView;
    private ImageView ivBg;
    private ImageView ivAuthor;
    private TextView tvAuthor;
    private Button btnCollection;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int mId;
    private String mAvatar;
    private String mName;
    private StateView mStateView;
    private WrapperAdapter<PostsBean> mWrapperAdapter;
    private int mPage;
    private Follows bean;

    /**
     * Sends only the Follows; onCreate derives the id, avatar and name from getMedia_id and
     * getMedia.
     */
    public static void start(Context context, Follows bean) {
        Intent starter = new Intent(context, FollowUserActivity.class);
        starter.putExtra(EXTRA_MID,bean);
        context.startActivity(starter);
    }


    public static void start(Context context, int id, String avatar, String name) {
        Intent starter = new Intent(context, FollowUserActivity.class);
        starter.putExtra(EXTRA_ID,id);
        starter.putExtra(EXTRA_AVATAR,avatar);
        starter.putExtra(EXTRA_NAME,name);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_user);

        // -1 is the fallback when started with a Follows, and the block below then replaces it.
        mId = getIntent().getIntExtra(EXTRA_ID,-1);
        mAvatar = getIntent().getStringExtra(EXTRA_AVATAR);
        mName = getIntent().getStringExtra(EXTRA_NAME);

        bean = getIntent().getParcelableExtra(EXTRA_MID);

        if (bean != null) {
            mId = bean.getMedia_id();
            mAvatar = bean.getMedia().getAvatar();
            mName = bean.getMedia().getName();
        }

        mStateView = StateView.inject(this, true);
        mStateView.showLoading();

        setToolbar("作者主页");
        // initView must run first: setView, getFollowStatus and initData all use the views it
        // finds.
        initView();
        setView();
        getFollowStatus();
        initData();
    }

    /**
     * Passed to the adapter for its rows. Delete requests are ignored. A click opens the post in
     * WebViewCommentActivity with its first image URL, or an empty string when it has no images.
     */
    private OnPostListener mOnPostListener = new OnPostListener() {

        @Override
        public void onDeleteItem(int position) {

        }

        @Override
        public void onPostClick(int position) {
            PostsBean item = mWrapperAdapter.getItem(position);
            if (item == null) {
                return;
            }
            WebViewCommentActivity.start(FollowUserActivity.this, item.getUrl(), item.getImages().size() == 0 ? "" : item.getImages().get(0), item.getAbstractX(),item.getId(),true);
        }
    };

    private void setView() {
        setToolbar(mName);
        GlideUtils.blurTransImageView(this, mAvatar, ivBg);
        GlideUtils.cropCircleLoadImageView(this, mAvatar, ivAuthor);
        tvAuthor.setText(mName);
    }

    /**
     * The button's click action depends on the state just reported. After a successful toggle this
     * method runs again and replaces the listener, so each click acts on the last state fetched.
     */
    private void getFollowStatus() {
        addDisposable(PostsRepository.getFollowStatus(mId).subscribe(followState -> {

            boolean state = followState.getIsFollowed();
            if (state) {
                btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_false));
                btnCollection.setText("已关注");
                btnCollection.setOnClickListener(
                    view -> addDisposable(
                        PostsRepository
                            .cancelFollow(mId)
                            .subscribe(
                                stringResponseWrapper -> {
                                    // The button changes at once, before the new status request
                                    // confirms it.
                                    btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_true));
                                    btnCollection.setText("+关注");
                                    // The second argument is false here after an unfollow and true
                                    // after a follow.
                                    RxBus.post(new UpdateCollectionEvent(true,false));
                                    getFollowStatus();
                                },throwable -> {
                                    LogHelper.e("error",throwable);
                                    ToastUtils.show(throwable.getMessage());
                                }
                            )));
            } else {
                btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_true));
                btnCollection.setText("+关注");
                btnCollection.setOnClickListener(
                    view -> addDisposable(
                        PostsRepository
                            .addFollow(mId)
                            .subscribe(
                                stringResponseWrapper -> {
                                    btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_false));
                                    btnCollection.setText("已关注");
                                    RxBus.post(new UpdateCollectionEvent(true,true));
                                    getFollowStatus();
                                },throwable -> {
                                    LogHelper.e("error",throwable);
                                    ToastUtils.show(throwable.getMessage());
                                }
                )));
            }
        }, throwable -> {
            // A failed status request covers the screen with the retry state. Its retry listener,
            // set in initData, reloads posts rather than the status.
            mStateView.showRetry();
            LogHelper.e("error",throwable);
            ToastUtils.show(throwable.getMessage());
        }));
    }


    private void initData() {
        // Retry and refresh turn load-more back on, since an empty later page may have turned it
        // off. Refresh starts again from page 1.
        mStateView.setOnRetryClickListener(() -> {
            mWrapperAdapter.setLoadMoreEnabled(true);
            getData();
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            mWrapperAdapter.setLoadMoreEnabled(true);
            mPage = 1;
            getData();
        });

        // Chooses a row layout per post. Video comes first; exactly one image gives the image
        // layout and exactly three give the gallery; anything else uses the plain layout. For
        // example, a post with 2 images and no video gets item_post.
        mWrapperAdapter = new WrapperAdapter<PostsBean>(mOnPostListener) {
            @Override
            public ItemWrapper getItemHolder(int pos) {
                PostsBean bean = getItem(pos);
                if (bean.isHas_video()) {
                    return new ItemWrapper(R.layout.item_post_video_recommend, PostVideoRecommendHolder.class);
                }
                if (bean.getImages().size() != 0) {
                    if (bean.getImages().size() == 1) {
                        return new ItemWrapper(R.layout.item_post_image, PostImageHolder.class);
                    } else if (bean.getImages().size() == 3) {
                        return new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class);
                    }
                }
                return new ItemWrapper(R.layout.item_post, PostHolder.class);
            }

            @Override
            public void onLoadMore() {
                mPage++;
                getData();
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mWrapperAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any video a recommend row is playing when the screen leaves the foreground.
        NiceVideoPlayerManager.instance().stop();
    }

    /**
     * page is captured so the success branch judges the response by the page it asked for, even if
     * mPage changes meanwhile.
     */
    public void getData() {
        int page = mPage;
        addDisposable(PostsRepository.getMediaPosts(page,mId)
            .subscribe(postsBeans -> {
                mStateView.showContent();
                swipeRefreshLayout.setRefreshing(false);

                // Page 1 replaces the list, or shows the empty state if it has no posts. An empty
                // later page turns load-more off, and its result is appended either way.
                if (page == 1) {
                    if (postsBeans.size() == 0) {
                        mStateView.showEmpty();
                    } else {
                        mWrapperAdapter.refresh(postsBeans);
                    }
                } else {
                    if (postsBeans.size() == 0) {
                        mWrapperAdapter.setLoadMoreEnabled(false);
                    }
                    mWrapperAdapter.addAll(postsBeans);
                }
            }, throwable -> {
                swipeRefreshLayout.setRefreshing(false);
                // Only later pages roll back, so the next load-more asks for the failed page
                // again.
                if (mPage > 1) {
                    mPage--;
                }
                LogHelper.e("error",throwable);
                ToastUtils.show(throwable);
                // With no rows yet, the whole screen shows retry. Otherwise the rows stay and
                // isLoadFailed marks the load-more as failed.
                if (mWrapperAdapter.getCount() == 0) {
                    mStateView.showRetry();
                } else {
                    mWrapperAdapter.isLoadFailed();
                }
            }));
    }

    private void initView() {

        ivBg = findViewById(R.id.ivBg);
        ivAuthor = findViewById(R.id.iv_author);
        tvAuthor = findViewById(R.id.tv_author);
        btnCollection = findViewById(R.id.btn_collection);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recyclerView);
    }
}
