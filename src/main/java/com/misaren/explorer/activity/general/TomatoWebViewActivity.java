/*
 * Shows a web page in a WebView, exposes a JavaScript bridge to it, and adds a bottom-sheet
 * comment panel for the page's URL. The start methods pass the URL and a comment flag, and
 * onCreate builds both the comment panel and the WebView before the first load. Page JavaScript
 * calls JavaScriptInterface, which opens other screens, posts RxBus events or runs the withdraw
 * flow; cash() reads the amount and name saved by the last withdraw call. Comment paging uses the
 * shared fields mPage, hf_id and hf_name, and every subscription goes through addDisposable.
 * onDestroy tears down the WebView and sets it to null.
 */
package com.misaren.explorer.activity.general;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nukc.stateview.StateView;
import com.luliang.shapeutils.DevShapeUtils;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.base.PermissionsActivity;
import com.misaren.explorer.activity.mine.FeedbackActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.activity.post.FollowUserActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.cleaner.utils.ToastUtil;
import com.misaren.explorer.config.WebConfig;
import com.misaren.explorer.data.bean.user.UserInfoDetail;
import com.misaren.explorer.data.bean.wordpress.CommentData;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.ShareGuideEvent;
import com.misaren.explorer.event.ToIncomeDetailsEvent;
import com.misaren.explorer.event.UpdateBindEvent;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.event.WXLoginEvent;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.services.UpdateIntentService;
import com.misaren.explorer.utils.ActivityManager;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.StringUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.QQShareListener;
import com.misaren.explorer.utils.app.ShareUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.LoadingDialog;
import com.misaren.explorer.view.app.TomatoWebView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 一个用于显示网页的Activity
 */
public class TomatoWebViewActivity extends PermissionsActivity {

    /**
     * Intent key for the URL to load; initView reads it back, and the same URL is used for the
     * bridge, cookies and sharing.
     */
    public static final String EXTRA_URL = "extra_url";

    private StateView mStateView;
    private TomatoWebView mWebView;
    private RelativeLayout rl_main;
    private ProgressBar mProgressBar;
    private CustomChromeClient mWebChromeClient;
    /**
     * Set from the WebView each time a resource loads; used for the options menu check, the share
     * dialog and the downloaded APK's file name.
     */
    public String mTitle;//页面标题
    public String mUrl;//页面链接
    private RecyclerView rv_list;
    private ImageButton btn_close;
    private RelativeLayout rl_top;
    private EditText et_content;
    private Button btn_send;
    /**
     * Created once in initView and reused each time the comment button is pressed; its content is
     * contentView.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View contentView;
    private CommentListAdapter commentListAdapter;
    private ArrayList<CommentData> arrayList;
    /**
     * Holds the last .apk URL from the download listener until updateTask runs, which may be after
     * a permission prompt.
     */
    private String mDownloadUrl;
    private FloatingActionButton fab;
    private ImageView iv_sx;
    /**
     * One-based page index for the comment list; it is reset to 1 on refresh, raised by load-more
     * and lowered again on failure.
     */
    private int mPage = 1;
    /**
     * Reply target. Together with hf_name, 0 and an empty name mean a reply to the author; a
     * tapped comment sets its id and nickname.
     */
    private int hf_id = 0;
    private String hf_name = "";
    /**
     * Read from the intent; it only decides whether the floating comment button is shown.
     */
    private boolean isComment;

    public static void start(Context context, String url) {
        start(context, url, false);
    }

    /**
     * The context must be an Activity, because it is cast to one to apply the fade transition
     * after startActivity.
     */
    public static void start(Context context, String url, boolean isComment) {
        Intent starter = new Intent(context, TomatoWebViewActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra("isComment", isComment);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomato_web_view);
        initView();
        setWebView();
    }

    /**
     * Binds views, reads the intent extras and wires the whole comment panel: list, paging, reply
     * target, send button and refresh icon.
     */
    private void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        rl_main = findViewById(R.id.rl_main);
        mWebView = findViewById(R.id.web_view);
        // The state view shows loading until the WebViewClient switches it to content or retry,
        // and retry reloads the WebView.
        mStateView = StateView.inject(this, true);
        mStateView.showLoading();
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        isComment = getIntent().getBooleanExtra("isComment", false);
        mStateView.setOnRetryClickListener(() -> {
            //点击重试时触发的操作
            mWebView.reload();
        });
        fab = findViewById(R.id.fab);
        // Only pages opened with isComment true get the comment entry point.
        fab.setVisibility(isComment ? View.VISIBLE : View.GONE);

