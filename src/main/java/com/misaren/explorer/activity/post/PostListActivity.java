/*
 * Shows the user's favorites as a paged, pull-to-refresh list whose rows take one of four layouts
 * chosen per post. Pages come from PostsRepository.getFavorites, with the page number held in
 * mPage: the adapter's onLoadMore advances it, pull-to-refresh resets it to 1, and the retry view
 * reuses it. getPosts then either replaces or appends the rows. StateView switches between
 * loading, content, empty and retry around these loads. Clicks on most rows go through
 * OnPostListener back to the activity, while video rows wire their own open and share clicks when
 * bound.
 */
package com.misaren.explorer.activity.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.collection.Favorites;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.GlideUtils;
import com.misaren.explorer.utils.app.UMengUtils;
import com.misaren.explorer.view.SimpleDividerDecoration;
import com.misaren.explorer.view.video.NiceVideoPlayerManager;

/**
 * 收藏列表界面
 */
public class PostListActivity extends BaseActivity {

  private static final String TAG = LogHelper.makeLogTag("PostListActivity");

  private SwipeRefreshLayout mSwipeRefreshLayout;
  private RecyclerView mRecyclerView;
  private FloatingActionButton mIvTop;
  /**
   * Created in getLoad, after setListener has installed lambdas that read this field; they read it
   * only when they run, not when they are installed, so that order in onCreate is fine.
   */
  private WrapperAdapter<Favorites> mWrapperAdapter;

  /**
   * Starts at 0, so the first onLoadMore raises it to 1, which getPosts treats as the first page.
   */
  private int mPage;

  /**
   * Opens the tapped favorite in WebViewCommentActivity, passing its first image or a fixed share
   * image when it has none. Video posts pass one extra true argument. Nothing happens when the
   * favorite carries no post.
   */
  private OnPostListener mOnPostListener = new OnPostListener() {
    @Override public void onPostClick(int position) {
      Favorites.PostBean bean = mWrapperAdapter.getItem(position).getPost();
      if (bean != null) {
        if (bean.getHas_video()) {
          WebViewCommentActivity.start(PostListActivity.this,
              bean.getUrl(),
              bean.getImages() != null && bean.getImages().size() != 0 ? bean.getImages().get(0) : "http://download.example/img/share.png",
              bean.getAbstractX(),
              bean.getId(), true,true);
        }else {
          WebViewCommentActivity.start(PostListActivity.this,
              bean.getUrl(),
              bean.getImages() != null && bean.getImages().size() != 0 ? bean.getImages().get(0) : "http://download.example/img/share.png",
              bean.getAbstractX(),
              bean.getId(), true);
        }
      }
    }
  };
  private StateView stateView;

