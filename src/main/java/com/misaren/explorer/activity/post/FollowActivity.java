/*
 * Lists the authors the user follows, page by page, in a WrapperAdapter whose rows open each
 * author's page in FollowUserActivity. getData fetches the page held in mPage: a swipe refresh
 * sets it to 1, load-more adds one, and retry reuses it. A StateView over the content shows
 * loading, empty or retry states, and success or failure decides which one stays visible.
 */
package com.misaren.explorer.activity.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.collection.Follows;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.GlideUtils;

public class FollowActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecycler;
    /**
     * The page getData requests. Refresh sets it to 1, onLoadMore adds one, and a failed later
     * page takes one away.
     */
    private int mPage;
    private WrapperAdapter<Follows> mRecyclerAdapter;
    private StateView mStateView;

    public static void start(Context context) {
        Intent starter = new Intent(context, FollowActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mRecycler = findViewById(R.id.recycler);

        setToolbar("我的关注");

        // The StateView is injected over the content and shows loading until a getData result
        // arrives.
        mStateView = StateView.inject(this, true);
        mStateView.showLoading();

        initView();
    }

    private void initView() {
        // Every row uses the same author layout and holder, whatever its position.
        mRecyclerAdapter = new WrapperAdapter<Follows>() {
            @Override
            public ItemWrapper getItemHolder(int pos) {
                return new ItemWrapper(R.layout.item_author, AuthorHolder.class);
            }

            @Override
            public void onLoadMore() {
                mPage++;
                getData();
            }
        };
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mRecyclerAdapter);

        // Retry turns load-more back on, since an empty later page may have turned it off, and
        // refetches the current mPage without resetting it.
        mStateView.setOnRetryClickListener(() -> {
            mRecyclerAdapter.setLoadMoreEnabled(true);
            getData();
        });

        mSwipeRefresh.setOnRefreshListener(() -> {
            mRecyclerAdapter.setLoadMoreEnabled(true);
            mPage = 1;
            getData();
        });
    }

    public void getData() {
        int page = mPage;
        addDisposable(PostsRepository.getFollowList(page)
            .subscribe(follows -> {
                // Any success hides the state overlay and stops the refresh spinner before the
                // list changes.
                mStateView.showContent();
                mSwipeRefresh.setRefreshing(false);

                // Page 1 replaces the list. Later pages append, and an empty later page turns
                // load-more off. The page asked for decides, as a refresh's footer may ask for the
                // next page meanwhile.
                if (page == 1) {
                    if (follows.size() == 0) {
                        mStateView.showEmpty();
                    } else {
                        mRecyclerAdapter.refresh(follows);
                    }
                } else {
                    if (follows.size() == 0) {
                        mRecyclerAdapter.setLoadMoreEnabled(false);
                    }
                    mRecyclerAdapter.addAll(follows);
                }
            }, throwable -> {
                mSwipeRefresh.setRefreshing(false);
                // Only later pages roll back. For example, page 3 failing leaves mPage at 2, so
                // the next load-more asks for 3 again.
                if (mPage > 1) {
                    mPage--;
                }
                LogHelper.e("error",throwable);
                ToastUtils.show(throwable);
                // With no rows yet, the whole screen shows retry. Otherwise the rows stay and
                // isLoadFailed marks the load-more as failed.
                if (mRecyclerAdapter.getCount() == 0) {
                    mStateView.showRetry();
                } else {
                    mRecyclerAdapter.isLoadFailed();
                }
            }));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds one followed author from the Follows' getMedia() values: name, description and a
     * circular avatar. getMedia() must be non-null.
     */
    static class AuthorHolder extends RecyclerHolder<Follows> {

        private ImageView mIvAuthor;
        private TextView mTvAuthor;
        private TextView mTvAuthorMsg;

        AuthorHolder(View itemView) {
            super(itemView);
            mIvAuthor = itemView.findViewById(R.id.iv_author);
            mTvAuthor = itemView.findViewById(R.id.tv_author);
            mTvAuthorMsg = itemView.findViewById(R.id.tv_author_introduction);
        }

        @Override
        public void onBindView(Follows follows) {
            mTvAuthor.setText(follows.getMedia().getName());
            mTvAuthorMsg.setText(follows.getMedia().getDescription());
            GlideUtils.cropCircleLoadImageView(itemView.getContext(), follows.getMedia().getAvatar(), mIvAuthor);

            // The whole Follows is passed on, so FollowUserActivity takes the id, avatar and name
            // from it instead of separate extras.
            itemView.setOnClickListener(view -> FollowUserActivity.start(itemView.getContext(),follows));
        }
    }
}
