/*
 * Shows one article in a WebView that is the header of a RecyclerView, loads the article's
 * comments page by page beneath it, and adds bottom actions for writing a comment, toggling the
 * collection state and sharing. Callers open it through the start overloads, which pack the extras
 * that initView reads. setWebView then wires the WebView clients, and the first onPageFinished
 * starts comment loading, the guide overlay and the action listeners. Pages call back into the app
 * through the JavaScriptInterface bridge. For logged-in users on non-video headline articles,
 * scroll and time checks decide when a reward request is sent. The static share fields are shared
 * by every instance, and each instance restores them from its own intent in onResume.
 */
package com.misaren.explorer.activity.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nukc.stateview.StateView;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.UpdateStatusActivity;
import com.misaren.explorer.activity.general.ImagePreviewActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.adapter.CommentAdapter;
import com.misaren.explorer.data.Constants;
import com.misaren.explorer.data.bean.wordpress.Comment;
import com.misaren.explorer.data.bean.wordpress.PostsBean;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.StringUtils;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.MyToastUtils;
import com.misaren.explorer.utils.app.QQShareListener;
import com.misaren.explorer.utils.app.ShareUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.UMengUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.CustomDialog;
import com.misaren.explorer.view.SimpleDividerDecoration;
import com.misaren.explorer.view.app.FastScrollManger;
import com.misaren.explorer.view.app.TomatoWebView;
import com.misaren.explorer.view.guide.HighLightGuideView;
import com.misaren.explorer.view.video.NiceVideoPlayer;
import com.misaren.explorer.view.video.NiceVideoPlayerController;
import com.misaren.explorer.view.video.NiceVideoPlayerManager;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *      desc   : 详情web页面
 * </pre>
 */
public class WebViewCommentActivity extends UpdateStatusActivity {


    /**
     * 资源链接
     */
    public static final String EXTRA_URL = "extra_url";

    /**
     * 图片链接
     */
    public static final String EXTRA_IMAGE_URL = "extra_image_url";

    /**
     * 描述
     */
    public static final String EXTRA_IS_CONT = "extra_is_description";

    /**
     * 头条
     */
    public static final String EXTRA_IS_HEADLINES = "extra_is_headlines";

    /**
     * 资源id
     */
    public static final String EXTRA_IS_PID = "extra_is_pid";

    /**
     * 新手引导类型
     */
    public static final String EXTRA_GUIDE = "extra_guide";

    /**
     * 是否显示分享菜单
     */
    public static final String EXTRA_IS_MENU = "extra_is_menu";

    /**
     * 速转视频状态
     */
    public static final String EXTRA_HASVIDEO = "extra_hasVideo";

    /**
     * 资源实体
     */
    public static final String EXTRA_POSTBEAN = "extra_PostBean";



    /**
     * RecyclerView
     */
    private RecyclerView mRecyclerView;

    /**
     * CommentAdapter
     */
    private CommentAdapter mAdapter;

    /**
     * 发表评论
     */
    private TextView mWriteCommentLayout;

    /**
     * 评论入口
     */
    private FrameLayout mActionCommontLayout;


    /**
     * 收藏View
     */
    private ImageView mActionFavor;

    /**
     * 分享的View
     */
    private ImageView mActionRepost;

    /**
     * 加载指示器
     */
    private ProgressBar mProgressBar;

    /**
     * TomatoWebView
     */
    private TomatoWebView mWebView;

    /**
     * toolbar
     */
    private Toolbar mToolbar;

    /**
     * 未读数
     */
    private TextView mTvUnreadCount;

    /**
     * 没数据时的View
     */
    private StateView mStateView;

    /**
     * pid
     */
    private int mPid;

    /**
     * 新手引导
     */
    private int mGuideType;

    /**
     * 获取评论的页数
     */
    private int mPage = 1;

    /**
     * 评论数量
     */
    private int mCommentCount;

    /**
     * 资源链接
     */
    public static String mUrl;

    /**
     * 标题
     */
    public static String mTitle;

    /**
     * 图标
     */
    public static String mImageUrl = "http://download.app.example/img/logo.png";

    /**
     * 描述
     */
    public static String description;

    /**
     * Set once the scrolled distance passes 60% of the measured range. Together with
     * isArrivalsTime it gates postAddVideoRed. Neither flag is reset anywhere in this class, so
     * the pair can be completed at most once per instance.
     */
    private boolean isRed = false;//滑动长度是否达标

    /**
     * Set to true only by the timer that scrollChanged starts, after a delay in milliseconds taken
     * from getScrolledDistanceAll.
     */
    private boolean isArrivalsTime = false;//是否到达时间

    /**
     * Stops later scroll events, and the extra listeners that repeated page loads register, from
     * starting the read-time timer again.
     */
    private boolean isCarriedRx = false;//是否已开始计时


    /**
     * 是否头条
     */
    private boolean mIsHeadlines;

