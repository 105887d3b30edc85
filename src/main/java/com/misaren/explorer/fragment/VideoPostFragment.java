/*
 * Shows a refreshable, paged list of posts of one type and mixes ad rows into it. getLoad wires
 * the swipe, retry, back-to-top and RefreshPostEvent triggers, and builds the adapter whose
 * onLoadMore pages the list; it runs from onCreateView for RECOMMENDED_VIDEO and from lazyLoad for
 * lower types. Each trigger calls getPosts, which fetches through modeType (carrying maxTime,
 * minTime and random across requests), drops posts already listed, prepends or appends by
 * isPullDown, then requests ads through getAdvertising at random indexes. AdvertisingHolder
 * records express ad positions in a static map so onADClosed can remove the closed row.
 */
package com.misaren.explorer.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.RefreshPostEvent;
import com.misaren.explorer.fragment.base.BaseFragment;
import com.misaren.explorer.holder.AdvertisingImageHolder;
import com.misaren.explorer.holder.BaiduFlowHolder;
import com.misaren.explorer.holder.LastTimeHolder;
import com.misaren.explorer.holder.PostGalleryHolder;
import com.misaren.explorer.holder.PostHolder;
import com.misaren.explorer.holder.PostImageHolder;
import com.misaren.explorer.holder.PostVideoHolder;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.SimpleDividerDecoration;
import com.misaren.explorer.view.app.FastScrollManger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is the listener of every NativeExpressAD that advertising() creates, so all load
 * and interaction callbacks for express ads arrive in the methods below.
 */