  public static void start(Context context) {
    context.startActivity(new Intent(context, PostListActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post);
    mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
    mRecyclerView = findViewById(R.id.recycler);
    mIvTop = findViewById(R.id.iv_top);
    setToolbar("我的收藏");
    stateView = StateView.inject(this);
    // The loading view stays until getPosts' success or error handler switches it to content,
    // empty or retry.
    stateView.showLoading();
    setListener();
    getLoad();
  }

  private void setListener() {
    mIvTop.setOnClickListener(v -> mRecyclerView.smoothScrollToPosition(0));
    // The cast relies on getLoad having set a LinearLayoutManager. When scrolling stops, the top
    // button shows unless position 0 is the first visible row; dragging always hides it, and the
    // settling state leaves it as it is.
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager =
            (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        //newState是滚动状态,是个int值
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE:
            //滚动停止
            if (firstVisibleItem == 0) {
              mIvTop.setVisibility(View.GONE);
            } else {
              mIvTop.setVisibility(View.VISIBLE);
            }
            break;
          case RecyclerView.SCROLL_STATE_DRAGGING://滚动时
            mIvTop.setVisibility(View.GONE);
            break;
        }
      }
    });
    // Retry calls getPosts with mPage as it stands; after a failed first page mPage is still 1,
    // since the error handler only lowers values above 1.
    stateView.setOnRetryClickListener(() -> {
      mWrapperAdapter.setLoadMoreEnabled(true);
      getPosts();
    });
    // Refresh waits 500 ms before loading, then reloads from page 1.
    mSwipeRefreshLayout.setOnRefreshListener(() -> mRecyclerView.postDelayed(() -> {
      // Load more is re-enabled because an earlier empty page may have switched it off.
      mWrapperAdapter.setLoadMoreEnabled(true);
      // With mPage at 1, the next onLoadMore asks for page 2.
      mPage = 1;
      getPosts();
    }, 500));
  }

  private void getLoad() {
    mWrapperAdapter = new WrapperAdapter<Favorites>(mOnPostListener) {
      // Any video post uses the video layout, whatever its images. Otherwise, no images gives the
      // plain layout, exactly one the single-image layout and exactly three the gallery, while any
      // other count, such as 2 or 5, falls back to the plain layout. The image and gallery holders
      // index images by these counts.
      @Override public ItemWrapper getItemHolder(int position) {
        Favorites.PostBean bean = getItem(position).getPost();
        if (bean.getHas_video()) {
          return new ItemWrapper(R.layout.item_post_video_recommend,PostVideoRecommendHolder.class);
        }

        if (bean.getImages() == null||bean.getImages().size()==0){
          return new ItemWrapper(R.layout.item_post,PostHolder.class);
        }
        if (bean.getImages().size() == 1) {
          return new ItemWrapper(R.layout.item_post_image,PostImageHolder.class);
        }
        if (bean.getImages().size() == 3) {
          return new ItemWrapper(R.layout.item_post_gallery,PostGalleryHolder.class);
        }
        return new ItemWrapper(R.layout.item_post,PostHolder.class);
      }

      // The page is advanced before fetching. A failed page above 1 is stepped back in the error
      // handler: after page 3 fails, mPage returns to 2 and the next call asks for 3 again.
      @Override public void onLoadMore() {
        mPage++;
        getPosts();
      }
    };
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
    mRecyclerView.setAdapter(mWrapperAdapter);
  }

  private void getPosts() {
    // The success branch uses this snapshot of the requested page, while the error branch reads
    // and adjusts the field itself.
    int page = mPage;
    addDisposable(PostsRepository.getFavorites(page)
        .subscribe(posts -> {
          // Both handlers stop the refresh spinner, whether or not the load came from a swipe.
          mSwipeRefreshLayout.setRefreshing(false);
          stateView.showContent();
          // Page 1 (the page asked for, as a refresh's footer may ask for the next one meanwhile)
          // replaces the whole list, so a refresh does not duplicate items.
          if (page == 1) {
            // An empty first page shows the empty view without calling refresh, so rows already in
            // the adapter are left in place.
            if (posts.size() == 0) {
              stateView.showEmpty();
            } else {
              mWrapperAdapter.refresh(posts);
            }
          } else {
            // An empty later page marks the end of the list: load more is switched off, and the
            // empty list is still passed to addAll.
            if (posts.size() == 0) {
              mWrapperAdapter.setLoadMoreEnabled(false);
            }
            mWrapperAdapter.addAll(posts);
          }
        }, throwable -> {
          mSwipeRefreshLayout.setRefreshing(false);
          if (mPage > 1) {
            mPage--;
          }
          LogHelper.e(TAG, throwable);
          ToastUtils.show(throwable);
          // With no rows yet, the whole screen switches to retry; with rows present, the failure
          // is reported through the adapter's isLoadFailed instead.
          if (mWrapperAdapter.getCount() == 0) {
            stateView.showRetry();
          } else {
            mWrapperAdapter.isLoadFailed();
          }
        }));
  }

  /**
   * Text-only row for posts with no images, or with an image count other than 1 or 3. A click
   * reports the holder's adapter position to the listener when one is set.
   */
  static class PostHolder extends RecyclerHolder<Favorites> {
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostHolder(View view, OnPostListener listener) {
      super(view);
      mTvTitle = view.findViewById(R.id.tv_title);
      mTvContent = view.findViewById(R.id.tv_content);
      mTvTime = view.findViewById(R.id.tv_time);
      tvAuthor = view.findViewById(R.id.tv_author);
      view.setOnClickListener(v -> {
        if (listener != null) {
          listener.onPostClick(getAdapterPosition());
        }
      });
    }

    @Override
    public void onBindView(Favorites favorites) {
      Favorites.PostBean bean = favorites.getPost();
      // R.string.source_video is formatted with the media name.
      tvAuthor.setText(itemView.getContext().getString(R.string.source_video, bean.getMedia_name()));
      mTvTitle.setText(bean.getTitle());
      mTvContent.setText(bean.getAbstractX());
      mTvTime.setText(TimeUtils.fromToday(bean.getCreate_time()));
    }
  }

  /**
   * Row for exactly one image. Its click logs UMengUtils.article before, and regardless of, the
   * listener check.
   */
  static class PostImageHolder extends RecyclerHolder<Favorites> {
    private TextView mTvTitle;
    private ImageView mIvImage;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostImageHolder(View view, OnPostListener listener) {
      super(view);
      mTvTitle = view.findViewById(R.id.tv_title);
      mIvImage = view.findViewById(R.id.iv_image);
      mTvTime = view.findViewById(R.id.tv_time);
      tvAuthor = view.findViewById(R.id.tv_author);
      view.setOnClickListener(v -> {
        UMengUtils.article(MainApp.getInstance());
        if (listener != null) {
          listener.onPostClick(getAdapterPosition());
        }
      });
    }

    @Override
    public void onBindView(Favorites favorites) {
      Favorites.PostBean bean = favorites.getPost();
      tvAuthor.setText(itemView.getContext().getString(R.string.source_video, bean.getMedia_name()));
      mTvTitle.setText(bean.getTitle());
      mTvTime.setText(TimeUtils.fromToday(bean.getCreate_time()));
      // get(0) relies on getItemHolder choosing this holder only for a one-image list.
      GlideUtils.loadImageView(itemView.getContext(), bean.getImages().get(0), mIvImage);
    }
  }

  /**
   * Three-image row. A click does nothing without a listener; with one, it logs the article event,
   * opens the post and then stops any video through NiceVideoPlayerManager.
   */
  static class PostGalleryHolder extends RecyclerHolder<Favorites> {
    private TextView mTvTitle;
    private ImageView mIvLeft;
    private ImageView mIvCenter;
    private ImageView mIvRight;
    private TextView mTvTime;
    private TextView tvAuthor;

    public PostGalleryHolder(View view, OnPostListener listener) {
      super(view);
      mTvTitle = view.findViewById(R.id.tv_title);
      mIvLeft = view.findViewById(R.id.iv_image_left);
      mIvCenter = view.findViewById(R.id.iv_image_center);
      mIvRight = view.findViewById(R.id.iv_image_right);
      mTvTime = view.findViewById(R.id.tv_time);
      tvAuthor = view.findViewById(R.id.tv_author);
      view.setOnClickListener(v -> {
        if (listener != null) {
          UMengUtils.article(MainApp.getInstance());
          listener.onPostClick(getAdapterPosition());
          NiceVideoPlayerManager.instance().stop();
        }
      });
    }

    @Override
    public void onBindView(Favorites data) {
      Favorites.PostBean bean = data.getPost();
      tvAuthor.setText(itemView.getContext().getString(R.string.source_video, bean.getMedia_name()));
      mTvTitle.setText(bean.getTitle());
      mTvTime.setText(TimeUtils.fromToday(bean.getCreate_time()));
      Context context = itemView.getContext();
      // Indices 0 to 2 exist because getItemHolder picks this holder only when the list holds
      // exactly three images.
      GlideUtils.loadImageView(context, bean.getImages().get(0), mIvLeft);
      GlideUtils.loadImageView(context, bean.getImages().get(1), mIvCenter);
      GlideUtils.loadImageView(context, bean.getImages().get(2), mIvRight);
    }
  }

  /**
   * Video row; it takes no listener and sets its own click targets in onBindView, so
   * OnPostListener is not used for these rows.
   */
  static class PostVideoRecommendHolder extends RecyclerHolder<Favorites> {
    private LinearLayout mLlRootView;
    private TextView mTvViewDiver;
    private ImageView mIvMediaAvatar;
    private TextView mTvTime;
    private TextView mTvCateTime;
    private TextView mTvCommentSize;
    private ImageView mIvShare;
    private TextView mTvAuthor;


    public PostVideoRecommendHolder(View view) {
      super(view);
      mTvViewDiver =  view.findViewById(R.id.tv_view_diver);
      mLlRootView =  view.findViewById(R.id.ll_root_view);
      mIvMediaAvatar =  view.findViewById(R.id.iv_media_avatar);
      mTvTime =  view.findViewById(R.id.tv_time);
      mTvAuthor =  view.findViewById(R.id.tv_author);
      mTvCateTime =  view.findViewById(R.id.tv_cate_time);
      mTvCommentSize =  view.findViewById(R.id.tv_comment_size);
      mIvShare =  view.findViewById(R.id.iv_share);
    }

    @Override
    public void onBindView(Favorites favorites) {
      Favorites.PostBean bean = favorites.getPost();
      // With no images, a null URL is passed to loadImageViewDef.
      GlideUtils.loadImageViewDef(itemView.getContext(),
          bean.getImages() != null && bean.getImages().size() != 0 ? bean.getImages().get(0) : null, mIvMediaAvatar);
      mTvViewDiver.setText(bean.getTitle());
      mTvCateTime.setText(TimeUtils.fromToday(bean.getCreate_time()));
      mTvTime.setText(bean.getVideo_duration());
      mTvAuthor.setText(itemView.getContext().getString(R.string.source_video, bean.getMedia_name()));
      // Counts are capped for display: 120000 shows as "99999+评" and 42 as "42评". The view is made
      // visible only for positive counts, and its visibility is not touched otherwise.
      int num = bean.getComment_count();
      if (num > 0) {
        mTvCommentSize.setVisibility(View.VISIBLE);
        if (num >= 99999) {
          mTvCommentSize.setText(String.valueOf(99999) + "+评");
        } else {
          mTvCommentSize.setText(String.valueOf(num) + "评");
        }
      }
      // Listeners are re-created on each bind so they capture the bean of the row now shown. The
      // share dialog always uses the fixed share image, not the post's own.
      mIvShare.setOnClickListener((v) -> {
        DialogUtils.INSTANCE.shareUDialog((Activity) itemView.getContext(), bean.getTitle(),
            bean.getUrl(), "http://download.example/img/share.png", bean.getAbstractX(), bean.getId(), false);
      });
      // Mirrors the video branch of mOnPostListener, including the fallback image and the extra
      // true argument.
      mLlRootView.setOnClickListener((v)->{
        WebViewCommentActivity.start(itemView.getContext(),
            bean.getUrl(),
            bean.getImages() != null && bean.getImages().size() != 0 ? bean.getImages().get(0) : "http://download.example/img/share.png",
            bean.getAbstractX(),
            bean.getId(), true, true);
      });

    }
  }

  /**
   * Click callback passed to the adapter's constructor; position is the holder's adapter position
   * at click time.
   */
  interface OnPostListener {
    void onPostClick(int position);
  }

  /**
   * Stops any playing video.
   */
  @Override protected void onPause() {
    super.onPause();
    NiceVideoPlayerManager.instance().stop();
  }
}
