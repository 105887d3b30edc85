/*
 * Shows a pull-to-refresh, load-more list of posts for one feed type taken from the fragment
 * arguments, and mixes ads from several native ad SDKs into it. The recommended type sets up in
 * onCreateView and every other type on its first lazyLoad; getLoad wires the listeners and a
 * WrapperAdapter that picks a holder by item class. getPosts pages with mRowkey as the cursor,
 * prepends a page on refresh or appends it on load-more, then picks up to two random slots and
 * calls getAdvertising for each. getAdvertising inserts a repository ad, or, when none comes back,
 * asks one randomly chosen enabled SDK; express ads return through this fragment's listener
 * callbacks and behaviorSubject.
 */
package com.misaren.explorer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.adapter.base.WrapperAdapter;
import com.misaren.explorer.config.ad.ad360.HttpConnectionUtil;
import com.misaren.explorer.config.ad.toutiao.TTAdManagerHolder;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.app.Advertising;
import com.misaren.explorer.data.bean.explorer.configuration.Ad360;
import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean;
import com.misaren.explorer.data.bean.wordpress.CategoryPost;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.RefreshPostEvent;
import com.misaren.explorer.fragment.base.BaseFragment;
import com.misaren.explorer.holder.AdvertisingImageHolder;
import com.misaren.explorer.holder.LastTimeHolder;
import com.misaren.explorer.holder.PostGalleryHolder;
import com.misaren.explorer.holder.PostHolder;
import com.misaren.explorer.holder.PostImageHolder;
import com.misaren.explorer.holder.PostVideoHolder;
import com.misaren.explorer.holder.PostVideoRecommendHolder;
import com.misaren.explorer.interfaces.OnPostListener;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.SimpleDividerDecoration;
import com.misaren.explorer.view.app.FastScrollManger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PostListFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = LogHelper.makeLogTag("PostListFragment");

    /**
     * Rowkey of the last post of the latest non-empty page; sent as the cursor on load-more and
     * replaced by an empty string on refresh.
     */
    private String mRowkey;
    /**
     * Feed type from the Headlines_type argument; it is copied onto each new post as its type name
     * and compared with the type of each RefreshPostEvent.
     */
    private String mType;
    /**
     * isPrepared is set once the views exist and cleared after lazyLoad runs. isPullDown selects
     * refresh (true) or load-more (false) and is read again by every later stage of getPosts, so
     * it has to be set before each call.
     */
    private boolean isPrepared, isPullDown;

    /**
     * Maps each bound express ad view to the layout position it was last bound at: filled in
     * AdvertisingHolder.onBindView, read and cleared by onADClosed, cleared per view in
     * onDestroyView. Being static, it is shared by every instance of this fragment.
     */
    private static HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private StateView stateView;
    private FloatingActionButton ivTop;
    TextView mTvRecommendHint;
    /**
     * Package-visible so the ad listener classes in this package can insert into it; it is created
     * in getLoad and stays null until then.
     */
    WrapperAdapter<Object> mWrapperAdapter;

    private NativeExpressAD mADManager = null;
    /**
     * Replaced on every advertising() call; onADLoaded and onNoAD push into whichever subject is
     * current.
     */
    private BehaviorSubject<List<NativeExpressADView>> behaviorSubject;

    /**
     * Adapter item count taken when a non-empty page arrives, before it is merged; load-more uses
     * it as the lower bound for ad slots so ads land among the appended rows.
     */
    private int mPostSize;

    private TTAdNative mTTAdNative;
    /**
     * Feed ad request for TTAdNative: one ad per request, deep links allowed, images accepted at
     * 640x320.
     */
    private AdSlot adSlot = new AdSlot.Builder()
            .setCodeId("YOUR_TT_CODE_ID")
            .setSupportDeepLink(true)
            .setImageAcceptedSize(640, 320)
            .setAdCount(1)
            .build();

    /**
     * Stores the type under the Headlines_type key that onCreateView reads back.
     */
    public static PostListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Headlines_type", type);
        PostListFragment instance = new PostListFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Express ads take the full width and an automatic height.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // This fragment is passed as the NativeExpressADListener, so load results come back
        // through onADLoaded and onNoAD below.
        mADManager = new NativeExpressAD(this.getActivity(), adSize, "YOUR_GDT_APP_ID", Constants.getAdvertisingStyle(), this);
        // Video express ads autoplay muted, on Wi-Fi only, with the duration limits set just
        // below.
        mADManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build());
        mADManager.setMaxVideoDuration(60);
        mADManager.setMinVideoDuration(5);
        mADManager.setVideoPlayPolicy(1);
        // The TTAdNative loader is built from the application context; getAdvertising skips that
        // SDK while it is null.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.recycler);
        ivTop = view.findViewById(R.id.iv_top);
        mTvRecommendHint = view.findViewById(R.id.tv_recommend_hint);
        stateView = StateView.inject(view);

        mType = getArguments().getString("Headlines_type", "toutiao");
        // The recommended feed is set up at once; other types defer getLoad and the event
        // subscription to lazyLoad.
        if (mType.equals(Constants.RECOMMENDED_ARTICLE)) {
            getLoad();
            onRefreshPostEvent();
        }

        // lazyLoad checks this flag, so it can only run its setup after the views above exist.
        isPrepared = true;
        LogHelper.i("PostListFragment", "onCreateView");

        return view;
    }

    /**
     * Subscribes to RefreshPostEvent on RxBus: an event for this fragment's type starts a
     * pull-down refresh with the spinner shown, and an event for any other type only scrolls this
     * list back to the top. The subscription is kept through addDisposable, and errors are logged
     * and shown as a toast.
     */
    private void onRefreshPostEvent() {
        addDisposable(RxBus.register(RefreshPostEvent.class)
                .subscribe(refreshPostEvent -> {
                    if (mType.equals(refreshPostEvent.getType())) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        isPullDown = true;
                        getPosts();
                    } else {
                        mRecyclerView.scrollToPosition(0);
                    }
                }, throwable -> {
                    LogHelper.e("throwable", throwable);
                    ToastUtils.show(throwable.getMessage());
                }));
    }

    @Override
    protected void lazyLoad() {
        // Runs only when the views are ready and the fragment is visible; clearing both flags at
        // the end keeps the setup from running again until they are set again.
        if (!isPrepared || !isVisible) {
            return;
        }
        // The recommended type has already done this setup in onCreateView.
        if (!mType.equals(Constants.RECOMMENDED_ARTICLE)) {
            getLoad();
            onRefreshPostEvent();
        }

        isPrepared = false;
        isVisible = false;
    }


    /**
     * Wires the top button, scroll listener, retry view, swipe refresh and adapter. It has to run
     * before getPosts, which reads mWrapperAdapter; addOnScrollListener adds one more listener on
     * each call.
     */
    private void getLoad() {
        // The floating button starts a full refresh, the same as a pull-down, rather than only
        // scrolling.
        ivTop.setOnClickListener(v -> {
            mSwipeRefreshLayout.setRefreshing(true);
            isPullDown = true;
            getPosts();
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast needs the layout manager set at the end of getLoad to be a
                // LinearLayoutManager.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                // The button shows only when the list comes to rest away from the first item, and
                // hides while the user drags.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItemPosition == 0) {
                        ivTop.setVisibility(View.GONE);
                    } else {
                        ivTop.setVisibility(View.VISIBLE);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ivTop.setVisibility(View.GONE);
                }
            }
        });
        // Retry turns load-more back on, hides the retry view and fetches again as a refresh.
        stateView.setOnRetryClickListener(() -> {
            mWrapperAdapter.setLoadMoreEnabled(true);
            isPullDown = true;
            stateView.showContent();
            getPosts();
        });
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            mWrapperAdapter.setLoadMoreEnabled(true);
            isPullDown = true;
            getPosts();
        });
        // Holder choice depends on item class: posts by video flag, type name, marker flag and
        // image count; express ad views get the container holder; repository ads and the other SDK
        // ad objects share AdvertisingImageHolder.
        mWrapperAdapter = new WrapperAdapter<Object>(mOnPostListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                Object item = getItem(position);
                if (item instanceof PostsBean) {
                    PostsBean post = (PostsBean) item;
                    // The video flag is checked before isLastTime, and video posts of the
                    // recommended type get their own layout.
                    if (post.isHas_video()) {
                        if (post.getTypeName().equals(Constants.RECOMMENDED_ARTICLE)) {
                            return new ItemWrapper(R.layout.item_post_video_recommend, PostVideoRecommendHolder.class);
                        } else {
                            return new ItemWrapper(R.layout.item_post_video, PostVideoHolder.class);
                        }
                    } else if (post.isLastTime()) {
                        // Marker row: getPosts appends new PostsBean(true) after a refresh page
                        // and removes rows with this flag before the next refresh.
                        return new ItemWrapper(R.layout.item_last_time, LastTimeHolder.class);
                    } else {
                        // Image counts other than 0, 1 and 3 fall through to the plain post layout
                        // at the end; for example, 2 images use item_post.
                        if (post.getImages().size() == 0) {
                            return new ItemWrapper(R.layout.item_post, PostHolder.class);
                        } else {
                            if (post.getImages().size() == 1) {
                                return new ItemWrapper(R.layout.item_post_image, PostImageHolder.class);
                            } else if (post.getImages().size() == 3) {
                                return new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class);
                            }
                        }
                    }
                } else if (item instanceof NativeExpressADView) {
                    return new ItemWrapper(R.layout.item_express_ad, AdvertisingHolder.class);
                } else if (item instanceof Advertising || item instanceof NativeResponse || item instanceof Ad360 || item instanceof TTFeedAd) {
                    return new ItemWrapper(R.layout.item_tomato_advertising, AdvertisingImageHolder.class);
                }
                return new ItemWrapper(R.layout.item_post, PostHolder.class);
            }

            @Override
            public void onLoadMore() {
                isPullDown = false;
                getPosts();
            }
        };
        mRecyclerView.setAdapter(mWrapperAdapter);
        mRecyclerView.setLayoutManager(new FastScrollManger(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity()));
    }

    /**
     * Fetches one page for mType and runs it through four stages: update the cursor, merge with
     * the current items, insert into the adapter, then place ads for pages of 5 or more items.
     * Every stage reads isPullDown at the time it runs. On failure the retry view shows if the
     * adapter is empty; otherwise the adapter is told the load failed.
     */
    private void getPosts() {
        // A refresh asks for the newest page with an empty cursor; load-more passes the last
        // rowkey seen.
        addDisposable(PostsRepository.getThirdPartyPost(mType, isPullDown ? "" : mRowkey)
                .flatMap(categoryPost -> {
                    // Stores the cursor for the next load-more. An empty page keeps it.
                    if (categoryPost.getPosts().isEmpty()) return Observable.just(categoryPost.getPosts());
                    mRowkey = categoryPost.getPosts().get(categoryPost.getPosts().size() - 1).getRowkey();
                    return Observable.just(categoryPost.getPosts());
                })
                .flatMap(newPostsBeans -> {
                    List<Object> mData = new ArrayList<>();
                    if (newPostsBeans.size() != 0) {
                        List<Object> allPostsBean = mWrapperAdapter.getDataList();
                        // Taken before any marker row is removed; load-more uses it later as the
                        // lower bound for ad slots.
                        mPostSize = allPostsBean.size();
                        if (allPostsBean.size() != 0) {
                            for (int i = 0; i < allPostsBean.size(); i++) {
                                // On refresh the old marker row is dropped from the adapter's list
                                // so only the new page carries one; i-- keeps the scan on the
                                // element that shifted into the freed index.
                                if (isPullDown) {
                                    if (allPostsBean.get(i) instanceof PostsBean) {
                                        if (((PostsBean) allPostsBean.get(i)).isLastTime()) {
                                            allPostsBean.remove(i--);
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < allPostsBean.size(); i++) {
                                for (int j = 0; j < newPostsBeans.size(); j++) {
                                    if (allPostsBean.get(i) instanceof PostsBean) {
                                        PostsBean mPostsBean = (PostsBean) allPostsBean.get(i);
                                        // Refresh only, and only when the list already holds
                                        // posts: new posts get the fixed time text, and any new
                                        // post whose URL matches an existing post is dropped, with
                                        // j-- keeping the scan in step after a removal.
                                        if (isPullDown) {
                                            newPostsBeans.get(j).setCreate_time("刚刚");
                                            // 避免添加已有数据
                                            if (newPostsBeans.get(j).getUrl().equals(mPostsBean.getUrl())) {
                                                newPostsBeans.remove(j--);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 添加最后一条
                        if (isPullDown && newPostsBeans.size() > 3) {
                            // The size is taken after duplicates are removed, so a page of 6 posts
                            // with 3 duplicates keeps 3 posts and gets no marker.
                            newPostsBeans.add(newPostsBeans.size(), new PostsBean(true));
                        }
                        for (int i = 0; i < newPostsBeans.size(); i++) {
                            // The type name set here decides the video layout in getItemHolder.
                            newPostsBeans.get(i).setTypeName(mType);
                        }

                    }
                    mData.addAll(newPostsBeans);
                    // The spinner stops here, before the adapter changes, for both modes and for
                    // an empty page too.
                    mSwipeRefreshLayout.setRefreshing(false);
                    return Observable.just(mData);
                })
                .flatMap(list -> {
                    if (isPullDown) {
                        // setRecommendHint shows the post count. For example, 9 posts plus the marker
                        // give a size of 10 and show 9.
                        setRecommendHint(list.size());
                        // A refresh prepends the page at index 0, redraws the whole list and
                        // scrolls back to the top.
                        mWrapperAdapter.addAll(0, list);
                        mWrapperAdapter.notifyDataSetChanged();
                        mRecyclerView.smoothScrollToPosition(0);
                    } else {
                        // An empty load-more page turns load-more off until a swipe refresh or
                        // retry turns it on again.
                        if (list.size() == 0) {
                            mWrapperAdapter.setLoadMoreEnabled(false);
                        }
                        mWrapperAdapter.addAll(list);
                    }
                    return Observable.just(list);
                })
                .filter(new Predicate<List<Object>>() {
                    @Override
                    public boolean test(List<Object> list) throws Exception {
                        // Ads are placed only for pages of at least 5 items (counting the marker
                        // on refresh); smaller pages stop here.
                        return list.size() != 0 && list.size() >= 5;
                    }
                })
                .subscribe(postsBeans -> {
                    HashSet<Integer> integers = new HashSet<>();
                    if (isPullDown) {
                        // Refresh slots fall in [1, page size), so no ad goes above the first row.
                        // Load-more slots fall in [mPostSize, current count): with 12 rows before
                        // and 8 appended, slots run from 12 to 19.
                        integers = randomSet(1, postsBeans.size(), 2);
                    } else {
                        if (postsBeans.size() > 5) {
                            integers = randomSet(mPostSize, mWrapperAdapter.getDataList().size(), 2);
                        } else {
                            integers = randomSet(mPostSize, mWrapperAdapter.getDataList().size(), 2);
                        }
                    }
                    // Each slot starts its own ad request.
                    for (Integer integer : integers) {
                        getAdvertising(postsBeans, integer);
                    }
                }, throwable -> {
                    // Error path: an empty adapter shows the retry view, otherwise the adapter
                    // marks the load as failed; the spinner stops in both cases.
                    if (mWrapperAdapter.getCount() == 0) {
                        stateView.showRetry();
                    } else {
                        mWrapperAdapter.isLoadFailed();
                    }
                    LogHelper.e(TAG, throwable);
                    ToastUtils.show(throwable.getMessage());
                    mSwipeRefreshLayout.setRefreshing(false);
                }));
    }

    /**
     * Requests ads from PostsRepository.getAdvertising with device identifiers and inserts the
     * first at postSize when the page has more than 3 items. When none come back, it reads the
     * AdenabledBean rows, keeps the enabled ones whose pinyin is one of the four keys listed,
     * picks one at random and maps it to adType 0 to 3, which picks the express ad, BaiduNative,
     * HttpConnectionUtil or TTAdNative path. Those paths insert later, from callbacks, at the same
     * postSize.
     */
    public void getAdvertising(List<Object> postsBeans, int postSize) {
        addDisposable(PostsRepository.getAdvertising(0,
                Utils.getIMEI(getActivity()),
                System.getProperty("http.agent"),
                36,
                Utils.getIMSI(getActivity()), 1)
                .subscribe(tomatoAdvertisings -> {
                    if (tomatoAdvertisings.size() != 0) {
                        if (postsBeans.size() > 3) {
                            mWrapperAdapter.add(postSize, tomatoAdvertisings.get(0));
                        }
                    } else {
                        // Fallback when the list is empty: the enabled SDKs come from the locally
                        // stored AdenabledBean table.
                        List<AdenabledBean> adenabledBeans = LocalDataSource.getInstance().getLiteOrm().query(AdenabledBean.class);
                        List<AdenabledBean> result = new ArrayList<>();
                        for (int i = 0; i < adenabledBeans.size(); i++) {
                            if (adenabledBeans.get(i).getPinyin().equals("GDTXXL") ||
                                    adenabledBeans.get(i).getPinyin().equals("BDXXL") ||
                                    adenabledBeans.get(i).getPinyin().equals("JRTTXXL") ||
                                    adenabledBeans.get(i).getPinyin().equals("AD360")) {
                                if (adenabledBeans.get(i).getEnabled() == 1) {
                                    result.add(adenabledBeans.get(i));
                                }
                            }
                            // The pick runs once, on the last row, when result already holds every
                            // enabled match.
                            if (i == adenabledBeans.size() - 1) {
                                for (AdenabledBean adenabledBean : result) {
                                    LogHelper.e(TAG, "ad all type : " + adenabledBean.getPinyin());
                                }
                                // Each enabled key is equally likely; with three enabled keys each
                                // has a 1 in 3 chance.
                                AdenabledBean adenabledBean = result.get(new Random().nextInt(result.size()));
                                LogHelper.e(TAG, "ad type : " + adenabledBean.getPinyin());
                                int adType = -1;
                                String type = adenabledBean.getPinyin();
                                // Keys map to numbers 0 to 3, and the second switch sends the
                                // request on that number.
                                switch (type) {
                                    case "JRTTXXL":
                                        adType = 3;
                                        break;
                                    case "AD360":
                                        adType = 2;
                                        break;
                                    case "BDXXL":
                                        adType = 1;
                                        break;
                                    case "GDTXXL":
                                        adType = 0;
                                        break;
                                }
                                switch (adType) {
                                    case 0:
                                        // adType 0: loads one express ad; a view from onADLoaded
                                        // is inserted, and the empty list from onNoAD inserts
                                        // nothing.
                                        addDisposable(advertising()
                                                .subscribe(nativeExpressADViews -> {
                                                    if (postsBeans.size() > 3) {
                                                        if (nativeExpressADViews.size() > 0) {
                                                            mWrapperAdapter.add(postSize, nativeExpressADViews.get(0));
                                                        }
                                                    }
                                                }));
                                        break;
                                    case 1:
                                        // adType 1: the listener keeps this fragment and postSize
                                        // and inserts the first response when it loads.
                                        BaiduNative baiduNative = new BaiduNative(getActivity(), "YOUR_BAIDU_AD_PLACE_ID", new BaiduNativeListener(this, postSize));
                                        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
                                        baiduNative.makeRequest(requestParameters);
                                        break;
                                    // adType 2: Ad360Consumer builds and inserts the item, and
                                    // ThrowableConsumer only logs a failure.
                                    case 2:
                                        // HttpConnectionUtil.execute runs on the io thread; the
                                        // answer is delivered on the main thread.
                                        Observable.fromCallable(() -> HttpConnectionUtil.execute(getActivity()))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Ad360Consumer(this, postSize), new ThrowableConsumer(this));
                                        break;
                                    case 3:
                                        // adType 3: nothing is requested when onCreate produced no
                                        // TTAdNative loader.
                                        if (mTTAdNative != null) {
                                            mTTAdNative.loadFeedAd(adSlot, new TouTiaoFeedAdListener(this, postSize));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }, throwable -> LogHelper.e(TAG, throwable)));
    }

    /**
     * 产生随机数
     *
     * @param rmin  最小范围
     * @param rmax  最大范围
     * @param count 产生多少个
     * @return set
     */
    public static HashSet<Integer> randomSet(int rmin, int rmax, int count) {
        // Returns up to count distinct ints in [rmin, rmax). Example: rmin 20, rmax 30 and count 2
        // give values from 20 to 29, and a repeated draw is drawn once more. result holds two draws, so
        // count must not exceed 2. When rmax equals rmin, every draw is rmin.
        HashSet<Integer> diff = new HashSet<Integer>();
        int[] result = new int[2];
        for (int i = 0; i < count; i++) {
            // Math.random() stays below 1, so temp stays below rmax: with rmin 12, rmax 20 and a
            // random value of 0.99, (int) 7.92 + 12 gives 19.
            int temp = (int) (Math.random() * (rmax - rmin)) + rmin;
            result[i] = temp;
            diff.add(temp);
        }
        // When a repeated draw leaves fewer than count values, the recursive call draws only the
        // shortfall; draws 15 and 15 give a set of 1, so one more value is drawn and added.
        if (diff.size() < count || (result[0] - result[1] == 1) || result[1] - result[0] == 1) {
            diff.addAll(randomSet(rmin, rmax, count - diff.size()));
        }
        return diff;
    }

    /**
     * Starts one express ad load and returns the shared stream of a new subject, which gets one
     * list and then completes when onADLoaded or onNoAD fires.
     */
    public Observable<List<NativeExpressADView>> advertising() {
        behaviorSubject = BehaviorSubject.create();
        mADManager.loadAD(1);
        return behaviorSubject.share();
    }

    @Override
    public void onNoAD(AdError adError) {
        LogHelper.e(TAG, "adError: " + adError.getErrorMsg());
        behaviorSubject.onNext(new ArrayList<NativeExpressADView>(0));
        behaviorSubject.onComplete();
    }

    /**
     * A click on a post opens its URL in TomatoWebViewActivity, and clicks on other item types are
     * ignored; delete removes the row at the given position.
     */
    private OnPostListener mOnPostListener = new OnPostListener() {

        @Override
        public void onPostClick(int position) {
            Object o = mWrapperAdapter.getItem(position);
            if (o instanceof PostsBean) {
                PostsBean postBean = (PostsBean) o;
                TomatoWebViewActivity.start(getActivity(), postBean.getUrl(), true);
            }
        }

        @Override
        public void onDeleteItem(int position) {
            mWrapperAdapter.remove(position);
        }
    };

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        LogHelper.e(TAG, "onADLoaded: " + ads.size());
        behaviorSubject.onNext(ads);
        behaviorSubject.onComplete();
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.INFORMATION_FLOW);
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onRenderFail: " + nativeExpressADView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onRenderSuccess: " + nativeExpressADView.toString());
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADExposure: " + nativeExpressADView.toString());
    }

    /**
     * Only clicks are counted for the information flow; the other callbacks just log.
     */
    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADClicked: " + nativeExpressADView.toString());
        StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.INFORMATION_FLOW);

    }

    /**
     * Takes the closed view's last bound position out of mAdViewPositionMap and deletes the row at
     * that position.
     */
    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogHelper.e(TAG, "onADClosed: " + nativeExpressADView.toString());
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
     * Removes from the adapter's data list directly, then sends both a removal notice and a full
     * change notice.
     */
    public void removeADView(int position) {
        mWrapperAdapter.getDataList().remove(position);
        mWrapperAdapter.notifyItemRemoved(position); // position为删除数据所在的位置
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * An empty refresh shows the up-to-date text; otherwise the count of new posts (size - 1 when
     * the page ends with the marker, which pages of more than 3 posts get). The hint stays for
     * 1 second, then slides up by its own height over 300 ms.
     */
    private void setRecommendHint(int size) {
        if (size == 0) {
            mTvRecommendHint.setText("最新头条啦，等会儿再刷新哦...");
        } else {
            mTvRecommendHint.setText(" 已为您更新" + (size > 3 ? size - 1 : size) + "条资讯");
        }
        mTvRecommendHint.setVisibility(View.VISIBLE);
        // The one-second wait runs on the io scheduler and the slide-up starts on the main thread;
        // RecommendHintAnimationListener hides the hint when the animation ends.
        addDisposable(Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    animation.setDuration(300);
                    animation.setAnimationListener(new RecommendHintAnimationListener(this));
                    mTvRecommendHint.startAnimation(animation);
                }));
    }

    /**
     * Destroys every express ad view still in the adapter and drops it from the static position
     * map before the views go away; other items are left alone.
     */
    @Override
    public void onDestroyView() {
        if (mWrapperAdapter != null) {
            List<Object> data = mWrapperAdapter.getDataList();
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof NativeExpressADView) {
                        NativeExpressADView ad = (NativeExpressADView) data.get(i);
                        mAdViewPositionMap.remove(ad);
                        ad.destroy();
                    }
                }
            }
        }
        super.onDestroyView();
    }

    /**
     * Holds a NativeExpressADView inside express_ad_container and renders it; it is static, so it
     * can only reach the fragment's static members.
     */
    public static class AdvertisingHolder extends RecyclerHolder<NativeExpressADView> {

        public ViewGroup container;

        public AdvertisingHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.express_ad_container);
        }

        @Override
        public void onBindView(NativeExpressADView nativeExpressADView) {
            // Records the position on every bind, so onADClosed removes the row where the view was
            // last shown.
            mAdViewPositionMap.put(nativeExpressADView, getLayoutPosition());
            // 保证每次都是同一个NativeExpressADView实例
            if (container.getChildCount() > 0
                    && container.getChildAt(0) == nativeExpressADView) {
                return;
            }
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // A view can have only one parent, so it is detached from any earlier container before
            // being added and rendered.
            if (nativeExpressADView.getParent() != null) {
                ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
            }
            container.addView(nativeExpressADView);
            nativeExpressADView.render();
        }
    }
}
