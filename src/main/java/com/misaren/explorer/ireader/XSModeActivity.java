/*
 * An activity that shows a web novel in a reading mode built on two WebViews. The source view
 * (mWebView) loads real site pages, and after each page finishes it injects the XiaoShuo
 * DOM-processing script. That script calls back processDom through a JavaScript bridge so the
 * XiaoShuo singleton can parse the chapter. The reader view (mWebViewXs) shows a local HTML
 * template, pulls the parsed HTML through getDom and asks for the next chapter through onLoadMore,
 * which loads the next URL into the source view and starts the cycle again. State is shared
 * through the XiaoShuo singleton (current, index and next URLs, host, font scale) and the static
 * mLastUrl. Bookmarks are kept as local Fiction rows and, when logged in, on the server, with
 * mXsId tracking the collected state.
 */
package com.misaren.explorer.ireader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.flyco.systembar.SystemBarHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.event.DomProcessEvent;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.event.OnHtmlJsDownloadedEvent;
import com.misaren.explorer.event.OnUpdateXiaoShuoEvent;
import com.misaren.explorer.management.statistics.StatisticsManagement;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.StringUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.app.ScrollWebView;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

public class XSModeActivity extends BaseActivity {

    /**
     * Intent extra read into mIsProcessDOMByUrl; when true, setup loads the current URL into the
     * source view straight away.
     */
    private static final String EXTRA_BY_URL = "extra_by_url";

    private static final String TAG = LogHelper.makeLogTag(XSModeActivity.class);

    /**
     * Its visibility is driven by whichever view's progress callback is active; once hidden at 100
     * nothing in this class shows it again.
     */
    private ProgressBar mProgressBar;
    /**
     * Source view: loads the site's pages and runs the DOM-processing script in them; its
     * navigations are limited to the XiaoShuo host.
     */
    private WebView mWebView;
    /**
     * Reader view: shows the local template page, talks to the activity through the bridge and
     * never navigates by itself.
     */
    private ScrollWebView mWebViewXs;
    /**
     * Bottom toolbar, slid off screen by its own height on scroll down and back to 0 on scroll up.
     */
    private LinearLayout mLayoutTool;
    private BubbleSeekBar mBubbleSeekBar;

    private ImageView mivLink;
    private ImageView mIvIndex;
    private ImageView mIvTheme;
    private ImageView mIvCollect;
    private ImageView mIvBack;
    private ImageView mIvFontSize;

    private View mDividerTool;

    /**
     * True only when started through start(); in that mode the reader view does not call action()
     * itself and does not drive the progress bar.
     */
    private boolean mIsProcessDOMByUrl = false;

    /**
     * Cached Fiction rows; initStatus reads the copy queried in onCreate, while autoCollect and
     * cancelCollection re-query before use.
     */
    private List<Fiction> fictions;
    /**
     * URL of the page the source view last started; used to tell main-page errors from resource
     * errors and passed to parseHtml. Being static, it is reachable from the static bridge class.
     */
    private static String mLastUrl;

    /**
     * Starts false and is set to true by the first quick touch; no shown code turns zoom back off.
     */
    private boolean mBuiltInZoomControls = false;

    /**
     * Collected state: -1 means not collected, 0 means collected locally while logged out, and a
     * positive value is the server id returned by addXiaoShuo.
     */
    private int mXsId = -1;

    /**
     * Counts next-page loads in this activity; updateToServer does nothing until it reaches 2.
     */
    private int mLoadMoreCount = 0;

    /**
     * Opens the reader in by-URL mode, so the source view loads XiaoShuo's current URL on create.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, XSModeActivity.class);
        starter.putExtra(EXTRA_BY_URL, true);
        context.startActivity(starter);
    }

    /**
     * Opens the reader without the extra, so mIsProcessDOMByUrl is false, and records one
     * fiction-browsing show in the statistics.
     */
    public static void startHtml(Context context) {
        Intent starter = new Intent(context, XSModeActivity.class);
        context.startActivity(starter);
        StatisticsManagement.getInstance().updateShowCount(StatisticsManagement.FICTION_BROWSING);
    }