        // Inflated with no parent and later handed to the bottom sheet, so its views can be looked
        // up before the sheet is shown.
        contentView = getLayoutInflater().inflate(R.layout.fragment_pl_list, null, false);
        arrayList = new ArrayList<>();
        bottomSheetDialog = new BottomSheetDialog(this);
        rv_list = contentView.findViewById(R.id.rv_list);
        btn_close = contentView.findViewById(R.id.btn_close);
        rl_top = contentView.findViewById(R.id.rl_top);
        et_content = contentView.findViewById(R.id.et_content);
        btn_send = contentView.findViewById(R.id.btn_send);
        iv_sx = contentView.findViewById(R.id.iv_sx);
        DevShapeUtils.shape(0)
                .line(1, R.color.colorAccent)
                .radius(10)
                .into(et_content);
        DevShapeUtils.shape(0)
                .solid(R.color.white)
                .tlRadius(15).trRadius(15)
                .into(rl_top);

        //初始化评论列表
        commentListAdapter = new CommentListAdapter(R.layout.recycle_item_list, arrayList);
        // The adapter shows this view while the comment list is empty, for example before the
        // first page arrives.
        View emptyView = getLayoutInflater().inflate(R.layout.base_empty, null);
        commentListAdapter.setEmptyView(emptyView);

        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(commentListAdapter);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(contentView);
        // Opening the sheet always resets the reply target to the author and then requests the
        // page held in mPage; that value is 1 at first and keeps any earlier load-more increments.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.show();
                et_content.setHint("回复作者");
                hf_id = 0;
                hf_name = "";
                Utils.showKeybord(et_content,TomatoWebViewActivity.this);
                getDataFromNet();
            }
        });
        //文本框内容监听
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button enabled only for non-blank text; clearing the field after
                // a successful send therefore disables it again.
                btn_send.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        //发送按钮单机监听
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = et_content.getText().toString().trim();
                // Whitespace-only input counts as empty because the text is trimmed first.
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showToast(TomatoWebViewActivity.this, "请输入您你的高见！");
                } else {
                    //判断是否登录
                    if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                        return;
                    } else {
                        // The comment is tied to the WebView's current URL, not mUrl, so it
                        // follows in-page navigation; hf_id and hf_name pick either the author or
                        // a reply.
                        Disposable disposable = PostsRepository.sendComment(mWebView.getUrl(),data,hf_id,hf_name)
                                .subscribe(new Consumer<ResponseWrapper>() {
                                    @Override
                                    public void accept(ResponseWrapper responseWrapper) throws Exception {
                                        // Clearing the text disables the button through the text
                                        // watcher, and sxComment then reloads the list from page 1
                                        // so the new comment shows.
                                        et_content.setText("");
                                        ToastUtil.showToast(TomatoWebViewActivity.this, "评论成功");
                                        sxComment();
                                        Log.e("jh","刷新数据");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        btn_send.setEnabled(true);
                                        ToastUtil.showToast(TomatoWebViewActivity.this, throwable.getMessage());
                                    }
                                });
                        // The button is disabled right after subscribing to block a second send.
                        // Only the error path enables it again; success leaves it disabled through
                        // the empty text.
                        addDisposable(disposable);
                        btn_send.setEnabled(false);
                    }
                }
            }
        });

        //加载更多事件监听
        commentListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, and getDataFromNet's error handler lowers
                // it again if that page fails.
                mPage++;
                getDataFromNet();
            }
        }, rv_list);
        // Tapping reply on a comment makes that comment the reply target and changes the hint to
        // the commenter's nickname.
        commentListAdapter.setHfClickListener(new CommentListAdapter.HFClickListener() {
            @Override
            public void onClick(CommentData commentData) {
                et_content.setHint("回复" + commentData.getFrom_user_nickname());
                hf_id = commentData.getId();
                hf_name = commentData.getFrom_user_nickname();
                Utils.showKeybord(et_content,TomatoWebViewActivity.this);
            }
        });
        //刷新按钮点击事件监听
        iv_sx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sxComment();
            }
        });

        // Any vertical scroll, up or down, resets the reply target to the author, so a reply
        // target only lasts until the list moves.
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager){
                    ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (dy < 0){
                        et_content.setHint("回复作者");
                        hf_id = 0;
                        hf_name = "";
                    }else {
                        et_content.setHint("回复作者");
                        hf_id = 0;
                        hf_name = "";
                    }
                }
            }
        });

        // A tap on the panel outside its child views also resets the reply target to the author.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setHint("回复作者");
                hf_id = 0;
                hf_name = "";
            }
        });
    }

    /**
     * 刷新评论
     */
    private void sxComment() {
        if (iv_sx != null){
            iv_sx.setVisibility(View.GONE);
        }
        // Refresh starts again from page 1 with an empty list. Load-more is enabled again because
        // an earlier empty page may have ended it.
        mPage = 1;
        commentListAdapter.getData().clear();
        commentListAdapter.notifyDataSetChanged();
        commentListAdapter.setEnableLoadMore(true);
        // Fetches only when the adapter is not already loading, which avoids two requests for page
        // 1. The refresh icon stays hidden until a response or error shows it again.
        if (!commentListAdapter.isLoading()) {
            getDataFromNet();
            ToastUtil.showToast(this, "正在刷新……");
        }
    }

    /**
     * 请求网络数据
     */
    private void getDataFromNet() {
        // Loads comments for the WebView's current URL at mPage and appends them. An empty page
        // ends load-more, and both paths show the refresh icon again.
        Disposable disposable = ExplorerRepository.getPlList(mWebView.getUrl(), mPage)
                .subscribe(new Consumer<List<CommentData>>() {
                    @Override
                    public void accept(List<CommentData> commentData) throws Exception {
                        // An empty result means no more pages, so the adapter stops asking for
                        // load-more.
                        if (commentData.isEmpty()) {//为空
                            commentListAdapter.loadMoreEnd();
                        } else {
                            //不包含时才添加
                            if (!commentListAdapter.getData().containsAll(commentData)) {
                                commentListAdapter.addData(commentData);
                            }
                            commentListAdapter.loadMoreComplete();
                        }
                        if (iv_sx != null){
                            iv_sx.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Undoes the increment from load-more. For example, if page 3 fails, mPage
                        // returns to 2 and the next load-more asks for 3 again.
                        mPage--;
                        Log.e("jh",throwable.getMessage());
                        commentListAdapter.loadMoreFail();
                        if (iv_sx != null){
                            iv_sx.setVisibility(View.VISIBLE);
                        }
                    }
                });
        addDisposable(disposable);
    }

    private void setWebView() {
        // The bridge is registered before loadUrl so the first page can call it.
        mWebView.setBridge(new JavaScriptInterface(this), mUrl);

        mWebChromeClient = new CustomChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);

        // APK downloads go to the update service through updateTask, which checks storage
        // permission first; any other download is handed to the system as an ACTION_VIEW intent.
        mWebView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> {
            //开始下载应用
            if (downloadUrl.endsWith(".apk")) {
                mDownloadUrl = downloadUrl;
                updateTask();
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(downloadUrl);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any main-frame load error reported through this callback replaces the page with
                // the retry view.
                mStateView.showRetry();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The first loaded resource already counts as content, so the loading view goes
                // away before the page finishes.
                mStateView.showContent();
                // The title is refreshed on every resource load, so mTitle follows the page as it
                // loads and navigates.
                mTitle = view.getTitle();
                if ("微信提现".equals(view.getTitle())) {

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also covers "https". Web links are passed to bridgeFor and
                // then loaded by the WebView itself, which is what returning false means.
                if (url.startsWith("http") || url.startsWith("https")) {
                    // 加载的url是H5 ，直接加载
                    mWebView.bridgeFor(url);
                    return false;
                } else {
                    // 加载的url非http 开头，说明该url 为schame ，交由系统处理
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Non-web schemes open an app through an intent. If no activity can handle the
                    // intent, returning true stops the WebView from trying to load the scheme
                    // itself.
                    ComponentName componentName = intent.resolveActivity(getPackageManager());
                    if (componentName == null) {
                        return true;
                    } else {
                        // The label is chosen by substring, and each later match overwrites an
                        // earlier one. A URL with none of the three substrings leaves the label
                        // empty.
                        String appName = "";
                        if (url.contains("taobao.com")) {
                            appName = "手机淘宝";
                        }
                        if (url.contains("jd.com")) {
                            appName = "手机京东";
                        }
                        if (url.contains("tmall.com")) {
                            appName = "手机天猫";
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(TomatoWebViewActivity.this);
                        dialog.setTitle("即将打开应用" + appName + ",立即打开?");
                        dialog.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
                        // The app is launched only after the user confirms. Returning true right
                        // away keeps the WebView on the current page whatever the user chooses.
                        dialog.setPositiveButton("打开", (dialog12, which) -> {
                            dialog12.dismiss();
                            view.post(() -> ToastUtils.show("正在打开APP...."));
                            // The new-task flag lets the target app start in its own task, not on
                            // top of this activity's task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);

                        });
                        dialog.show();
                        return true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Treats a jump of more than 7 in scale as abnormal and sets the initial scale
                // back. For example, a jump from 1 to 10 gives 1/10*100, which is 10.
                if (newScale - oldScale > 7) {
                    //异常放大，缩回去。
                    view.setInitialScale((int) (oldScale / newScale * 100));
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }
        });
        // Loads the URL from the intent after the bridge, clients and download listener are all in
        // place.
        mWebView.loadUrl(mUrl);
    }

    /**
     * Opens the comment screen for a fixed sample article. mType is passed through, with 0, 1 or 2
     * coming from the three Novice bridge methods.
     */
    private void guide(int mType) {
        WebViewCommentActivity.start(TomatoWebViewActivity.this,
                "http://articles.example//p/index.html?pid=293642",
                "http://media.example/tomato/image/2018-03-14/65c4001238b1a6fd5bf0",
                "在我们的身边有很多的五谷杂粮，也会给我们的身体带来一些其他方面来帮助的，给对于我们的身体健康来说，也是一个非常好的营养啊",
                293642,
                true,
                mType);
    }

    /**
     * Posts the guide event with type 0 and then returns to the main screen, closing the
     * activities above it through ActivityManager.
     */
    private void red() {
        // 开始跳转
        RxBus.post(new ShareGuideEvent(0));
        ActivityManager.getInstance().backTo(MainActivity.class);
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first and closes the activity only when there is
        // no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any activity result, a missing write-storage permission triggers a long toast,
        // because the update download needs that permission.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.show("获取存储权限失败，无法下载更新包，请允许存储权限", Toast.LENGTH_LONG);
        }
        // Hands every result to the Tencent SDK so it can deliver share callbacks to a new
        // QQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    /**
     * EasyPermissions calls this method again once RC_PERMISSIONS is granted, so the same method
     * both asks for the permission and starts the download.
     */
    @AfterPermissionGranted(RC_PERMISSIONS)
    public void updateTask() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, UpdateIntentService.class);
            intent.setAction("com.misaren.explorer.action.UPDATE");
            // The file name is built from the page title, so a title of "News" gives
            // "tomato_-News.apk". If mTitle is null, the name contains "null".
            intent.putExtra("appName", "tomato_-" + mTitle + ".apk");
            intent.putExtra("downUrl", mDownloadUrl);
            startService(intent);
        } else {
            try {
                // Any exception while asking for permissions is only printed, and no download
                // starts.
                EasyPermissions.requestPermissions(this, "下载更新包需要存储权限", RC_PERMISSIONS, perms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu is added for every page except the withdraw page, found by its exact
        // title. That page gets no menu, but returning true still shows the empty menu.
        if (TextUtils.isEmpty(mTitle) || !mTitle.equals("微信提现")) {
            getMenuInflater().inflate(R.menu.menu_web, menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                // Shares the page title and the intent URL, not the URL the WebView currently
                // shows.
                DialogUtils.INSTANCE.shareUDialog(this, mTitle, mUrl, false, null);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers stops JavaScript timers for all WebViews in the process, and onResume
        // restarts them.
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        // Cookies for the intent URL are set again on every resume, so a login done in another
        // screen reaches this page.
        WebConfig.setCookie(this, mUrl);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() is called. The field is then set
        // to null, so later code has to check it for null.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public class JavaScriptInterface {
        private Context context;
        private String name;
        /**
         * Together with name, stores the last withdraw request so cash() can resend it after the
         * user binds an account.
         */
        private int money;

        JavaScriptInterface(Context context) {
            this.context = context;
            // The two RxBus listeners are registered only if the user is logged in when the bridge
            // is created. A user who logs in later gets no automatic withdraw retry on this page.
            if (Utils.isLogin()) {
                onWXLoginEvent();
                onUpdateBindEvent();
            }
        }

        /*************
         * 领取任务
         *****************/

        /**
         * 每日签到
         */
        @JavascriptInterface
        public void signIn() {
            // Users who are not logged in are sent to login and get nothing else. Logged-in users
            // open the mission page in a new web activity.
            if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                return;
            }
            start(TomatoWebViewActivity.this, "http://tasks.example/html/mission/");
        }

        /**
         * 阅读文章
         */
        @JavascriptInterface
        public void readArticle() {
            // readArticle, shareArticle, commentLike and highComments all behave the same: they
            // post guide event 0 and return to the main screen.
            red();
        }

        /**
         * 分享文章
         */
        @JavascriptInterface
        public void shareArticle() {
            red();
        }

        /**
         * 评论点赞
         */
        @JavascriptInterface
        public void commentLike() {
            red();
        }

        /**
         * 发高质量评论
         */
        @JavascriptInterface
        public void highComments() {
            red();
        }

        /**
         * 邀请好友
         */
        @JavascriptInterface
        public void inviteFriends() {
            // Checks isLogin directly, so this method shows no prompt of its own and just opens
            // the login screen when the user is not logged in.
            if (Utils.isLogin()) {
                start(TomatoWebViewActivity.this, "https://app-site.example/promotion/mission/invite/");
            } else {
                // 未登录
                LoginActivity.start(TomatoWebViewActivity.this);
            }
        }

        /**
         * 高质量意见反馈
         */
        @JavascriptInterface
        public void highFeedback() {
            FeedbackActivity.start(TomatoWebViewActivity.this);
        }

        /**
         * 推荐指导入口
         */
        @JavascriptInterface
        public void recommend(String image, String name, int postId, String url) {
            // An empty image string is replaced with the app's default image, so the comment
            // screen always gets an image URL.
            WebViewCommentActivity.start(TomatoWebViewActivity.this,
                    url,
                    image.equals("") ? "http://files.example/img/jisutong.png" : image,
                    name,
                    postId,
                    true);
        }

        /**
         * The three Novice methods differ only in the type passed to guide: 0, 1 or 2.
         */
        @JavascriptInterface
        public void NoviceReadArticle() {
            guide(0);
        }

        @JavascriptInterface
        public void NoviceShareArticle() {
            guide(1);
        }

        @JavascriptInterface
        public void NoviceHighComments() {
            guide(2);
        }

        /**
         * 在新页面打开链接
         */
        @JavascriptInterface
        public void openWebUrl(String url) {
            start(TomatoWebViewActivity.this, url);
        }

        /**
         * 邀请好友弹框
         */
        @JavascriptInterface
        public void InvitationDialog() {
            // The invite link contains the user's share id from MainApp.getUserInfo(), together
            // with a fixed version name.
            DialogUtils.INSTANCE.shareUDialog(TomatoWebViewActivity.this,
                    "邀请你一起来极速通浏览器边看边赚钱",
                    "https://app-site.example/promotion/mission/invite/wx/?InvitationCode="
                            + MainApp.getUserInfo().getShare_id()
                            + "&version_name=2.2.5",
                    "http://files.example/img/jisutong.png",
                    "好友邀请您来领红包啦,极速通浏览器，边看边赚钱!",
                    0,
                    true);
        }

        /**
         * 邀请好友弹框
         */
        @JavascriptInterface
        public void showDialog(String url) {
            DialogUtils.INSTANCE.shareUDialog(TomatoWebViewActivity.this,
                    "邀请你一起来极速通浏览器看边赚钱",
                    url,
                    "http://files.example/img/jisutong.png",
                    "极速通浏览器，边看边赚钱",
                    0,
                    true);
        }

        /**
         * 交由系统打开链接
         */
        @JavascriptInterface
        public void toExplorer(String url) {
            // Non-web URLs are dropped without any message.
            if (!URLUtil.isNetworkUrl(url)) return;//只把网页链接交给浏览器
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void addFollowOclick(boolean op) {
            // After the login check, the first event argument is true here and false in
            // addCollection; op is passed on as the second argument.
            if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                return;
            }
            if (op) {
                // 关注
                RxBus.post(new UpdateCollectionEvent(true, true));
            } else {
                // 取消
                RxBus.post(new UpdateCollectionEvent(true, false));
            }
        }

        @JavascriptInterface
        public void copy(String link) {
            StringUtils.copyText(TomatoWebViewActivity.this, link);
        }

        @JavascriptInterface
        public void addCollection(boolean op) {
            // Same flow as addFollowOclick, but the event's first argument is false.
            if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                return;
            }
            if (op) {
                // 关注
                RxBus.post(new UpdateCollectionEvent(false, true));
            } else {
                // 取消
                RxBus.post(new UpdateCollectionEvent(false, false));
            }
        }

        @JavascriptInterface
        public void mediaDetails(int id, String name, String img_url) {
            // Opens the user page only for logged-in users, passing the id, image URL and name
            // that the page sends.
            if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                return;
            }
            FollowUserActivity.start(TomatoWebViewActivity.this, id, img_url, name);
        }

        /**
         * 跳转到收益明细
         */
        @JavascriptInterface
        public void toIncomeDetails() {
            // Posts guide event 3, then the income-details event, and then returns to the main
            // screen.
            RxBus.post(new ShareGuideEvent(3));
            RxBus.post(new ToIncomeDetailsEvent());
            ActivityManager.getInstance().backTo(MainActivity.class);

        }

        /**
         * 微信提现
         */
        @JavascriptInterface
        public void toWxReflect() {
            // Users who are not logged in are sent to login. Logged-in users open the withdraw
            // page in a new web activity.
            if (Utils.loginIfNeed(TomatoWebViewActivity.this)) {
                return;
            }
            start(TomatoWebViewActivity.this, "http://cash.example/p/withdraw/");
        }

        @JavascriptInterface
        public void sunIncome() {
            // The sharing helper gets the activity's composite disposable so its requests are
            // disposed along with the activity.
            ShareUtils.sunIncome(TomatoWebViewActivity.this, getCompositeDisposable());
        }

        @JavascriptInterface
        public void withdraw(int money, String name) {
            // The amount and name are saved before any check, so a later bind event makes cash()
            // send exactly this request.
            this.money = money;
            this.name = name;
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("请输入真实姓名");
                return;
            }
            UserInfoDetail msg = StorageHelper.getUserMsg();
            // The checks run in a fixed order: real name, then bound phone, then bound social
            // account, and each failed check returns early. cash() runs only when all of them
            // pass.
            if (!msg.isPhone_is_bind()) { //判断是否绑定手机号
                DialogUtils.INSTANCE.showBindPhoneDialog(TomatoWebViewActivity.this, getCompositeDisposable());
                return;
            }

            if (!msg.isWx_is_bind()) { //判断是否绑定微信
                IWXAPI wxapi = MainApp.getWxapi();
                if (!wxapi.isWXAppInstalled()) {
                    ToastUtils.show("您还未安装微信客户端");
                    return;
                }
                // Starts an auth request with the SDK. The answer returns as a WXLoginEvent, which
                // onWXLoginEvent turns into a bind call followed by cash().
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "tomato";
                wxapi.sendReq(req);
                return;
            }

            cash();

        }

        /**
         * Each auth code from the bus is sent to wxBind. Only a successful bind goes on to cash()
         * with the saved amount and name; a failed bind shows its message.
         */
        private void onWXLoginEvent() {
            Disposable disposable = RxBus.register(WXLoginEvent.class)
                    .subscribe(event -> {
                        LogHelper.i("getCode", TomatoWebViewActivity.class.getSimpleName());
                        Disposable disposable1 = PostsRepository.wxBind(event.getCode())
                                .subscribe(responseWrapper -> {
                                    ToastUtils.show("已绑定");
                                    cash();
                                }, throwable -> {
                                    ToastUtils.show(throwable.getMessage());
                                    LogHelper.e("error", throwable);
                                });
                        addDisposable(disposable1);
                    });
            addDisposable(disposable);
        }

        private void onUpdateBindEvent() {
            // Each bind update event retries the saved withdraw request. Errors in the event
            // stream are only logged.
            Disposable disposable = RxBus.register(UpdateBindEvent.class)
                    .subscribe(updateBindEvent -> cash(), throwable -> LogHelper.e("error", throwable));
            addDisposable(disposable);
        }

        /**
         * Sends the saved withdraw request behind a loading dialog. Both success and failure close
         * the dialog and reload the page so it shows the new balance.
         */
        private void cash() {
            LoadingDialog loadingDialog = new LoadingDialog(TomatoWebViewActivity.this);
            loadingDialog.show();
            Disposable disposable1 = PostsRepository.withdraw(String.valueOf(money), name)
                    .subscribe(responseWrapper -> {
                        loadingDialog.dismiss();
                        ToastUtils.show(responseWrapper.getMsg());

                        // After a successful withdraw, the stored user record is marked as having
                        // made its first withdrawal.
                        UserInfoDetail msg = StorageHelper.getUserMsg();
                        msg.setFirst_withdraw(false);
                        StorageHelper.saveUserMsg(msg);
                        mWebView.reload();
                    }, throwable -> {
                        loadingDialog.dismiss();
                        ToastUtils.show(throwable.getMessage());
                        LogHelper.e("error", throwable);
                        mWebView.reload();
                    });
            addDisposable(disposable1);
        }


        /**
         * Opens the login screen with the context that was given when the bridge was created.
         */
        @JavascriptInterface
        public void login() {
            // 登录
            LoginActivity.start(context);
        }

        @JavascriptInterface
        public void resize(final float height) {
            // The layout change runs on the UI thread, because bridge calls arrive on a WebView
            // background thread.
            runOnUiThread(() -> {
                ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                // Converts page units to pixels with the display density; for example, 300 at
                // density 3.0 gives 900 px.
                int newHeight = (int) (height * getResources().getDisplayMetrics().density);
                params.height = newHeight;
                mWebView.setLayoutParams(params);
            });
        }

        @JavascriptInterface
        public void openImage(String url) {
            // Opens the given image URL in the image preview screen.
            ImagePreviewActivity.start(TomatoWebViewActivity.this, url);
        }

        /**
         * 去视频浏览
         */
        @JavascriptInterface
        public void toVideoBrowsing() {
            // Returns to the main screen first and then posts guide event 1.
            ActivityManager.getInstance().backTo(MainActivity.class);
            RxBus.post(new ShareGuideEvent(1));
        }

        @JavascriptInterface
        public void scrollChangedClick(){

        }
    }

    /**
     * Handles page alerts, the progress bar, the toolbar title and the video loading view for the
     * WebView.
     */
    public class CustomChromeClient extends WebChromeClient {
        private View mXProgressVideo;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert as a native dialog that can only be closed with its button. The key
            // listener consumes every key, including back, and cancelable is false.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            b.setOnKeyListener((dialog, keyCode, event) -> {
                LogHelper.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            });
            b.setCancelable(false);
            b.create().show();
            // The result is confirmed as soon as the dialog is shown, so the page's script
            // continues without waiting for the user.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress values below 90 update the bar; from 90 upward the bar is hidden.
            if (newProgress < 90) {
                mProgressBar.setProgress(newProgress);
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
            // Each page title received from the WebView is passed to setToolbar.
            setToolbar(title);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The video loading view is inflated once and the same instance is returned on later
            // calls.
            if (mXProgressVideo == null) {
                mXProgressVideo = LayoutInflater.from(TomatoWebViewActivity.this)
                        .inflate(R.layout.video_loading_progress, null);
            }
            return mXProgressVideo;
        }
    }
}
