/*
 * Hosts a web page in a TomatoWebView inside a lazily loaded fragment, and lets that page drive
 * the native app through a JavaScript bridge. lazyLoad runs once the view exists and the fragment
 * is visible. It calls getUrl, which wires up the retry action, the bridge and the chrome and page
 * clients, then loads mUrl. The clients switch the StateView between loading, content and retry,
 * and isLoadFailed keeps a failed page on the retry view. Login and logout events from RxBus
 * rewrite or clear cookies and reload the page. Bridge methods start activities, show share
 * dialogs or post RxBus events for other screens.
 */
package com.misaren.explorer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.nukc.stateview.StateView;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.MainActivity;
import com.misaren.explorer.activity.general.TomatoWebViewActivity;
import com.misaren.explorer.activity.mine.FeedbackActivity;
import com.misaren.explorer.activity.mine.LoginActivity;
import com.misaren.explorer.activity.post.FollowUserActivity;
import com.misaren.explorer.activity.post.WebViewCommentActivity;
import com.misaren.explorer.config.WebConfig;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.event.LogoutEvent;
import com.misaren.explorer.event.ShareGuideEvent;
import com.misaren.explorer.event.ToIncomeDetailsEvent;
import com.misaren.explorer.event.UpdateCollectionEvent;
import com.misaren.explorer.fragment.base.BackHandledFragment;
import com.misaren.explorer.utils.ActivityManager;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.StringUtils;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.ShareUtils;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.app.TomatoWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RankingFragment extends BackHandledFragment {

    private TomatoWebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl = "http://mission.example/html/mission/";
    private StateView mStateView;
    /**
     * Set true when the view is inflated and reset by lazyLoad, so page setup and the event
     * subscriptions do not repeat while it stays false.
     */
    private boolean isPrepared;
    /**
     * Set in onReceivedError and cleared in onPageStarted; onPageFinished checks it so a failed
     * load stays on the retry view instead of switching to content.
     */
    private boolean isLoadFailed;//页面加载失败，保留重试

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        mWebView = view.findViewById(R.id.web_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // StateView.inject attaches the loading, retry and content overlay to the inflated view;
        // the web clients below switch between these states.
        mStateView = StateView.inject(view);
        isPrepared = true;
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Both conditions must hold: the view has been created, and the inherited isVisible flag
        // says the fragment is shown.
        if (!isPrepared || !isVisible) {
            return;
        }
        mStateView.showLoading();
        // The page is set up and loaded first, and the two subscriptions that follow reload it
        // whenever the login state changes.
        getUrl();
        onLoginEvent();
        onLogoutEvent();
        LogHelper.i("cookie","lazyLoad执行了");
        // Clearing both flags makes later lazyLoad calls return early until they are set again.
        isPrepared = false;
        isVisible = false;
    }

    /**
     * The subscription is passed to addDisposable so it is kept with the fragment's other
     * subscriptions; events are delivered on the main thread because the handler touches the
     * WebView.
     */
    private void onLoginEvent() {
        addDisposable(RxBus.register(LoginEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> {
                    // The cookie for mUrl is written before the reload, so the reloaded request
                    // carries the logged-in session.
                    WebConfig.setCookie(getActivity(),mUrl);
                    mWebView.reload();
                    LogHelper.i("cookie","onLoginEvent执行了");
                },throwable -> {
                    LogHelper.e("",throwable);
                    ToastUtils.show(throwable.getMessage());
                }));
    }

    /**
     * Logout counterpart of onLoginEvent; here errors are only shown as a toast and are not
     * logged.
     */
    private void onLogoutEvent() {
        addDisposable(RxBus.register(LogoutEvent.class).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> {
                    mWebView.reload();
                    WebConfig.removeAllCookies(null);
                    LogHelper.i("cookie","onLogoutEvent执行了");
                },throwable -> ToastUtils.show(throwable)));
    }

    public void getUrl() {
        // Retry reloads the current page rather than calling getUrl again, so the clients and
        // bridge set below stay in place.
        mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override public void onRetryClick() {
                mWebView.reload();
            }
        });
        // The bridge object is registered together with mUrl; shouldOverrideUrlLoading later calls
        // bridgeFor with each URL the page navigates to.
        mWebView.setBridge(new JavaScriptInterface(getActivity()), mUrl);

        WebChromeClient myWebChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // A native dialog replaces the page's alert. result.confirm is called right after
                // show, so page script continues without waiting for the button press.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton("确定", null);

                // 屏蔽按键，弹窗只能通过按钮关闭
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
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar is shown and updated; at 100 it is hidden. Example: progress
                // 40 shows the bar at 40, and 100 hides it until the next load reports less than
                // 100.
                if (newProgress < 100) {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Prompts are left to the default WebChromeClient handling.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        };
        mWebView.setWebChromeClient(myWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load as failed and shows the retry view; the flag stops onPageFinished
                // from replacing it with content.
                isLoadFailed = true;
                mStateView.showRetry();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation clears any earlier failure and goes back to the loading
                // view.
                isLoadFailed = false;
                mStateView.showLoading();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Content is shown as soon as any resource loads, so the loading view can go away
                // before onPageFinished.
                mStateView.showContent();
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.bridgeFor(url);
                // Returning the default result lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Only a scale jump of more than 7 counts as abnormal. Example: old 1.0 and new
                // 9.0 give 1.0 / 9.0 * 100 ≈ 11.1, which is cast to 11 as the initial scale
                // percent.
                if (newScale - oldScale > 7) { // 异常放大，缩小
                    float scale = oldScale / newScale * 100;
                    view.setInitialScale((int) scale); // 防止WebView放大
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isLoadFailed) mStateView.showContent();
            }
        }); // 初始化WebViewClient
        // Loaded last, so the bridge and both clients are already set when the first callbacks
        // arrive.
        mWebView.loadUrl(mUrl);

    }




    public class JavaScriptInterface {
        /**
         * Captured at construction and used only by login; the other methods call getActivity when
         * they run.
         */
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void login() {
            LoginActivity.start(context);
        }
        @JavascriptInterface
        public void  NoviceReadArticle(){
            // The three novice entries differ only in the type passed to guide: 0 here, 1 for
            // NoviceShareArticle and 2 for NoviceHighComments.
            guide(0);
        }
        @JavascriptInterface
        public void NoviceShareArticle(){
            guide(1);
        }
        @JavascriptInterface
        public void NoviceHighComments(){
            guide(2);
        }
        @JavascriptInterface
        public void readArticle(){
            // All four task callbacks share red, which posts ShareGuideEvent(0) and returns to
            // MainActivity.
            red();
        }
        @JavascriptInterface
        public void shareArticle(){
            red();
        }
        @JavascriptInterface
        public void commentLike(){
            red();
        }
        @JavascriptInterface
        public void highComments(){
            red();
        }

        @JavascriptInterface
        public void toWebViewActivity(String url){
            TomatoWebViewActivity.start(getActivity(),url);
        }
        @JavascriptInterface
        public void inviteFriends(){
            // Logged-in users get the invite page; everyone else is sent to login instead.
            if (Utils.isLogin()){
                TomatoWebViewActivity.start(getActivity(),"https://promo.example/promotion/mission/invite/");
            }else {
                LoginActivity.start(getActivity());
            }
        }
        @JavascriptInterface
        public void openWebUrl(String url ){
            TomatoWebViewActivity.start(getActivity(),url);
        }
        @JavascriptInterface
        public void signIn(){
            // When Utils.loginIfNeed returns true the method stops here, and the page is opened
            // only when it returns false.
            if (Utils.loginIfNeed(getActivity())) return;
            TomatoWebViewActivity.start(getActivity(),"http://mission.example/html/mission/");
        }
        @JavascriptInterface
        public void toIncomeDetails(){
            // ShareGuideEvent(3) is posted before ToIncomeDetailsEvent, and then ActivityManager
            // unwinds back to MainActivity.
            RxBus.post(new ShareGuideEvent(3));
            RxBus.post(new ToIncomeDetailsEvent());
            ActivityManager.getInstance().backTo(MainActivity.class);
        }
        @JavascriptInterface
        public void toWxReflect(){
            if (Utils.loginIfNeed(getActivity())) return;
            TomatoWebViewActivity.start(getActivity(),"http://wallet.example/p/withdraw/");
        }
        @JavascriptInterface
        public void InvitationDialog(){
            // The share link is built from the current user's share id plus a fixed version name
            // string.
            String shareLink = "https://promo.example/promotion/mission/invite/wx/?InvitationCode="+ MainApp.getUserInfo().getShare_id()+"&version_name="+ "2.2.5";
            String content = "好友邀请您来领红包啦,极速通浏览器，边看边赚钱!";
            String title = "邀请你一起来极速通浏览器边看边赚钱";
            DialogUtils.INSTANCE.shareUDialog(getActivity(),title,shareLink,"http://download.example/img/jisutong.png",content,0,true);
        }
        @JavascriptInterface
        public void showDialog(String url){
            String content = "极速通浏览器，边看边赚钱";
            String title = "邀请你一起来极速通浏览器边看边赚钱";
            DialogUtils.INSTANCE.shareUDialog(getActivity(),title,url,"http://download.example/img/jisutong.png",content,0,true);
        }

        @JavascriptInterface
        public void recommend(String image,String content,int article_id,String url){
            // An empty image string is replaced by the default picture before the comment screen
            // opens.
            image=image.equals("")?"http://download.example/img/jisutong.png":image;
            WebViewCommentActivity.start(getActivity(),url,image,content,article_id,true);
        }
        @JavascriptInterface
        public void highFeedback(){
            FeedbackActivity.start(getActivity());
        }
        @JavascriptInterface
        public void sunIncome(){
            ShareUtils.sunIncome(getActivity(),getCompositeDisposable());
        }

        @JavascriptInterface
        public void copy(String text){
            StringUtils.copyText(getActivity(),text);
        }
        @JavascriptInterface
        public void addCollection(boolean isCollection){
            // Both posts pass false as the first argument; the second argument mirrors
            // isCollection.
            if (Utils.loginIfNeed(getActivity())) return ;
            if (isCollection){
                RxBus.post(new UpdateCollectionEvent(false,true));
            }else {
                RxBus.post(new UpdateCollectionEvent(false,false));
            }
        }
        @JavascriptInterface
        public void mediaDetails(int contributor_id,String title,String  imgUrl ){
            if (Utils.loginIfNeed(getActivity())) return ;
            FollowUserActivity.start(getActivity(),contributor_id,imgUrl,title);
        }
        @JavascriptInterface
        public void toExplorer(String url){
            if (!URLUtil.isNetworkUrl(url)) return;//只把网页链接交给浏览器
            // An ACTION_VIEW intent with the link as data lets the system choose an app to open
            // it.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toVideoBrowsing(){
           RxBus.post(new ShareGuideEvent(1));
        }

    }
    /**
     * Opens one fixed article in WebViewCommentActivity and passes the caller's type as the extra
     * last argument.
     */
    private void guide(int type){
        WebViewCommentActivity.start(getActivity(),"http://post.example//p/index.html?pid=293642","http://img.example/tomato/image/2018-03-14/65c4001238b1a6fd5bf0","在我们的身边有很多的五谷杂粮，也会给我们的身体带来一些其他方面来帮助的，给对于我们的身体健康来说，也是一个非常好的营养啊",293642,true,type);
    }
    private void red(){
        RxBus.post(new ShareGuideEvent(0));
        // Posted before backTo, so the event is already on the bus when the stack is unwound to
        // MainActivity.
        ActivityManager.getInstance().backTo(MainActivity.class);
    }

    @Override public void onPause() {
        super.onPause();
        // The cookie for mUrl is rewritten on both pause and resume. pauseTimers and resumeTimers
        // act on every WebView in the process, not just this one.
        WebConfig.setCookie(getActivity(),mUrl);
        mWebView.onPause();
        mWebView.pauseTimers();
        LogHelper.i("RankingFragment","onPause执行了");
    }

    @Override public void onResume() {
        super.onResume();
        WebConfig.setCookie(getActivity(),mUrl);
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView uses the back press to go one page back; false lets the
        // host handle it.
        if (mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override public void onDestroy() {
        // The WebView is torn down before super.onDestroy runs.
        removeWebView();
        super.onDestroy();
    }
    private void removeWebView(){
        if (null != mWebView) {
            // Detached from its parent first, then cleared, blanked, stopped and stripped of its
            // clients before destroy. Nulling mWebView makes any second call skip this whole
            // block.
            ViewGroup parent = (ViewGroup)mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");

            mWebView.stopLoading();

            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);

            mWebView.destroy();
            mWebView = null;
        }
    }
}