    /**
     * The order matters: fictions must be queried before initStatus reads it, and the views must
     * be bound in initView before setup, setupTools and initStatus use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsmode);

        SystemBarHelper.setStatusBarDarkMode(this);
        SystemBarHelper.tintStatusBar(this, getResources().getColor(R.color.xiaoshuo_day_bg), 0.1f);
        mIsProcessDOMByUrl = getIntent().getBooleanExtra(EXTRA_BY_URL, false);

        fictions = LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);

        initView();

        setup();

        setupTools();

        initStatus();

        // Subscribes so that an HTML/JS template arriving after create is still loaded into the
        // reader view.
        onHtmlJsDownloadedEvent();

        // Starts fetching the parsing rules; a null return means no work was started, so there is
        // nothing to dispose.
        Disposable d = XiaoShuo.getInstance().asyncNewRegex(true);
        if (d != null) {
            addDisposable(d);
        }
    }

    /**
     * pauseTimers is process-wide in WebView, so both views, and any other WebView in the process,
     * stop their JavaScript timers while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
        mWebViewXs.onPause();
        mWebViewXs.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        mWebViewXs.onResume();
        mWebViewXs.resumeTimers();
    }

    /**
     * Each view is detached from its parent, blanked, stopped and has its clients cleared before
     * destroy, then nulled so the null checks in onCallJsFunc and onCallJsFuncByXs skip late
     * callbacks. XiaoShuo state is then released before super runs.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (null != parent) {
                parent.removeView(mWebView);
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

        if (mWebViewXs != null) {
            ViewGroup parent = (ViewGroup) mWebViewXs.getParent();
            if (null != parent) {
                parent.removeView(mWebViewXs);
            }
            mWebViewXs.removeAllViews();
            mWebViewXs.clearHistory();
            mWebViewXs.loadUrl("about:blank");
            mWebViewXs.stopLoading();
            mWebViewXs.setWebChromeClient(null);
            mWebViewXs.setWebViewClient(null);
            mWebViewXs.destroy();
            mWebViewXs = null;
        }

        XiaoShuo.getInstance().exit();
        super.onDestroy();
    }


    /**
     * Handled on the main thread because it touches the reader WebView; the template is loaded
     * only when the file is marked downloaded and the rules object exists.
     */
    private void onHtmlJsDownloadedEvent() {
        addDisposable(RxBus
                .register(OnHtmlJsDownloadedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnHtmlJsDownloadedEvent>() {
                    @Override
                    public void accept(OnHtmlJsDownloadedEvent event) throws Exception {
                        if (XiaoShuo.getInstance().isHtmlJsFileDownloaded() && XiaoShuo.getInstance().getXsRegex() != null) {
                            mWebViewXs.loadUrl(XiaoShuo.getInstance().getXsRegex().getHtmlFilePath());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e(TAG, throwable);
                    }
                })
        );
    }


    /**
     * Looks up every view, then configures both WebViews; this must run before setup attaches
     * clients and bridges.
     */
    private void initView() {
        mWebView = findViewById(R.id.web_view);
        mWebViewXs = findViewById(R.id.web_view_xs);
        mProgressBar = findViewById(R.id.progress_bar);
        mLayoutTool = findViewById(R.id.layout_tool);
        mBubbleSeekBar = findViewById(R.id.bubble_seek_bar);
        mIvBack = findViewById(R.id.iv_back);
        mIvCollect = findViewById(R.id.iv_collect);
        mIvFontSize = findViewById(R.id.iv_font_size);
        mIvIndex = findViewById(R.id.iv_index);
        mIvTheme = findViewById(R.id.iv_theme);
        mivLink = findViewById(R.id.iv_link);
        mDividerTool = findViewById(R.id.divider_tool);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The source view fetches no network images; only its DOM text is needed for parsing.
        webSettings.setBlockNetworkImage(true);

        mWebViewXs.getSettings().setJavaScriptEnabled(true);
        mWebViewXs.getSettings().setDomStorageEnabled(true);
        mWebViewXs.getSettings().setSupportZoom(true);
        // Zoom is supported but gesture controls start off and stay off until quickTouch turns
        // them on; the on-screen buttons are always hidden.
        mWebViewXs.getSettings().setBuiltInZoomControls(mBuiltInZoomControls);
        mWebViewXs.getSettings().setDisplayZoomControls(false);
    }

    private void setup() {

        // Replaces the bar's section labels with five size names at positions 0 to 4, matching the
        // scale table below.
        mBubbleSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "小");
                array.put(1, "一般");
                array.put(2, "大");
                array.put(3, "很大");
                array.put(4, "特大");
                return array;
            }
        });

        // Maps the stored scale to a bar position: 0.75 to 0, 1.0 to 1, 1.25 to 2, 1.5 to 3, and
        // any other value (2.0 included) to 4. For example, a stored 1.25 gives position 2.
        double fontSizeScale = XiaoShuo.getInstance().getFontSizeScale();
        int process = 1;
        if (fontSizeScale == 0.75) {
            process = 0;
        } else if (fontSizeScale == 1.0) {
            process = 1;
        } else if (fontSizeScale == 1.25) {
            process = 2;
        } else if (fontSizeScale == 1.5) {
            process = 3;
        } else {
            process = 4;
        }

        mBubbleSeekBar.setProgress(process);

        mBubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                LogHelper.i(TAG, "process=" + progress + ", progressFloat=" + progressFloat);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            // Runs when the user finishes moving the bar; it maps the position back to a scale
            // (position 3 gives 1.5), applies it to the reader page and stores it for later pages.
            // A position outside 0 to 4 keeps the default of 1.0.
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                double size = 1.0f;
                switch (progress) {
                    case 0:
                        size = 0.75;
                        break;
                    case 1:
                        size = 1.0;
                        break;
                    case 2:
                        size = 1.25;
                        break;
                    case 3:
                        size = 1.5;
                        break;
                    case 4:
                        size = 2.0;
                        break;
                }

                callJsSetFontSize(size);
                XiaoShuo.getInstance().setFontSizeScale(size);
            }
        });


        // The source view's injected script reaches processDom and the other bridge methods under
        // this name.
        mWebView.addJavascriptInterface(new DomJavascriptInterface(this), XiaoShuo.NAME_JS_DOM_PROCESS);

        mWebView.setWebViewClient(new WebViewClient() {
            // Per-client flag, cleared on every page start and set only by an error on the page's
            // own URL; onPageFinished skips processing while it is set.
            private boolean mIsError = false;

            // With no known host, every navigation goes ahead. Otherwise only URLs containing the
            // host load, and returning true cancels any other navigation, such as an off-site ad
            // link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("shifoujiaz", "shouldOverrideUrlLoading");
                LogHelper.e(TAG, url);

                if (TextUtils.isEmpty(XiaoShuo.getInstance().getHost())) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.contains(XiaoShuo.getInstance().getHost())) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }

            // Records the main URL so the error callbacks can match requests against it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("shifoujiaz", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                mIsError = false;
                mLastUrl = url;
            }

            // Cancelling makes any page with a certificate error fail instead of loading.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i("shifoujiaz", "onLoadResource");
                super.onLoadResource(view, url);
            }

            // The index button is enabled on every finish, even after an error. A page that loaded
            // cleanly first reports progress to the server, then runs the DOM-processing script,
            // which calls processDom back through the bridge.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("shifoujiaz", "onPageFinished");
                super.onPageFinished(view, url);
                mIvIndex.setEnabled(true);
                Log.e(TAG, "webView url : " + url);
                if (mIsError) {
                    return;
                }
                updateToServer();
                onCallJsFunc(XiaoShuo.getInstance().getProcessDomJsString());
            }

            // Only a failure of the main page URL marks the load as failed; errors on images,
            // scripts and other resources are ignored.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.getUrl().toString().equals(mLastUrl)) {
                    mIsError = true;
                }
            }

            // Same rule as above for HTTP status errors: only the main page URL counts.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.getUrl().toString().equals(mLastUrl)) {
                    mIsError = true;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            // The source view drives the progress bar only while XiaoShuo holds no parsed HTML;
            // after that, the reader view's client owns it.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (TextUtils.isEmpty(XiaoShuo.getInstance().getHtml())) {
                    if (newProgress < 100) {
                        mProgressBar.setProgress(newProgress);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            // Returning true marks console messages as handled, so page logs are not forwarded to
            // logcat.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });


        // Only by-URL mode loads the current page here; otherwise the reader works from HTML that
        // XiaoShuo already holds.
        if (mIsProcessDOMByUrl) {
            mWebView.loadUrl(XiaoShuo.getInstance().getCurrentUrl());
        }


        // A separate bridge instance of the same class, registered under a different name, for the
        // reader template page.
        mWebViewXs.addJavascriptInterface(new DomJavascriptInterface(this), XiaoShuo.NAME_JS_FUK);

        mWebViewXs.setWebViewClient(new WebViewClient() {

            // Routes the request-based callback into the string version so both API levels share
            // one rule.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("shifoujiaz", "shouldOverrideUrlLoading");
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                LogHelper.i("shifoujiaz", "shouldInterceptRequest");
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.i("shifoujiaz", "shouldOverrideUrlLoading");

                LogHelper.d(TAG, url);

                if (url.equals(XiaoShuo.getInstance().getIndexUrl())
                        || url.equals(XiaoShuo.getInstance().getCurrentUrl())) {

                } else {
                    if (XiaoShuo.getInstance().mIsIndexPage) {
                        if (url.startsWith("file://")) {
                            url = url.replace("file://", "");
                        }

                        if (!url.startsWith("http")) {
                            // 相对路径补全为站点地址
                            url = "http://" + XiaoShuo.getInstance().getHost() + url;
                        }
                        mWebView.loadUrl(url);
                    }
                }
                return true;
            }

            // Both page start and page finish reapply action (outside by-URL mode), the saved
            // theme and the font scale, so the template shows the right look as early as possible.
            // isAutoLoad true keeps the theme setting from being written back.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.i("shifoujiaz", "onPageStarted");

                if (!mIsProcessDOMByUrl) {
                    onCallJsFuncByXs("javascript:action()");
                }
                boolean isDayMode = AppSetting.getInstance().isFictionIsDayMode();
                setDayOrNight(isDayMode, true);
                callJsSetFontSize(XiaoShuo.getInstance().getFontSizeScale());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogHelper.i("shifoujiaz", "onReceivedError");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogHelper.i("shifoujiaz", "onLoadResource");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.i("shifoujiaz", "onPageFinished");

                if (!mIsProcessDOMByUrl) {
                    onCallJsFuncByXs("javascript:action()");
                }


                boolean isDayMode = AppSetting.getInstance().isFictionIsDayMode();
                setDayOrNight(isDayMode, true);
                callJsSetFontSize(XiaoShuo.getInstance().getFontSizeScale());
            }
        });

        mWebViewXs.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder b = new AlertDialog.Builder(XSModeActivity.this);
                b.setTitle("Alert");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }});
                b.setCancelable(false);
                b.create().show();

                return true;
            }

            // Outside by-URL mode the reader view's load progress fills the bar, then hides it at
            // 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!mIsProcessDOMByUrl) {
                    if (newProgress < 100) {
                        mProgressBar.setProgress(newProgress);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });


        // Scrolling slides the toolbar in or out over 200 ms. A quick touch turns on gesture zoom
        // for the rest of the session, while a slow touch only hints that another touch will
        // enable it.
        mWebViewXs.setListener(new ScrollWebView.OnScrollChangedListener() {
            @Override
            public void onScrollUp() {
                mLayoutTool.animate().translationY(0).setDuration(200).start();
            }

            @Override
            public void onScrollDown() {
                mLayoutTool.animate().translationY(mLayoutTool.getHeight()).setDuration(200).start();
            }

            @Override
            public void quickTouch() {
                if (!mBuiltInZoomControls) {
                    mBuiltInZoomControls = true;
                    mWebViewXs.getSettings().setBuiltInZoomControls(true);
                }
            }

            @Override
            public void slowTouch() {
                if (!mBuiltInZoomControls) {
                    ToastUtils.show("再次操作可以开启手势放大功能");
                }
            }
        });

        // Both branches load the template when rules exist; a false value also tells the user that
        // conversion is still being prepared.
        addDisposable(XiaoShuo.getInstance().isAlready().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // 已经准备好
                    if (XiaoShuo.getInstance().getXsRegex() != null) {
                        mWebViewXs.loadUrl(XiaoShuo.getInstance().getXsRegex().getHtmlFilePath());
                    }
                } else {
                    ToastUtils.show("正在准备转码");
                    if (XiaoShuo.getInstance().getXsRegex() != null) {
                        mWebViewXs.loadUrl(XiaoShuo.getInstance().getXsRegex().getHtmlFilePath());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogHelper.e(TAG, throwable);
            }
        }));
    }

    private void setupTools() {
        // Shows XiaoShuo's current URL in a dialog with a copy button.
        mivLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(XSModeActivity.this);
                builder.setTitle("小说链接");
                builder.setMessage(XiaoShuo.getInstance().getCurrentUrl());
                builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringUtils.copyText(XSModeActivity.this, XiaoShuo.getInstance().getCurrentUrl());
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        mIvIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到目录页
                String url = XiaoShuo.getInstance().getIndexUrl();
                String current = XiaoShuo.getInstance().getCurrentUrl();
                if (TextUtils.isEmpty(url)) {
                    LogHelper.w(TAG, "index url is null");
                    ToastUtils.show("未找到目录地址");
                    return;
                }

                if (!url.startsWith("http")) {
                    if (url.contains("//")) {
                        url = url.replaceAll("//", "");
                    }
                    if (url.contains(XiaoShuo.getInstance().getHost())) {
                        url = "http://" + url;
                    } else {
                        url = "http://" + XiaoShuo.getInstance().getHost() + url;
                    }
                }

                Log.e(TAG, "url : " + url);
                Log.e(TAG, "getCurrentUrl : " + current);
                Log.e(TAG, "mWebView : " + mWebView.getUrl());
                Log.e(TAG, "mWebView o : " + mWebView.getOriginalUrl());
                Log.e(TAG, "mWebViewXs : " + mWebViewXs.getUrl());
                Log.e(TAG, "mWebViewXs o : " + mWebViewXs.getOriginalUrl());
                Log.e(TAG, "last : " + mLastUrl);

                mWebView.loadUrl(url);
            }
        });

        // Toggles the font-size bar between VISIBLE and GONE.
        mIvFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBubbleSeekBar.setVisibility(mBubbleSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // mXsId of -1 means not yet collected, so the button adds a bookmark; any other value,
        // including the logged-out 0, removes it.
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mXsId == -1) {
                    collectToServer();
                } else {
                    cancelCollect();
                }
            }
        });

        // Flips the saved theme; isAutoLoad false makes setDayOrNight persist the new mode.
        mIvTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDayMode = AppSetting.getInstance().isFictionIsDayMode();
                setDayOrNight(!isDayMode, false);
            }
        });
    }

    /**
     * Back does not finish directly; it goes through the same confirmation dialog as the back
     * icon.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Confirming turns off automatic entry, posts the current URL as a MainSearchEvent on the bus
     * and finishes; the negative button only closes the dialog.
     */
    private void exit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否退出小说模式？");
        builder.setPositiveButton("狠心退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainApp.getInstance().setAutomaticEntry(false);
                RxBus.post(new MainSearchEvent(XiaoShuo.getInstance().getCurrentUrl()));
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("继续体验", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Without a current URL this returns before theming and autoCollect. Otherwise a matching row
     * that is not recent marks the book as collected, the toolbar gets the saved theme, and the
     * page is recorded as a recent read.
     */
    private void initStatus() {
        if (TextUtils.isEmpty(XiaoShuo.getInstance().getCurrentUrl())) {
            return;
        }

        for (int i = 0; i < fictions.size(); i++) {
            if (fictions.get(i).getUrl().equals(XiaoShuo.getInstance().getCurrentUrl())) {
                if (!fictions.get(i).isRecent()) {
                    mXsId = fictions.get(i).getId();
                    mIvCollect.setImageResource(R.drawable.ic_collection_true);
                }
            }
        }

        boolean isDayMode = AppSetting.getInstance().isFictionIsDayMode();
        if (isDayMode) {
            changeViewTheme("day");
        } else {
            changeViewTheme("night");
        }

        autoCollect(true);
    }

    /**
     * Updates the icon, native colours and template theme together. Only a user toggle (isAutoLoad
     * false) saves the mode; page-load calls just reapply it.
     */
    private void setDayOrNight(boolean isDayMode, boolean isAutoLoad) {
        String js = null;
        if (isDayMode) {
            mIvTheme.setImageResource(R.drawable.ic_moon);
            changeViewTheme("day");
            js = "javascript:" + "modeToggle('day')";
        } else {
            mIvTheme.setImageResource(R.drawable.ic_sun);
            changeViewTheme("night");
            js = "javascript:" + "modeToggle('night')";
        }
        onCallJsFuncByXs(js);
        if (!isAutoLoad) {
            AppSetting.getInstance().setFictionIsDayMode(isDayMode);
        }
    }

    /**
     * Day mode tints the status bar with 0.1 alpha, while night mode uses the two-argument tint.
     * The toolbar, seek bar thumb and divider take the matching colours.
     */
    private void changeViewTheme(String mode) {
        int dayOrNight = getResources().getColor(mode.equals("day") ? R.color.xiaoshuo_day_bg : R.color.xiaoshuo_night_bg);
        int textColor = getResources().getColor(mode.equals("day") ? R.color.xiaoshuo_day_text : R.color.xiaoshuo_night_text);
        int dividerColor = getResources().getColor(mode.equals("day") ? R.color.dividerDark : R.color.xiaoshuo_night_divider);
        if (mode.equals("day")) {
            SystemBarHelper.tintStatusBar(this, dayOrNight, 0.1f);
        } else {
            SystemBarHelper.tintStatusBar(this, dayOrNight);
        }
        mLayoutTool.setBackgroundColor(dayOrNight);
        mBubbleSeekBar.setThumbColor(textColor);
        mDividerTool.setBackgroundColor(dividerColor);
    }

    /**
     * Saves a Fiction row for the current URL and title unless a matching row already covers it;
     * nothing is saved without both. On an empty table the row is saved directly. Otherwise the
     * save happens on the last loop pass, once every row has been checked. With isRecent true, any
     * row with the same URL blocks the save. With isRecent false, only a non-recent row blocks it,
     * so a book read before but not yet collected gets a second, non-recent row.
     */
    private void autoCollect(boolean isRecent) {
        if (TextUtils.isEmpty(XiaoShuo.getInstance().getCurrentUrl()) || TextUtils.isEmpty(XiaoShuo.getInstance().getTitle())) {
            return;
        }

        fictions = LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);
        if (fictions.size() == 0) {
            LocalDataSource.getInstance().save(new Fiction(XiaoShuo.getInstance().getTitle(), XiaoShuo.getInstance().getCurrentUrl(), false, isRecent));
        } else {
            boolean isUrlSame = false;
            for (int i = 0; i < fictions.size(); i++) {
                if (fictions.get(i).getUrl().equals(XiaoShuo.getInstance().getCurrentUrl())) {
                    isUrlSame = isUrlSame || isRecent || !fictions.get(i).isRecent();
                }

                if (i == fictions.size() - 1 && !isUrlSame) {
                    LocalDataSource.getInstance().save(new Fiction(XiaoShuo.getInstance().getTitle(), XiaoShuo.getInstance().getCurrentUrl(), false, isRecent));
                }
            }
        }

    }


    /**
     * When logged in, the server's msg is read as an integer id; only a positive id records a
     * local non-recent row, sets the icon and stores the id. When logged out, the row is saved
     * locally and mXsId becomes 0. The error toast shows only if nothing has been collected yet.
     */
    private void collectToServer() {

        if (Utils.isLogin()) {
            addDisposable(ExplorerRepository.addXiaoShuo(
                    XiaoShuo.getInstance().getCurrentUrl(),
                    XiaoShuo.getInstance().getTitle()
            ).subscribe(new Consumer<ResponseWrapper>() {
                @Override
                public void accept(ResponseWrapper responseWrapper) throws Exception {
                    if (responseWrapper != null) {
                        if (Integer.valueOf(responseWrapper.getMsg()) > 0) {
                            autoCollect(false);
                            mIvCollect.setImageResource(R.drawable.ic_collection_true);
                            mXsId = Integer.valueOf(responseWrapper.getMsg());
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (mXsId == -1) {
                        ToastUtils.show(throwable);
                    }
                    LogHelper.e(TAG, throwable);
                }
            }));
        } else {
            autoCollect(false);
            mIvCollect.setImageResource(R.drawable.ic_collection_true);
            mXsId = 0;

            ToastUtils.show("已添加到小说书架");
        }
    }


    /**
     * When logged in, local removal waits for the server delete to succeed, and the server's id is
     * cleared only then. When logged out, only the local rows are removed.
     */
    private void cancelCollect() {
        if (Utils.isLogin()) {
            addDisposable(ExplorerRepository.delXiaoShuo(mXsId).subscribe(new Consumer<ResponseWrapper>() {
                @Override
                public void accept(ResponseWrapper responseWrapper) throws Exception {
                    mIvCollect.setImageResource(R.drawable.ic_collection_false);
                    mXsId = -1;
                    cancelCollection();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ToastUtils.show(throwable);
                }
            }));
        } else {
            cancelCollection();
        }
    }

    /**
     * Deletes every row whose url column equals the current URL, recent rows included, then resets
     * the icon and mXsId. It does nothing when no title is known.
     */
    public void cancelCollection() {
        if (TextUtils.isEmpty(XiaoShuo.getInstance().getTitle())) {
            return;
        }
        fictions = LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);
        for (int i = 0; i < fictions.size(); i++) {
            if (fictions.get(i).getUrl().equals(XiaoShuo.getInstance().getCurrentUrl())) {
                String path = fictions.get(i).getUrl();
                LocalDataSource.getInstance().getLiteOrm().delete(new WhereBuilder(Fiction.class).and().equals("url", path));
                ToastUtils.show("取消收藏");
                mIvCollect.setImageResource(R.drawable.ic_collection_false);
                mXsId = -1;
            }
        }
    }


    /**
     * Sends the previous chapter's URL and title as reading progress only when logged in,
     * collected, off the index page and after at least two next-page loads. A returned Fiction
     * with a positive id is posted on the bus as OnUpdateXiaoShuoEvent.
     */
    private void updateToServer() {

        if (!Utils.isLogin() || mXsId == -1 || XiaoShuo.getInstance().mIsIndexPage || mLoadMoreCount < 2) {
            return;
        }

        addDisposable(ExplorerRepository.updateXiaoShuo(
                mXsId,
                XiaoShuo.getInstance().getPrevUrl(),
                XiaoShuo.getInstance().getPrevTitle()
        ).subscribe(new Consumer<Fiction>() {
            @Override
            public void accept(Fiction fiction) throws Exception {
                if (fiction != null) {
                    if (fiction.getId() > 0) {
                        RxBus.post(new OnUpdateXiaoShuoEvent(fiction));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogHelper.e(TAG, throwable);
            }
        }));
    }

    /**
     * Runs on the caller's thread; its only caller, onPageFinished, is already on the UI thread.
     * The result is ignored.
     */
    private void onCallJsFunc(String js) {
        if (mWebView != null) {
            mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Bridge methods run on a WebView background thread while evaluateJavascript must run on the
     * UI thread, so the call is posted there. The null check covers calls that arrive after
     * onDestroy.
     */
    private void onCallJsFuncByXs(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebViewXs != null) {
                    mWebViewXs.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogHelper.i(TAG, value);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the bridge's onLoadMore and posted to the UI thread. A missing next URL, or a
     * relative one with no known host, makes the template show its load error. Relative URLs get
     * the same rule as the index button.
     */
    private void loadNextPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = XiaoShuo.getInstance().getNextPageUrl();

                LogHelper.i("loadNextPage", "url=" + url);

                if (TextUtils.isEmpty(url)) {
                    LogHelper.e(TAG, "loadNextPage, " + XiaoShuo.getInstance().getHtml());
                    callJsLoadErr();
                    ToastUtils.show("未找到下一章地址");
                    return;
                }

                if (!url.startsWith("http")) {
                    if (TextUtils.isEmpty(XiaoShuo.getInstance().getHost())) {
                        ToastUtils.show("未找到下一章地址，请检查网络状态");
                        callJsLoadErr();
                        return;
                    }

                    if (url.contains("//")) {
                        url = url.replaceAll("//", "");
                    }
                    if (url.contains(XiaoShuo.getInstance().getHost())) {
                        url = "http://" + url;
                    } else {
                        url = "http://" + XiaoShuo.getInstance().getHost() + url;
                    }
                }

                // Counted before loading, so updateToServer sees the value from the second load
                // onward.
                mLoadMoreCount++;

                LogHelper.i("loadNextPage", "completeUrl=" + url);
                LogHelper.i("loadNextPage", "getCurrentUrl=" + XiaoShuo.getInstance().getCurrentUrl());

                mWebView.loadUrl(url);

                // 此处自动收藏
                autoCollect(true);
                XiaoShuo.getInstance().setCurrentUrl(url, XiaoShuo.getInstance().getTitle());

                StatisticsManagement.getInstance().updateClickCount(StatisticsManagement.FICTION_BROWSING);
            }
        });
    }

    /**
     * 加载失败
     */
    private void callJsLoadErr() {
        onCallJsFuncByXs("javascript:loadErr()");
    }

    /**
     * The scale is appended in Java's double form; for example, 1.25 becomes
     * javascript:setFontSize(1.25).
     */
    private void callJsSetFontSize(double rem) {
        onCallJsFuncByXs("javascript:setFontSize(" + rem + ")");
    }


    /**
     * Holds the activity weakly so the WebView bridge does not keep a destroyed activity alive;
     * the methods that need it return early once it has been collected.
     */
    private static class DomJavascriptInterface {

        private WeakReference<XSModeActivity> mActivity;

        public DomJavascriptInterface(XSModeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Called by the injected script with the page URL and its DOM. The parse also gets
         * mLastUrl; a successful parse refreshes the reader, and action() is queued in every case.
         */
        @JavascriptInterface
        public void processDom(String url, String dom) {
            LogHelper.i("DomJavascriptInterface", "processDom");
            LogHelper.i(TAG, dom);

            XSModeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            boolean bResult = XiaoShuo.getInstance().parseHtml(new DomProcessEvent(url, dom), mLastUrl);
            if (bResult) {
                activity.onCallJsFuncByXs("javascript:refresh()");
            }
            activity.onCallJsFuncByXs("javascript:action()");
        }

        /**
         * Queues loaded() on the reader page, then returns XiaoShuo's parsed HTML to the calling
         * script, or null if the activity is gone.
         */
        @JavascriptInterface
        public String getDom() {
            LogHelper.i("DomJavascriptInterface", "getDom");
            XSModeActivity activity = mActivity.get();
            if (activity == null) {
                return null;
            }
            activity.onCallJsFuncByXs("javascript:loaded()");
            return XiaoShuo.getInstance().getHtml();
        }

        @JavascriptInterface
        public void toHome() {
            ToastUtils.show("aaaaaa");
        }

        /**
         * Called by the template when it needs the next chapter; the rest of the work happens in
         * loadNextPage on the UI thread.
         */
        @JavascriptInterface
        public void onLoadMore() {
            LogHelper.i("DomJavascriptInterface", "onLoadMore");
            XSModeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.loadNextPage();
        }

        @JavascriptInterface
        public String getHost() {
            LogHelper.i("DomJavascriptInterface", "getHost");
            return XiaoShuo.getInstance().getHost();
        }

        /**
         * Lets the template ask whether the current parsed page is a chapter index.
         */
        @JavascriptInterface
        public boolean isIndex() {
            return XiaoShuo.getInstance().mIsIndexPage;
        }

    }
}