public class VideoPostFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = LogHelper.makeLogTag("PostListFragment");
    /**
     * Static so the static AdvertisingHolder can write to it. It maps each bound express ad view
     * to its layout position at its latest bind, is read by onADClosed, and drops the listed views
     * in onDestroyView.
     */
    private static HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set in onCreateView and cleared by lazyLoad, so lazy setup runs once per created view.
     */
    private boolean isPrepared;
    /**
     * Stays false until a load-more has shown more than 3 cached posts; after that, every
     * load-more fetches the next page from the repository.
     */
    private boolean isFirstAction;
    private boolean isPullDown; //如果是下拉刷新后，设为true
    private RecyclerView mRecyclerView;
    private FloatingActionButton ivTop;
    /**
     * Package-private so BaiduAdListener can insert rows. It is created in getLoad, so any method
     * that uses it needs getLoad to have run first.
     */
    WrapperAdapter<Object> mWrapperAdapter;
    private StateView stateView;
    /**
     * Time bounds from the latest response, stored by modeType and sent back with the next
     * request; both start at 0.
     */
    private int maxTime = 0;
    private int minTime = 0;
    /**
     * Set to 1 when the latest non-empty fetch began with the same two post ids as the top two
     * listed rows, else 0; modeType sends it as a request parameter.
     */
    private int random = 0;
    private int timeline = 0;
    /**
     * List size before the latest batch was merged; load-more uses it as the lowest ad index so
     * ads land among the appended rows.
     */
    private int mPostSize;
    /**
     * Read from the arguments with a default of 1. It decides when setup runs, filters
     * RefreshPostEvents, and is stamped on every fetched post.
     */
    private int mType;
    /**
     * Package-private so HintAnimationListener can hide it.
     */
    TextView mTvRecommendHint;
    /**
     * Replaced by each advertising() call; onNoAD and onADLoaded emit to whichever subject the
     * latest call created.
     */
    private BehaviorSubject<List<NativeExpressADView>> behaviorSubject;

    /**
     * The type is stored under "Headlines_type", the key that onCreateView reads back.
     */
    public static VideoPostFragment newInstance(int type) {
        Bundle arg = new Bundle();
        arg.putInt("Headlines_type", type);
        VideoPostFragment fragment = new VideoPostFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.recycler);
        ivTop = view.findViewById(R.id.iv_top);
        mTvRecommendHint = view.findViewById(R.id.tv_recommend_hint);
        stateView = StateView.inject(view);
        mType = getArguments().getInt("Headlines_type", 1);
        // The recommended-video type sets up at once, while lower types wait for lazyLoad to run
        // when the fragment becomes visible.
        if (mType == Constants.RECOMMENDED_VIDEO) {
            //初始化布局管理器
            getLoad();
            onRefreshPostEvent();
        }
        // Lets lazyLoad proceed now that the views it touches exist.
        isPrepared = true;
        LogHelper.i("PostListFragment", "onCreateView");
        return view;
    }

    /**
     * Only events whose type id equals mType trigger a refresh. The refresh runs as a pull-down,
     * so new posts are prepended, and bus errors are logged and shown as a toast.
     */
    private void onRefreshPostEvent() {
        addDisposable(RxBus.register(RefreshPostEvent.class)
                .subscribe(event -> {
                    if (mType == event.getTypeid()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        isPullDown = true;
                        getPosts(0, 1);
                    }
                }, throwable -> {
                    LogHelper.e("throwable", throwable);
                    ToastUtils.show(throwable.getMessage());
                }));
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from BaseFragment and both flags must be true. Both are cleared at the
        // end so a later visibility change does not wire the listeners and adapter twice.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (mType < Constants.RECOMMENDED_VIDEO) {
            //初始化布局管理器
            getLoad();
            onRefreshPostEvent();
        }
        isPrepared = false;
        isVisible = false;

    }

    /**
     * Must run before any getPosts call, because getPosts and these listeners use mWrapperAdapter,
     * which is created here. The listeners are attached first but only fire after this method
     * returns.
     */
    private void getLoad() {
        // Back-to-top reloads as a pull-down, which scrolls the list to position 0 once the fetch
        // returns.
        ivTop.setOnClickListener(view -> {
            mSwipeRefreshLayout.setRefreshing(true);
            isPullDown = true;
            getPosts(0, 1);
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast requires the FastScrollManger set at the end of getLoad to be a
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //第一个可见位置
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The button shows only when scrolling has stopped away from the top. Example:
                // idle with first visible item 3 shows it, while idle at item 0 or any drag hides
                // it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstItemPosition == 0) {
                        ivTop.setVisibility(View.GONE);
                    } else {
                        ivTop.setVisibility(View.VISIBLE);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ivTop.setVisibility(View.GONE);
                }
            }
        });
        // Retry re-enables load-more, which an empty page may have turned off, and refetches as a
        // pull-down.
        stateView.setOnRetryClickListener(() -> {
            mWrapperAdapter.setLoadMoreEnabled(true);
            isPullDown = true;
            stateView.showContent();
            getPosts(0, 1);
        });
        // Works like retry but keeps the spinner on until getPosts turns it off on success or
        // failure.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            mWrapperAdapter.setLoadMoreEnabled(true);
            isPullDown = true;
            getPosts(0, 1);
        });
        mWrapperAdapter = new WrapperAdapter<Object>(mOnPostListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                Object post = getItem(position);
                if (post instanceof PostsBean) {
                    PostsBean data = (PostsBean) post;
                    if (data.isHas_video()) {//判断资讯是否是视频
                        return new ItemWrapper(R.layout.item_post_video, PostVideoHolder.class);
                    }
                    if (data.isLastTime()) { //判断是否是最新页了
                        return new ItemWrapper(R.layout.item_last_time, LastTimeHolder.class);
                    }
                    if (data.getImages().size() == 0) {//判断资讯是否是无图，单图还是三图
                        return new ItemWrapper(R.layout.item_post, PostHolder.class);
                    }
                    if (data.getImages().size() == 1) {
                        return new ItemWrapper(R.layout.item_post_image, PostImageHolder.class);
                    }
                    if (data.getImages().size() == 3) {
                        return new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class);
                    }
                } else if (post instanceof NativeExpressADView) {
                    return new ItemWrapper(R.layout.item_express_ad, AdvertisingHolder.class);
                } else if (post instanceof Advertising) {
                    return new ItemWrapper(R.layout.item_tomato_advertising, AdvertisingImageHolder.class);
                } else if (post instanceof NativeResponse) { //百度广告
                    return new ItemWrapper(R.layout.feed_native_ad_row, BaiduFlowHolder.class);
                }
                return new ItemWrapper(R.layout.item_post, PostHolder.class);
            }

            @Override
            public void onLoadMore() {
                if (isFirstAction) {
                    isPullDown = false;
                    getPosts(1, 0); //此处回调后，下一次上拉加载在此判断
                } else {
                    List<PostsBean> postBeanList = StorageHelper.getPostList();
                    if (postBeanList.size() > 3) {
                        List<Object> postsList = new ArrayList<>();
                        postsList.addAll(postBeanList);
                        mWrapperAdapter.addAll(postsList);
                        stateView.showContent();
                        mSwipeRefreshLayout.setRefreshing(true);
                        isPullDown = true;
                        getPosts(0, 1);
                        // Set after the cache is shown so later load-mores skip the cache.
                        isFirstAction = true;//首次运行后设为true
                    } else {
                        isPullDown = false;
                        getPosts(1, 0); //此处回调后，下一次上拉加载在此判断
                    }
                }
            }
        };
        mRecyclerView.setAdapter(mWrapperAdapter);
        mRecyclerView.setLayoutManager(new FastScrollManger(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity()));

    }

    /**
     * up is sent as a request parameter and pullDown is never read. isPullDown is read while the
     * pipeline runs, so callers set it before calling.
     */
    private void getPosts(int up, int pullDown) {
        // modeType has already stored the new time bounds by the time this step receives the
        // batch.
        addDisposable(modeType(up, pullDown)
                .flatMap(posts -> {
                    List<Object> postsList = new ArrayList<>();
                    // An empty batch skips merging and yields an empty list, which on append turns
                    // load-more off.
                    if (posts.size() != 0) {
                        // The batch as fetched, before the rows already listed are dropped from it.
                        List<PostsBean> fetched = new ArrayList<>(posts);
                        List<Object> dataList = mWrapperAdapter.getDataList();
                        // Taken before any rows are removed below and used as the lower bound for
                        // load-more ad indexes.
                        mPostSize = dataList.size();
                        if (dataList.size() != 0) {
                            for (int i = 0; i < dataList.size(); i++) {
                                //下拉刷新时移除 LastTime 条目
                                if (isPullDown) {
                                    if (dataList.get(i) instanceof PostsBean) {
                                        PostsBean map = (PostsBean) dataList.get(i);
                                        if (map.isLastTime()) {
                                            // i-- keeps the loop on the row that shifts into index
                                            // i, and continue skips the id check for the removed
                                            // marker.
                                            dataList.remove(i--);
                                            continue;
                                        }
                                    }
                                }
                                // Each fetched post whose id equals a listed post is dropped, with
                                // j-- so the next post is not skipped. Example: listed ids 5, 4
                                // and fetched 7, 6, 5 leave 7, 6.
                                for (int j = 0; j < posts.size(); j++) {
                                    if (dataList.get(i) instanceof PostsBean) {
                                        PostsBean map = (PostsBean) dataList.get(i);
                                        if (isPullDown) {
                                            // On pull-down, every remaining fetched post gets this
                                            // display time, set again for each listed PostsBean.
                                            posts.get(j).setCreate_time("刚刚");//修改创建时间
                                        }
                                        if (posts.get(j).getId() == map.getId()) {
                                            //移除相同的资讯集合
                                            posts.remove(j--);
                                        }
                                    }
                                }
                            }
                            // Uses the copy taken before dedup, since posts has lost its matching
                            // entries by now. Example: top rows 9, 8 and fetched 9, 8, 7 set
                            // random to 1. When either list has fewer than 2 entries or a top row
                            // is not a post, random keeps its previous value.
                            if (dataList.size() >= 2 && fetched.size() >= 2) {
                                if (dataList.get(0) instanceof PostsBean && dataList.get(1) instanceof PostsBean) {
                                    PostsBean postZero = (PostsBean) dataList.get(0);
                                    PostsBean postOne = (PostsBean) dataList.get(1);
                                    if (fetched.get(0).getId() == postZero.getId() &&
                                            fetched.get(1).getId() == postOne.getId()) {
                                        random = 1;
                                    } else {
                                        random = 0;
                                    }
                                }
                            }
                        }
                        // Tags each new post with this fragment's type.
                        for (int i = 0; i < posts.size(); i++) {
                            posts.get(i).setTypeId(mType);
                        }
                    }
                    postsList.addAll(posts);
                    // Stops the spinner on success; the error handler stops it on failure.
                    mSwipeRefreshLayout.setRefreshing(false);
                    return Observable.just(postsList);
                })
                .flatMap(new Function<List<Object>, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(List<Object> postsList) {
                        if (isPullDown) { //如果是下拉刷新
                            // Example: 6 new posts show "已为您更新6条资讯"; 0 shows the loading text
                            // instead.
                            setRecommendHint(postsList.size());
                            // Prepends the batch so the newest posts sit above the listed ones;
                            // the scroll then brings the top into view.
                            mWrapperAdapter.addAll(0, postsList);
                            mWrapperAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(0);
                        } else {
                            // An empty page turns load-more off until a refresh or retry turns it
                            // back on.
                            if (postsList.size() == 0) {
                                mWrapperAdapter.setLoadMoreEnabled(false);
                            }
                            mWrapperAdapter.addAll(postsList);
                        }
                        return Observable.just(postsList);
                    }
                })
                .subscribe(postsList -> {
                    // On pull-down the ad indexes come from [1, batch size), among the prepended
                    // rows; on load-more they come from [mPostSize, list size), among the appended
                    // rows. Example: 10 new posts on pull-down give indexes from 1 to 9.
                    HashSet<Integer> set;
                    if (isPullDown) { //如果是下拉刷新刷新
                        set = randomSet(1, postsList.size(), 2);
                    } else {  // 上拉加载更多
                        set = randomSet(mPostSize, mWrapperAdapter.getDataList().size(), 2);
                    }
                    // Each index starts its own ad request, and the requests finish independently.
                    for (Integer integer : set) {
                        getAdvertising(postsList, integer);
                    }
                }, throwable -> {
                    // With nothing listed, the full-screen retry view appears; otherwise the
                    // adapter's load-failed state is used.
                    if (mWrapperAdapter.getCount() == 0) {
                        stateView.showRetry();
                    } else {
                        // 此处显示点击重试
                        mWrapperAdapter.isLoadFailed();
                    }
                    LogHelper.e(TAG, throwable);
                    ToastUtils.show(throwable.getMessage());
                    mSwipeRefreshLayout.setRefreshing(false);
                }));
    }

    /**
     * Tries a house ad from the repository first. Only when none comes back does it read the
     * stored ad configuration and load a NativeExpressAD or BaiduNative ad. House and express ads
     * are inserted at index only when postsList has more than 3 items, while BaiduAdListener
     * inserts without that check.
     */
    public void getAdvertising(List<Object> postsList, int index) {
        addDisposable(PostsRepository.getAdvertising(0, Utils.getIMEI(getActivity()), System.getProperty("http.agent"), 36, Utils.getIMSI(getActivity()), 1)
                .subscribe(advertising -> {
                    if (advertising.size() > 0) {
                        if (postsList.size() > 3) {
                            mWrapperAdapter.add(index, advertising.get(0));
                        }
                    } else {
                        //查询广告配置是否启用
                        List<AdenabledBean> adenabledList = LocalDataSource.getInstance().getLiteOrm().query(AdenabledBean.class);
                        //启用的广告配置
                        List<AdenabledBean> enabledList = new ArrayList<>();
                        // Collects every enabled entry whose pinyin is GDTXXL or BDXXL. The random
                        // pick runs when the loop reaches the last config entry and that entry is
                        // one of those two.
                        for (int j = 0; j < adenabledList.size(); j++) {
                            if (adenabledList.get(j).getPinyin().equals("GDTXXL") || adenabledList.get(j).getPinyin().equals("BDXXL")) {
                                if (adenabledList.get(j).getEnabled() == 1) {
                                    enabledList.add(adenabledList.get(j));
                                }
                                if (j == adenabledList.size() - 1) {
                                    Random r = new Random();
                                    // Each enabled entry has the same chance. Example: with both
                                    // enabled, each network is chosen half the time.
                                    AdenabledBean randomItem = enabledList.get(r.nextInt(enabledList.size()));
                                    if (randomItem.getPinyin().equals("GDTXXL")) {
                                        // advertising() completes after one emission, so this
                                        // subscription ends once a load callback fires.
                                        addDisposable(advertising()
                                                .subscribe(nativeExpressADViews -> {
                                                    if (postsList.size() > 3) {
                                                        if (nativeExpressADViews.size() > 0) {
                                                            mWrapperAdapter.add(index, nativeExpressADViews.get(0));
                                                        }
                                                    }
                                                }));
                                    } else if (randomItem.getPinyin().equals("BDXXL")) {//百度广告
                                        // The result arrives in BaiduAdListener, which inserts the
                                        // first response at index.
                                        BaiduNative baiduNative = new BaiduNative(getActivity(), "YOUR_BAIDU_AD_PLACE_ID",
                                                new BaiduAdListener(this, index));
                                        baiduNative.makeRequest(new RequestParameters.Builder()
                                                .downloadAppConfirmPolicy(1)
                                                .build());
                                    }
                                }
                            }
                        }
                    }
                }, throwable -> LogHelper.e(TAG, throwable)));
    }

    /**
     * 获取资讯列表，并记录返回的时间范围
     *
     * @param up       请求参数
     * @param pullDown 未使用
     */
    private Observable<List<PostsBean>> modeType(int up, int pullDown) {
        // Reads maxTime, minTime and random as they stand when the request is built, so they
        // reflect the previous response.
        return PostsRepository.getTypeInformation(maxTime, minTime, mType, up, random)
                .flatMap(postWrapper -> {
                    // Stored before the posts are passed on, so the next getPosts call requests
                    // from these bounds.
                    maxTime = postWrapper.getMaxTime();
                    minTime = postWrapper.getMinTime();
                    return Observable.just(postWrapper.getPosts());
                });
    }

    /**
     * 创建指定数量的随机数字
     *
     * @param min   最小值
     * @param max   最大值
     * @param count 生成的数字的数量
     * @return 随机数字
     */
    public static HashSet<Integer> randomSet(int min, int max, int count) {
        HashSet<Integer> set = new HashSet<>(); //HashSet 无序,不可重复
        int[] numbers = new int[2];
        for (int i = 0; i < count; i++) {
            // Each draw is floor(Math.random() * (max - min)) + min. Example: min 1 and max 10
            // give a value from 1 to 9.
            numbers[i] = (int) (Math.random() * (max - min)) + min; //生成min-max的随机整数
            set.add(numbers[i]);
        }
        int realCount = set.size();
        // When the draws collide or are adjacent, it recurses with count minus the distinct count
        // and merges that result into set; numbers holds only this call's draws. Example: draws 4
        // and 4 give {4}, so one more draw is made.
        if (realCount < count || (numbers[0] - numbers[1]) == 1 || (numbers[1] - numbers[0]) == 1) {
            //个数不足或两数相邻时重新生成
            set.addAll(randomSet(min, max, count - realCount));
        }
        return set;
    }

    /**
     * Each call builds a fresh subject and ad loader; the returned observable emits once, from
     * onNoAD or onADLoaded, then completes.
     */
    public Observable<List<NativeExpressADView>> advertising() {
        behaviorSubject = BehaviorSubject.create();
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
        NativeExpressAD adManager = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID",
                Constants.getAdvertisingStyle(), this);
        adManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true) // mute auto play video
                .build());  // setting video play policy
        // Requests a single ad; getAdvertising uses only the first view.
        adManager.loadAD(1);
        return behaviorSubject.share();
    }

    @Override
    public void onNoAD(AdError adError) {
        LogHelper.e(TAG, "adError: " + adError.getErrorMsg());
        // An empty list tells getAdvertising to insert nothing.
        behaviorSubject.onNext(new ArrayList<>(0));
        behaviorSubject.onComplete();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogHelper.e(TAG, "onADLoaded: " + adList.size());
        behaviorSubject.onNext(adList);
        behaviorSubject.onComplete();
        // j计算广告展示用量
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogHelper.e(TAG, "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        LogHelper.e(TAG, "onRenderSuccess: " + adView.toString());
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADExposure: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADClicked: " + nativeExpressADView.toString());
        // 计算广告点击用量
        StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADClosed: " + nativeExpressADView.toString());
        // Takes the view's position from its latest bind, drops the map entry, then removes that
        // row.
        removeADView(mAdViewPositionMap.remove(nativeExpressADView));
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADLeftApplication: " + nativeExpressADView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADCloseOverlay");
    }

    /**
     * Removes the row at position from the adapter's data list, then notifies both the removal and
     * a full refresh.
     */
    public void removeADView(int position) {
        List<Object> dataList = mWrapperAdapter.getDataList();
        dataList.remove(position);
        mWrapperAdapter.notifyItemRemoved(position);
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Passed to the adapter constructor, so row clicks and deletes from the holders arrive here.
     */
    private OnPostListener mOnPostListener = new OnPostListener() {
        @Override
        public void onPostClick(int position) {
            // Only post rows open the comment page, and ad rows are ignored. The page gets the
            // URL, the first image or a fixed fallback image, the abstract and the id.
            Object post = mWrapperAdapter.getItem(position);
            if (post instanceof PostsBean) {
                PostsBean data = (PostsBean) post;
                if (data != null) {
                    String image = data.getImages().size() != 0 ? data.getImages().get(0) : "http://download.example/img/placeholder.png";
                    WebViewCommentActivity.start(getActivity(), data.getUrl(), image, data.getAbstractX(), data.getId(), true);
                }
            }
        }

        @Override
        public void onDeleteItem(int position) {
            mWrapperAdapter.remove(position);
        }
    };

    /**
     * Shows the hint, then after 1000 ms slides it up over 300 ms.
     */
    private void setRecommendHint(int size) {
        if (size == 0) {
            mTvRecommendHint.setText("小编正在努力为您加载...");
        } else {
            mTvRecommendHint.setText(" 已为您更新" + size + "条资讯");
        }
        mTvRecommendHint.setVisibility(View.VISIBLE);
        //延时
        addDisposable(Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TranslateAnimation animation
                            = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f
                    );
                    animation.setDuration(300);
                    // Inside the lambda, this is the fragment, which the listener needs to hide
                    // the hint.
                    animation.setAnimationListener(new HintAnimationListener(this));
                    mTvRecommendHint.startAnimation(animation);
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mWrapperAdapter is null when getLoad never ran.
        if (mWrapperAdapter != null) {
            List<Object> dataList = mWrapperAdapter.getDataList();
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Only express ad views are dropped from the static map and destroyed; house
                    // and Baidu rows are left as they are.
                    if (dataList.get(i) instanceof NativeExpressADView) {
                        mAdViewPositionMap.remove(dataList.get(i));
                        ((NativeExpressADView) dataList.get(i)).destroy();
                    }
                }
            }
        }
    }

    /**
     * Binds a NativeExpressADView into the express_ad_container of item_express_ad.
     */
    public static class AdvertisingHolder extends RecyclerHolder<NativeExpressADView> {
        public ViewGroup container;

        public AdvertisingHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.express_ad_container);
        }

        @Override
        public void onBindView(NativeExpressADView nativeExpressADView) {
            // Recorded on every bind, before the early return, so onADClosed gets the latest
            // position.
            mAdViewPositionMap.put(nativeExpressADView, getLayoutPosition());
            // 广告复用需要重新render
            if (container.getChildCount() > 0
                    && container.getChildAt(0) == nativeExpressADView) {
                return;
            }

            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // A view can have only one parent, so it is detached from any previous holder before
            // addView.
            if (nativeExpressADView.getParent() != null) {
                ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
            }

            container.addView(nativeExpressADView);
            // Renders only after the view is attached to this container.
            nativeExpressADView.render();
        }
    }
}