    /**
     * 设置是否显示菜单
     */
    private boolean mIsShowMenu;
    /**
     * 记录是否获取过数据
     */
    private boolean isGetComment = false;

    /**
     * 视频状态
     */
    private boolean mHasVideo;

    /**
     * 视屏播放
     */
    private NiceVideoPlayer mNiceVideoPlayer;

    /**
     * Close button on the video toolbar. Like the toolbar's navigation icon, it only finishes the
     * activity.
     */
    private ImageView btnQuit;

    /**
     * Kept in a field. It moves the progress bar and sets the toolbar title and mTitle from the
     * page's title.
     */
    private CustomChromeClient mWebChromeClient;

    /**
     * Read from EXTRA_POSTBEAN, so it is null unless the video-recommend start overload was used.
     * setWebView builds the video player only when this is non-null and mHasVideo is true.
     */
    private PostsBean postsBean;

    /**
     * llToolbarRootView and rlToolbar are alternative toolbars. setWebView shows rlToolbar
     * together with the video frame when a player is set up, and shows llToolbarRootView
     * otherwise.
     */
    private LinearLayout llToolbarRootView;
    private RelativeLayout rlToolbar;
    private FrameLayout mFlVideo;

    /**
     * Only this overload accepts a context that is not an Activity. It passes no pid or image, so
     * initView sets mPid to -1 and mImageUrl keeps whatever value the static field already holds.
     */
    public static void start(Context context, String url, String desc, boolean mIsShowMenu, boolean mIsHeadlines) {
        Intent intent = new Intent(context, WebViewCommentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_MENU, mIsShowMenu);
        intent.putExtra(EXTRA_IS_HEADLINES, mIsHeadlines);
        intent.putExtra(EXTRA_IS_CONT, desc);
        // A push receiver's context is no Activity: the screen then opens in a task of its own.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The fade transition can be applied only when the caller is an Activity.
        if (context instanceof Activity) ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * This overload and the ones below it cast the context to Activity for the fade transition, so
     * they must be called from an Activity.
     */
    public static void start(Context context, String url, String imageUrl, String desc, int pid, boolean isHeadlines) {
        Intent intent = new Intent(context, WebViewCommentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        intent.putExtra(EXTRA_IS_CONT, desc);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Also passes a guide type. After the first page load, showHintView shows an overlay for 0, 1
     * or 2 and shows nothing for any other value.
     */
    public static void start(Context context, String url, String imageUrl, String desc, int pid, boolean isHeadlines, int guide) {
        Intent intent = new Intent(context, WebViewCommentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        intent.putExtra(EXTRA_IS_CONT, desc);
        intent.putExtra(EXTRA_GUIDE, guide);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 速转视频
     */
    public static void start(Context context, String url, String imageUrl, String desc, int pid, boolean isHeadlines, boolean hasVideo) {
        // Sets EXTRA_HASVIDEO, so initView loads the pid-based page instead of the URL and the
        // screen is kept on. Without a PostsBean, setWebView still builds no player.
        Intent intent = new Intent(context, WebViewCommentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        intent.putExtra(EXTRA_IS_CONT, desc);
        intent.putExtra(EXTRA_HASVIDEO, hasVideo);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 速转推荐视频
     */
    public static void start(Context context, String url, String imageUrl, String desc, int pid, boolean isHeadlines, boolean hasVideo, PostsBean postsBean) {
        // The only overload that supplies a PostsBean, which is what lets setWebView build the
        // video player. The bridge's videoRecommend opens the screen through it.
        Intent intent = new Intent(context, WebViewCommentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_IS_PID, pid);
        intent.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        intent.putExtra(EXTRA_IS_CONT, desc);
        intent.putExtra(EXTRA_HASVIDEO, hasVideo);
        intent.putExtra(EXTRA_POSTBEAN, postsBean);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_comment);
        // initView must run first, because it reads the extras, creates mWebView and starts the
        // load that setWebView's clients then observe.
        initView();
        //防止播放视频时屏幕锁定
        if (mHasVideo) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setWebView();
        // Runs on every creation, but the dialog only appears for headline articles while the user
        // is logged out and the guide has not been dismissed today.
        showLoginHint();
    }

    private void initView() {
        mStateView = StateView.inject(this, true);
        // A missing extra counts as a headline article, so the comment, collection and reward
        // features are on by default.
        mIsHeadlines = getIntent().getBooleanExtra(EXTRA_IS_HEADLINES, true);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        description = getIntent().getStringExtra(EXTRA_IS_CONT);
        postsBean = getIntent().getParcelableExtra(EXTRA_POSTBEAN);
        mIsShowMenu = getIntent().getBooleanExtra(EXTRA_IS_MENU, true);
        mHasVideo = getIntent().getBooleanExtra(EXTRA_HASVIDEO, false);
        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Only a non-empty image URL replaces the static value. An empty extra keeps the value
            // left by the default or by an earlier instance.
            mImageUrl = imageUrl;
        }
        //获取资源id
        mPid = getIntent().getIntExtra(EXTRA_IS_PID, -1);
        mGuideType = getIntent().getIntExtra(EXTRA_GUIDE, -1);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The adapter starts empty. Because the header takes adapter position 0, data index i
        // shows at adapter position i + 1.
        mAdapter = new CommentAdapter(new ArrayList<>(), null, mPid, getCompositeDisposable(), false);
        @SuppressLint("InflateParams") View headerView = View.inflate(this, R.layout.layout_webview, null);
        mWebView = headerView.findViewById(R.id.web_view);
        // Placing the WebView in the header makes the article and the comment list scroll as one
        // list. The scroll-distance helpers measure child 0 of the RecyclerView, which is the
        // header while it is on screen.
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setLayoutManager(new FastScrollManger(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
        if (mHasVideo) {
            // With a video, a fixed page is loaded with the pid as a query parameter instead of
            // EXTRA_URL, so the launching overload must supply the pid.
            mWebView.loadUrl("https://page.app.example/p/index.html?pid=" + mPid);
        } else {
            mWebView.loadUrl(mUrl);
        }

        mProgressBar = findViewById(R.id.progress_bar);
        mWriteCommentLayout = findViewById(R.id.write_comment_layout);
        mTvUnreadCount = findViewById(R.id.tv_unread_count);
        mActionCommontLayout = findViewById(R.id.action_commont_layout);
        mActionFavor = findViewById(R.id.action_favor);
        mActionRepost = findViewById(R.id.action_repost);
        mToolbar = findViewById(R.id.toolbar);

        llToolbarRootView = findViewById(R.id.ll_toolbar_root_view);
        rlToolbar = findViewById(R.id.rl_toolbar);
        btnQuit = findViewById(R.id.btn_quit);
        mFlVideo = findViewById(R.id.fl_video);
        // The toolbar has to be set as the support action bar first. Otherwise getSupportActionBar
        // on the next line has no bar to return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        // Retry simply reloads the WebView. The retry state itself is shown by onReceivedError.
        mStateView.setOnRetryClickListener(() -> mWebView.reload());
        btnQuit.setOnClickListener(v->{
            finish();
        });
    }

    /***
     * 设置WebView
     */
    private void setWebView() {
        // Registers the bridge object before the clients are set. bridgeFor is later called with
        // every http(s) URL the page navigates to.
        mWebView.setBridge(new JavaScriptInterface(this), mWebView.getUrl());

        mWebChromeClient = new CustomChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mStateView.showRetry();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Called for every loaded resource, so the toolbar title and mTitle are updated
                // many times while a page loads. onReceivedTitle may then set the toolbar title
                // back to empty for headline articles.
                mTitle = view.getTitle();
                //获取WebView的标题
                mToolbar.setTitle(view.getTitle());
            }

            /**
             * 页面开始加载
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 非http链接询问后交给对应应用打开
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL not starting with "http" is treated as an app link. https URLs also
                // start with "http", so they never enter this branch.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                    // When no installed app handles the scheme, returning true drops the
                    // navigation with no message, so the WebView never tries to load the URL.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        return true;
                    }
                    // Picks the label shown in the dialog by which of three domains the URL
                    // contains. If several match, the last check wins. If none match, the title
                    // has an empty app name.
                    String shopping = "";
                    if (url.contains("taobao.com")) {
                        shopping = "手机淘宝";
                    }
                    if (url.contains("jd.com")) {
                        shopping = "手机京东";
                    }
                    if (url.contains("tmall.com")) {
                        shopping = "手机天猫";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewCommentActivity.this);
                    builder.setTitle("即将打开”" + shopping + "“应用，立即打开?");
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.setPositiveButton("打开", (dialog, which) -> {
                        dialog.dismiss();
                        view.post(() -> ToastUtils.show("正在打开APP...."));
                        // Starts the target app in its own task, resetting that task if needed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    });
                    builder.show();
                    // Returning true cancels the load in the WebView whether or not the user
                    // confirms in the dialog.
                    return true;
                }
                // For web links the bridge is bound to the new URL, and returning false lets the
                // WebView load the URL itself.
                mWebView.bridgeFor(url);
                return false;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Only a jump of more than 7 counts as abnormal. For example, old 1.0 and new 9.0
                // give scale = 1.0 / 9.0 * 100 ≈ 11.1, which is cast to 11 and passed to
                // setInitialScale as a percentage.
                if (newScale - oldScale > 7.0f) {
                    //异常放大时按比例缩放到屏幕的宽度
                    float scale = (oldScale / newScale * 100);
                    view.setInitialScale((int) scale);
                }
            }

            /**
             * 页面完成加载
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //防止多次获取评论
                if (!isGetComment) {
                    // onPageFinished can fire more than once per article. Without this flag, each
                    // call would append another page of comments, show the guide again and
                    // register the listeners again.
                    isGetComment = true;

                    //获取评论列表
                    getComment();
                    //新手引导
                    showHintView();
                    //设置监听
                    onListener();
                }
                // Runs on every finished load, so each load adds another scroll listener. The
                // shared flags still let the reward request go out at most once.
                if (Utils.isLogin() && !mHasVideo && mIsHeadlines) {
                    scrollChanged();
                }
            }
        });

        // Both the video flag and a PostsBean are required to build the player. Otherwise the
        // video frame and video toolbar stay hidden and the normal toolbar is shown.
        if (mHasVideo && postsBean != null) {
            mNiceVideoPlayer = findViewById(R.id.nice_video_player);
            mNiceVideoPlayer.setVisibility(View.VISIBLE);
            llToolbarRootView.setVisibility(View.GONE);
            rlToolbar.setVisibility(View.VISIBLE);
            mFlVideo.setVisibility(View.VISIBLE);
            NiceVideoPlayerController controller = new NiceVideoPlayerController(this);
            controller.setTitle(postsBean.getTitle());
            controller.setData(postsBean);
            mNiceVideoPlayer.setController(controller);
            mNiceVideoPlayer.setUp(postsBean.getVideo_path(), null);
            // getImages must return a list. An empty list only skips setting the cover image.
            if (postsBean.getImages().size() != 0) {
                controller.setImage(postsBean.getImages().get(0));
            }
        } else {
            llToolbarRootView.setVisibility(View.VISIBLE);
            rlToolbar.setVisibility(View.GONE);
            mFlVideo.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听
     */
    private void onListener() {
        // Only logged-in users on headline articles get the collection-state query and the read
        // report from getStatus. The click listeners below are attached in every case.
        if (Utils.isLogin() && mIsHeadlines) {
            //判断是否收藏
            addDisposable(PostsRepository.getCollectionState(mPid).subscribe(collectionState -> {
                if (collectionState.getIsCollected()) {//已收藏
                    mActionFavor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_collection_true));
                } else {
                    mActionFavor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_collection_false));
                }
            }, e -> {
                LogHelper.e("error", e);
            }));
            getStatus();
        }

        //写评论
        mWriteCommentLayout.setOnClickListener(view -> {
            // loginIfNeed returns true when it has sent the user to log in, and then no dialog
            // opens.
            if (Utils.loginIfNeed(this)) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
            @SuppressLint("InflateParams") final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);
            EditText mEditText = dialogView.findViewById(R.id.et_content);
            Button mReleaseBtn = dialogView.findViewById(R.id.btn_release);
            final AlertDialog alertDialog = builder.create();
            Window window = alertDialog.getWindow();
            alertDialog.setView(dialogView);
            window.setGravity(Gravity.BOTTOM);
            // The soft keyboard is requested only once the dialog is showing, so that the EditText
            // is attached when the request is made.
            alertDialog.setOnShowListener(dialog -> {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            });
            mReleaseBtn.setOnClickListener(view1 -> {
                // Only zero-length text is refused. Text made only of whitespace is still sent.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    ToastUtils.show("请输入内容");
                    return;
                }
                addDisposable(PostsRepository.posComment(mPid, mEditText.getText().toString()).subscribe(comment -> {
                    // The badge is updated locally, without fetching the count again. Above 99999
                    // it is capped, so 100000 shows "99999+".
                    mCommentCount++;
                    mTvUnreadCount.setVisibility(View.VISIBLE);
                    if (mCommentCount > 99999) {
                        mTvUnreadCount.setText(String.valueOf(99999) + "+");
                    } else {
                        mTvUnreadCount.setText(String.valueOf(mCommentCount));
                    }
                    mRecyclerView.smoothScrollToPosition(2);
                    comment.setItemType(1);
                    // On page 1, a type-3 item can stand for "no comments yet". It is removed so
                    // that the new comment takes its place.
                    if (mPage == 1) {
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            if (mAdapter.getData().get(i).getItemType() == 3) {
                                mAdapter.remove(i);
                            }
                        }
                    }
                    // Index 1 puts the new comment right after the type-2 item at index 0. With
                    // the header, that is adapter position 2, the position that
                    // smoothScrollToPosition(2) scrolls to.
                    mAdapter.addData(1, comment);
                }, e -> {
                    LogHelper.e("error", e);
                    ToastUtils.show(e.getMessage());
                }));
                // The dialog closes as soon as the request starts, without waiting for the result.
                // A failure shows up only as a toast.
                alertDialog.dismiss();
            });
            alertDialog.show();
            // Stretches the dialog's window to full width at the bottom of the screen, sized to
            // its content.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            alertDialog.onWindowAttributesChanged(layoutParams);
            mRecyclerView.smoothScrollToPosition(2);
        });

        //收藏
        mActionFavor.setOnClickListener(view -> {
            if (Utils.loginIfNeed(this)) return;
            // Each tap reads the state from the server again before choosing between cancel and
            // add, so the icon follows the server's state rather than a local guess.
            addDisposable(PostsRepository.getCollectionState(mPid).subscribe(collectionState -> {
                if (collectionState.getIsCollected()) {//已收藏的点击后取消收藏
                    addDisposable(PostsRepository.cancelCollection(mPid).subscribe(wrapper -> {
                        ToastUtils.show("取消收藏");
                        mActionFavor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_collection_false));
                        // In this class, a first argument of false marks a collection change and
                        // true marks a follow change, as addFollowOclick shows.
                        RxBus.post(new UpdateCollectionEvent(false, false));
                    }, e -> {
                        LogHelper.e("error", e);
                        ToastUtils.show(e.getMessage());
                    }));
                } else {
                    addDisposable(PostsRepository.addCollect(mPid).subscribe(wrapper -> {
                        ToastUtils.show("已收藏");
                        //收藏
                        mActionFavor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_collection_true));
                        RxBus.post(new UpdateCollectionEvent(false, true));
                    }, e -> {
                        LogHelper.e("error", e);
                        ToastUtils.show(e.getMessage());
                    }));
                }
            }, e -> {
                LogHelper.e("error", e);
                ToastUtils.show(e.getMessage());
            }));
        });

        //分享
        mActionRepost.setOnClickListener(view -> DialogUtils.INSTANCE.shareUDialog(this, mTitle, mUrl, mImageUrl, description, mPid, false));

        //评论展开
        mActionCommontLayout.setOnClickListener(view -> mRecyclerView.smoothScrollToPosition(2));
    }

    /**
     * 获取评论
     */
    public void getComment() {
        // The load-more listener is registered again on each call. It increments mPage before
        // calling back in, so every call loads whichever page mPage holds at that moment.
        mAdapter.setOnLoadMoreListener(() -> {
            mPage++;
            mAdapter.setEnableLoadMore(true);
            getComment();
        }, mRecyclerView);
        // Non-headline articles load nothing here, so the badge stays hidden and load-more never
        // ends.
        if (mIsHeadlines) {
            addDisposable(PostsRepository.getCommentList(mPid, mPage).flatMap(comments -> {
                // The server's total, not the size of the page, drives the badge. A total of zero
                // leaves the badge hidden.
                mCommentCount = comments.getCount();

                if (mCommentCount > 0) {
                    mTvUnreadCount.setVisibility(View.VISIBLE);
                    // Here the cap starts at 99999 itself: a total of 99999 already shows
                    // "99999+".
                    if (mCommentCount >= 99999) {
                        mTvUnreadCount.setText(String.valueOf(99999) + "+");
                    } else {
                        mTvUnreadCount.setText(String.valueOf(mCommentCount));
                    }
                }
                return Observable.just(comments.getComments());
            }).subscribe(comments -> {
                // Every comment from the server becomes type 1. Types 2 and 3 are local items that
                // are added only on page 1.
                for (int i = 0; i < comments.size(); i++) {
                    comments.get(i).setItemType(1);
                }
                // For example, page 1 with no comments becomes [type 2, type 3], and page 1 with
                // four comments becomes [type 2, c1, c2, c3, c4].
                if (mPage == 1) {
                    if (comments.size() == 0) {
                        Comment comment3 = new Comment();
                        comment3.setItemType(3);
                        comments.add(0, comment3);
                    }
                    Comment comment2 = new Comment();
                    comment2.setItemType(2);
                    comments.add(0, comment2);
                }
                mAdapter.addData(comments);
                // A page with fewer than 10 items is treated as the last one. If the "no comments"
                // item is present, load-more is switched off instead of showing the end footer.
                if (comments.size() < 10) {
                    boolean isHasEmptyView = false;
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        if (mAdapter.getData().get(i).getItemType() == 3) {
                            isHasEmptyView = true;
                        }
                    }

                    if (!isHasEmptyView) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                } else {
                    mAdapter.loadMoreComplete();
                }
            }, e -> {
                // When a later page fails, mPage is rolled back so that the next load-more retries
                // the same page. A failure on page 1 only shows a toast.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
                ToastUtils.show(e.getMessage());
                LogHelper.e("error", e);
            }));
        }
    }

    /**
     * 文章阅读
     */
    private void getStatus() {
        // Reports the read to the server. The response is ignored and errors are only logged.
        addDisposable(PostsRepository.click(mPid).subscribe(wrapper -> {

        }, e -> {
            LogHelper.e("error", e);
        }));
    }

    /**
     * 重新定义返回键点击事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The video player manager gets the back key first. Otherwise the activity finishes in
        // both branches, without stepping back through the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (NiceVideoPlayerManager.instance().onBackPressd()) {
                return true;
            }
            if (mWebView.canGoBack() == true) {
                finish();
                return true;
            } else {
                // Loads a blank page before finishing, then falls through to super.onKeyDown.
                mWebView.loadUrl("about:blank");
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img标签，并添加onClick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=1;i<objs.length-6;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.androidjs.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    public class JavaScriptInterface {
        private Context context;

        /**
         * Holds the activity that created the bridge. login uses it to start LoginActivity.
         */
        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Web调用根据webView高度改变
         *
         * @param height
         */
        @JavascriptInterface
        public void resize(final float height) {
            ToastUtils.show("resize");
            // The layout change is posted to the UI thread because bridge calls arrive off it. The
            // height is in CSS pixels and is multiplied by the screen density, so 800 at density
            // 3.0 gives 2400 device pixels.
            runOnUiThread(() -> {
                float webcontent = height * getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                layoutParams.height = (int) (webcontent);
                mWebView.setLayoutParams(layoutParams);
            });
        }

        /**
         * 前往登陆页
         */
        @JavascriptInterface
        public void login() {
            LoginActivity.start(context);
        }

        @JavascriptInterface
        public void scrollChangedClick() {
            // Uses the same conditions as onPageFinished, so the page can register the scroll
            // listener itself as well.
            if (Utils.isLogin() && !mHasVideo && mIsHeadlines) {
                scrollChanged();
            }
        }

        /**
         * 关注事件的处理
         *
         * @param addFollow
         */
        @JavascriptInterface
        public void addFollowOclick(boolean addFollow) {
            // loginIfNeed returns true when it redirected to login, and then no event is posted.
            if (Utils.loginIfNeed(WebViewCommentActivity.this)) return;
            if (addFollow) {
                RxBus.post(new UpdateCollectionEvent(true, true));
            } else {
                RxBus.post(new UpdateCollectionEvent(true, false));
            }
        }

        /**
         * 微信分享朋友圈
         */
        @JavascriptInterface
        public void shareWechatCircle() {
            // Differs from shareWechatFriend only in the int argument, 1 here and 0 there. Both
            // share the current static title, image, description and URL.
            ShareUtils.shareToWeichat(WebViewCommentActivity.this, 1, mTitle, mImageUrl, description, mUrl, false);
        }

        /**
         * 微信分享好友
         */
        @JavascriptInterface
        public void shareWechatFriend() {
            ShareUtils.shareToWeichat(WebViewCommentActivity.this, 0, mTitle, mImageUrl, description, mUrl, false);
        }

        /**
         * 复制文本
         */
        @JavascriptInterface
        public void copy(String path) {
            // Puts the string from the page on the clipboard through StringUtils.
            StringUtils.copyText(WebViewCommentActivity.this, path);
        }

        /**
         * 收藏
         */
        @JavascriptInterface
        public void addCollection(boolean addColl) {
            // Only posts an UpdateCollectionEvent. Unlike the favor button, it makes no repository
            // call.
            if (Utils.loginIfNeed(WebViewCommentActivity.this)) return;
            if (addColl) {
                RxBus.post(new UpdateCollectionEvent(false, true));
            } else {
                RxBus.post(new UpdateCollectionEvent(false, false));
            }
        }

        /**
         * 点击媒体详情
         *
         * @param id
         * @param name
         * @param avatar
         */
        @JavascriptInterface
        public void mediaDetails(int id, String name, String avatar) {
            // Opens the profile screen with the id, avatar and name the page passed in, after the
            // login check.
            if (Utils.loginIfNeed(WebViewCommentActivity.this)) return;
            FollowUserActivity.start(WebViewCommentActivity.this, id, avatar, name);
        }

        /**
         * 打开网页
         *
         * @param url
         */
        @JavascriptInterface
        public void toWebViewActivity(String url) {
            // Does the same as openWebUrl. Both open the URL in TomatoWebViewActivity.
            TomatoWebViewActivity.start(WebViewCommentActivity.this, url);
        }

        /**
         * 跳转浏览器
         *
         * @param url
         */
        @JavascriptInterface
        public void toExplorer(String url) {
            // isNetworkUrl accepts only http and https URLs. Anything else is ignored.
            if (!URLUtil.isNetworkUrl(url)) return;//只把网页链接交给浏览器
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void openImage(String img) {
            ImagePreviewActivity.start(WebViewCommentActivity.this, img);
        }

        /**
         * 打开网页
         *
         * @param url
         */
        @JavascriptInterface
        public void openWebUrl(String url) {
            TomatoWebViewActivity.start(WebViewCommentActivity.this, url);
        }

        /**
         * 打开WebView
         *
         * @param path
         */
        @JavascriptInterface
        public void toMainWebView(String path) {
            // Hands the path to the main screen through RxBus, then closes this screen.
            RxBus.post(new MainSearchEvent(path));
            finish();
        }

        /**
         * 打开推荐文章
         *
         * @param image
         * @param desc
         * @param id
         * @param url
         */
        @JavascriptInterface
        public void recommend(String image, String desc, int id, String url) {
            // Opens another instance on top of this one, which overwrites the static share fields.
            // This instance's onResume restores them when the user returns. An empty image falls
            // back to the current mImageUrl.
            start(WebViewCommentActivity.this, url, image.equals("") ? mImageUrl : image, desc, id, true);
        }

        /**
         * 速转视频推荐
         * @param title
         * @param desc
         * @param path
         * @param image
         * @param id
         * @param url
         */
        @JavascriptInterface
        public void videoRecommend(String title, String desc, String path, String image, int id, String url) {
            // Builds the PostsBean from the page's values so that the new instance's setWebView
            // can set up the player. The one image serves as both the cover and the media avatar.
            PostsBean postsBean = new PostsBean();
            postsBean.setAbstractX(desc);
            postsBean.setVideo_path(path);
            List<String> imageList = new ArrayList<>();
            imageList.add(image);
            postsBean.setImages(imageList);
            postsBean.setTitle(title);
            postsBean.setTypeName(Constants.RECOMMENDED_ARTICLE);
            postsBean.setMedia_avatar(image);
            postsBean.setId(id);
            postsBean.setUrl(url);
            start(WebViewCommentActivity.this, url, image, desc, id, true, true, postsBean);
        }
    }


    /**
     * 监听WebView加载进度
     */
    public class CustomChromeClient extends WebChromeClient {
        /**
         * Inflated on first use and then reused for every video-loading request on this client.
         */
        private View mXProgressVideo;

        @Override
        public View getVideoLoadingProgressView() {

            if (mXProgressVideo == null) {
                mXProgressVideo = LayoutInflater.from(WebViewCommentActivity.this).inflate(R.layout.video_loading_progress, null);
            }

            return mXProgressVideo;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, final String message, JsResult result) {

            // The dialog is shown and the result is confirmed at once, so the page's script
            // continues without waiting. The key listener consumes every key, so the dialog, which
            // cannot be cancelled, closes only through its button.
            AlertDialog.Builder b = new AlertDialog.Builder(webView.getContext());
            b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            b.setOnKeyListener((dialog, keyCode, event) -> {
                LogHelper.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            });
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // Progress below 100 moves the bar. At 100 the bar is hidden, and nothing in this
            // class makes it visible again.
            if (progress < 100) {
                mProgressBar.setProgress(progress);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //获取WebView的标题
            if (mIsHeadlines) {
                // Headline articles show an empty toolbar title. mTitle is still stored for
                // sharing.
                mToolbar.setTitle("");
            } else {
                mToolbar.setTitle(title);
            }
            mTitle = title;
        }
    }

    private void showHintView() {

        // -1, the default when EXTRA_GUIDE is missing, matches no branch, so no guide is shown.
        if (mGuideType == 0) {
            HighLightGuideView.builder(this)
                    .addNoHighLightGuidView(R.drawable.bg_red)
                    .setTouchOutsideDismiss(true)
                    .show();
        } else if (mGuideType == 1) {
            HighLightGuideView.builder(this)
                    .addHighLightGuidView(mActionRepost, R.drawable.bg_share)
                    .setHighLightStyle(HighLightGuideView.STYLE_CIRCLE)
                    .setTouchOutsideDismiss(true)
                    .show();
        } else if (mGuideType == 2) {
            HighLightGuideView.builder(this)
                    .addHighLightGuidView(mWriteCommentLayout, R.drawable.bg_comment)
                    .setHighLightStyle(HighLightGuideView.STYLE_CIRCLE)
                    .setTouchOutsideDismiss(true)
                    .show();
        }
    }

    /**
     * 监听文章访问页面滑动
     */
    private void scrollChanged() {

        // onScrolled only calls super. All of the work happens when the scroll state changes.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change (drag, settle, idle) schedules its own one-second
                // check that is delivered on the main thread. The disposable is added so it is
                // disposed along with the activity's other subscriptions.
                Disposable disposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // Three conditions must hold: the distance exceeds 60% of the range,
                            // the length has not been reached before, and the WebView's title
                            // differs from the app name. For example, a range of 3000 needs a
                            // distance above 1800.
                            if (getScrolledDistance() > getScrolledDistanceAll() * 0.6 && !isRed && !mWebView.getTitle().equals(getString(R.string.app_name))) {
                                LogHelper.i("onScrollStateChanged", "getScrolledDistance()=" + getScrolledDistance() + "getScrolledDistanceAll()=" + getScrolledDistanceAll());
                                isRed = true;
                                LogHelper.i("onScrollStateChanged", "长度够了");
                                postAddVideoRed(isRed, isArrivalsTime);
                            }
                            if (!isCarriedRx) {//是否已开始计时
                                isCarriedRx = true;
                                // The delay in milliseconds is the range measured at the first
                                // check. A range of 3000 gives a wait of 3 seconds.
                                Disposable disposable1 = Observable.timer(getScrolledDistanceAll(), TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(aLong12 -> {
                                            isArrivalsTime = true;
                                            LogHelper.i("onScrollStateChanged", "时间够了");
                                            postAddVideoRed(isRed, isArrivalsTime);
                                        });
                                addDisposable(disposable1);
                            }

                        });
                addDisposable(disposable);
            }
        });
    }

    /**
     * 滑动长度和阅读时间都满足时提交请求
     */
    private void postAddVideoRed(boolean isRed, boolean isArrivalsTime) {
        // The request goes out only when both flags are true, so it is sent by whichever of the
        // two events completes the pair.
        if (isRed && isArrivalsTime) {
            addDisposable(PostsRepository.addVideoRed(mPid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wrapper -> {
                        // On success a custom toast layout is shown for 3000 ms. Failures are only
                        // logged.
                        new MyToastUtils(this, R.layout.toast_view).show(3000);
                    }, throwable -> {
                        LogHelper.e("throwable", throwable.getMessage());
                    }));
        }
    }

    /**
     * 获取当前可见区域RecyclerView滚动的高度
     *
     * @return int
     */
    private int getScrolledDistance() {
        int distance = 0;
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                View childAt = mRecyclerView.getChildAt(0);
                if (childAt != null) {
                    // Assumes the items above the first visible one have the same height as it.
                    // For example, height 2000, first visible position 0 and bottom 500 give 2000
                    // × 1 − 500 = 1500 pixels scrolled.
                    distance = childAt.getHeight() * (layoutManager.findFirstVisibleItemPosition() + 1)
                            - layoutManager.getDecoratedBottom(childAt);
                }

            }
        }
        return distance;
    }

    /***
     *获取RecyclerView的所有滚动范围
     */
    private int getScrolledDistanceAll() {
        int distanceAll = 0;
        if (mRecyclerView != null) {
            View childAt = mRecyclerView.getChildAt(0);
            if (childAt != null) {
                // Measures whichever view is currently child 0, the header while it is on screen,
                // and subtracts a fixed 1299. A child shorter than that gives a negative range.
                distanceAll = childAt.getHeight() - 1299;
            }
        }
        return distanceAll;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu is inflated only when EXTRA_IS_MENU is true, which is also the default.
        if (mIsShowMenu) {
            getMenuInflater().inflate(R.menu.menu_web, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //分享
            case R.id.action_share:
                // Also records the share click through UMengUtils. Returning true ends handling of
                // the item.
                DialogUtils.INSTANCE.shareUDialog(this, mTitle, mUrl, mImageUrl, description, mPid, false);
                UMengUtils.shareClick(this);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showLoginHint() {
        if (!mIsHeadlines) {
            return;
        }
        // Both buttons save the current time. IsToday then keeps the dialog from showing again
        // until another day, and it never shows to a logged-in user.
        if (!TimeUtils.IsToday(StorageHelper.getLoginGuide()) && !Utils.isLogin()) {
            CustomDialog.Builder dialog = new CustomDialog.Builder(this);
            dialog.view(R.layout.dialog_layout_guide_hint)
                    .style(R.style.DialogTheme)
                    .cancelTouchout(false);
            CustomDialog customDialog = dialog.build();
            dialog.addViewOnclick(view -> {
                customDialog.dismiss();
                LoginActivity.start(this);
                StorageHelper.saveLoginGuide();
            }, R.id.btn_login);
            dialog.addViewOnclick(view -> {
                StorageHelper.saveLoginGuide();
                customDialog.dismiss();
            }, R.id.btn_shut);
            customDialog.show();
        }
    }

    /**
     * QQ分享回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Tencent SDK so that share callbacks reach a new
        // QQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        // pauseTimers pauses the timers of every WebView in the process, not just this one.
        // onResume resumes them.
        mWebView.pauseTimers();
        // Stops any video playing through the player manager whenever the screen goes to the
        // background.
        NiceVideoPlayerManager.instance().stop();
        //允许锁屏
        if (mHasVideo) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        //分享用的静态字段重新取本页的文章（本页打开的推荐文章改写过它们）
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        description = getIntent().getStringExtra(EXTRA_IS_CONT);
        // The title comes from this instance's WebView, because mTitle may hold the title of a
        // recommended article opened on top.
        mTitle = mWebView.getTitle();
        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        if (!TextUtils.isEmpty(imageUrl)) mImageUrl = imageUrl;
        //防止播放视频时屏幕锁定
        if (mHasVideo) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from the header, emptied and has its clients removed before
            // destroy(). The field is then nulled, so this block runs only once.
            ViewGroup mParent = (ViewGroup) mWebView.getParent();
            if (mParent != null) {
                mParent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        // Releases the player held by the manager, not only the one on this screen.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        //允许锁屏
        if (mHasVideo) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    @Override
    public void updateStatus(Comment comment) {
        // Replaces the entry whose id matches with the updated comment. The adapter is notified at
        // i + 1 because of the header. The list scrolls to the comments only when the match is
        // within the first six data entries.
        comment.setItemType(1);
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i).getId() == comment.getId()) {
                List<Comment> list = mAdapter.getData();
                list.set(i, comment);
                mAdapter.notifyItemChanged(i + 1, list);
                if (i <= 5) {
                    mRecyclerView.smoothScrollToPosition(2);
                }
            }
        }

    }
}
