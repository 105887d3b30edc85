/*
 * Runs the browser's main screen: one WebView shared by a list of tabs, a home view with paged
 * bookmark grids and a headlines fragment, and a container holding the video and task fragments.
 * mTabs holds each tab's title and url, and mCurrentTab points at the one shown; loadUrl, showHome
 * and switchTab keep that tab, the search bar text and the saved tab list in step. Pages arrive
 * from taps, intents, RxBus events and activity results, and every one goes through
 * onWebsiteIconClicked or loadUrl. Each finished page is recorded by onPageLoaded and then checked
 * for novel content through a JavaScript round trip. The bottom-sheet menu dispatches by item name
 * to other screens and to setting toggles.
 */
package com.misaren.explorer.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.misaren.explorer.MainApp;
import com.misaren.explorer.R;
import com.misaren.explorer.activity.base.BaseActivity;
import com.misaren.explorer.activity.explorer.DownloadManageActivity;
import com.misaren.explorer.activity.explorer.FictionListActivity;
import com.misaren.explorer.activity.explorer.QrcodeActivity;
import com.misaren.explorer.activity.explorer.SearchActivity;
import com.misaren.explorer.activity.explorer.WebHistoryActivity;
import com.misaren.explorer.activity.mine.MineActivity;
import com.misaren.explorer.activity.mine.SettingActivity;
import com.misaren.explorer.adapter.GridViewAdapter;
import com.misaren.explorer.adapter.HomeMenuAdapter;
import com.misaren.explorer.adapter.ViewPagerAdapter;
import com.misaren.explorer.config.AppSetting;
import com.misaren.explorer.config.WebConfig;
import com.misaren.explorer.data.bean.explorer.AdBlockingUserBean;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.HomeMenuBean;
import com.misaren.explorer.data.bean.explorer.TabMagBean;
import com.misaren.explorer.data.bean.explorer.WebViewHistory;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.DomProcessEvent;
import com.misaren.explorer.event.LoadWebUrlEvent;
import com.misaren.explorer.event.LoginEvent;
import com.misaren.explorer.event.MainSearchEvent;
import com.misaren.explorer.event.OnFontSizeChangeEvent;
import com.misaren.explorer.event.ShareGuideEvent;
import com.misaren.explorer.event.WebRefreshEvent;
import com.misaren.explorer.cleaner.ScrollingActivity;
import com.misaren.explorer.fragment.HeadlinesFragment;
import com.misaren.explorer.fragment.RankingFragment;
import com.misaren.explorer.fragment.VideoFragment;
import com.misaren.explorer.fragment.base.BackHandledFragment;
import com.misaren.explorer.interfaces.BackHandledInterface;
import com.misaren.explorer.management.statistics.StatisticsRepository;
import com.misaren.explorer.ireader.XiaoShuo;
import com.misaren.explorer.management.fileDowndload.TaskDownloadManager;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.ToastUtils;
import com.misaren.explorer.utils.app.DialogUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;
import com.misaren.explorer.view.explorer.web.TabWebController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 浏览器主页：书签和头条的首页、网页、搜索栏、多窗口、菜单，以及视频和任务两个标签页。
 */
public class MainActivity extends BaseActivity implements TabWebController, BackHandledInterface {

    /** QrcodeActivity and MineActivity answer with this result code and the "webUrl" extra. */
    public static final int RESULT_WEB_URL = 2;
    /**
     * Used for both MineActivity and QrcodeActivity; onActivityResult does not check it and acts
     * on the result code alone.
     */
    private static final int REQUEST_WEB_URL = 1;

    /**
     * The home view, the WebView and the tab container: loadUrl, showHome and showTab each leave
     * exactly one of the three visible, and other methods use their visibility to tell which
     * screen is showing.
     */
    private View mHomeView;
    private WebView mWebView;
    private TextView mTvSearch;
    private TextView mTvTabs;
    private ViewPagerAdapter<GridView> mBookmarkPages;
    /**
     * One entry per open tab. An empty url means the tab shows the home page, which is how
     * switchTab decides between showHome and loadUrl.
     */
    private final List<TabMagBean> mTabs = new ArrayList<>();
    /**
     * Index into mTabs. closeTab clamps it after a removal, and every other writer sets it to a
     * position that exists.
     */
    private int mCurrentTab;
    private BottomSheetDialog mMenuDialog;
    /** The tab pages: 0 home (bookmarks and headlines), 1 video, 2 task centre; 3 (Mine) is a screen of its own. */
    private final Fragment[] mTabPages = new Fragment[3];
    private View mTabContainer;
    /**
     * Set by a fragment through setSelectedFragment; onBackPressed asks it first while the tab
     * container is showing.
     */
    private BackHandledFragment mBackHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHomeView = findViewById(R.id.home_view);
        mWebView = findViewById(R.id.main_web_view);
        mTvSearch = findViewById(R.id.tv_search);
        mTvTabs = findViewById(R.id.tv_tabs);
        mTabContainer = findViewById(R.id.fl_tab);
        initWebView();
        applyDayMode();

        mTabPages[0] = new HeadlinesFragment();
        mTabPages[1] = new VideoFragment();
        mTabPages[2] = new RankingFragment();
        // Video and task pages share fl_tab and start hidden, so showTab only has to swap hide and
        // show. The headlines page sits in fl_headlines and is never hidden here.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_headlines, mTabPages[0])
                .add(R.id.fl_tab, mTabPages[1])
                .add(R.id.fl_tab, mTabPages[2])
                .hide(mTabPages[1])
                .hide(mTabPages[2])
                .commit();
        findViewById(R.id.tv_video).setOnClickListener(v -> showTab(1));
        findViewById(R.id.tv_task).setOnClickListener(v -> showTab(2));
        // The event's item id is passed unchanged, so 0 to 3 behave as in showTab, and 3 opens
        // MineActivity.
        addDisposable(RxBus.register(ShareGuideEvent.class).subscribe(event -> showTab(event.getCurrentItemId())));

        mBookmarkPages = new ViewPagerAdapter<>();
        ((ViewPager) findViewById(R.id.vp_bookmarks)).setAdapter(mBookmarkPages);
        // Bookmarks are observed on the main thread because showBookmarks inflates views.
        addDisposable(AppSetting.getInstance().getBookmarks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBookmarks, Throwable::printStackTrace));

        mTvSearch.setOnClickListener(v -> openSearch());
        findViewById(R.id.tv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_home).setOnClickListener(v -> showTab(0));
        findViewById(R.id.tv_menu).setOnClickListener(v -> showMenu());
        mTvTabs.setOnClickListener(v -> showTabs());

        addDisposable(RxBus.register(LoadWebUrlEvent.class).subscribe(event -> onWebsiteIconClicked(event.url)));
        addDisposable(RxBus.register(MainSearchEvent.class).subscribe(event -> onWebsiteIconClicked(event.url)));
        addDisposable(RxBus.register(OnFontSizeChangeEvent.class).subscribe(event -> applySettings()));
        addDisposable(RxBus.register(WebRefreshEvent.class).subscribe(event -> {
            if (event.isRefresh() && mWebView.getVisibility() == View.VISIBLE) {
                mWebView.reload();
            }
        }));

        mergeOnLogin();

        // Open pages are restored once per run of the app.
        if (!AppSetting.getInstance().ismIsLoadTabs()) {
            // When the flag is already set, nothing is restored; mTabs stays empty and the branch
            // below gives it a single home tab.
            AppSetting.getInstance().setmIsLoadTabs(true);
            mTabs.addAll(StorageHelper.getTabList());
        }
        if (mTabs.isEmpty()) {
            mTabs.add(new TabMagBean(getString(R.string.home_page), ""));
        }
        // Defaults to the last tab. The loop then picks the tab whose url matches the saved
        // history url, and the last match wins. Example: tabs ["", A, B] with history A gives 1;
        // with no match it stays 2.
        mCurrentTab = mTabs.size() - 1;
        // the last page seen marks the current one of the restored pages
        for (int i = 0; i < mTabs.size(); i++) {
            if (StorageHelper.getHistoryUrl().equals(mTabs.get(i).getUrl())) mCurrentTab = i;
        }
        updateTabCount();
        // Counts, searched words and bookmark opens go up once a day.
        StatisticsRepository.uploadStatistics(getCompositeDisposable());
        // A url or search in the launch intent wins over the restored tab. A tab with an empty url
        // is not loaded, so the screen stays as the layout sets it.
        if (!handleIntent(getIntent()) && !TextUtils.isEmpty(mTabs.get(mCurrentTab).getUrl())) {
            loadUrl(mTabs.get(mCurrentTab).getUrl());
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        applySettings();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself; every other
                // scheme ends in return true, so the WebView never navigates to it.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // A page trying to open an app: blocked and its host remembered while interception is on.
                if (StorageHelper.getInterceptStatus()) {
                    AdBlockingUserBean blocked = new AdBlockingUserBean();
                    // The host recorded is that of the page the user is on, falling back to the
                    // link's own host when the WebView has no url yet.
                    blocked.setHost(Uri.parse(view.getUrl() == null ? url : view.getUrl()).getHost());
                    LocalDataSource.getInstance().save(blocked);
                } else {
                    try {
                        // Without interception the link is handed to the system; if no app handles
                        // it, the exception is swallowed and nothing happens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load. The favicon may be null, and onPageLoaded only
                // stores it when present.
                onPageLoaded(view.getTitle(), url, view.getFavicon());
                askForNovel();
            }
        });
        // The script from getProcessDomJsString calls processDom through this name, so the name
        // and the script must stay in agreement.
        mWebView.addJavascriptInterface(new NovelDomProcess(), XiaoShuo.NAME_JS_DOM_PROCESS);
        // a download link in the page becomes a task of the download manager
        mWebView.setDownloadListener((url, userAgent, disposition, mimeType, length) ->
                TaskDownloadManager.getImpl().startDownload(url, URLUtil.guessFileName(url, disposition, mimeType)));
    }

    /** Asks the loaded page for its HTML; the page answers through the "DomProcess" interface. */
    private void askForNovel() {
        XiaoShuo.getInstance().onStart();
        // The evaluation result is not used (null callback); the HTML comes back asynchronously
        // through NovelDomProcess.processDom.
        mWebView.evaluateJavascript(XiaoShuo.getInstance().getProcessDomJsString(), null);
    }

    /** The page's HTML: a novel page is handed to XiaoShuo; reader mode opens by itself when the setting asks. */
    private class NovelDomProcess {
        @JavascriptInterface
        public void processDom(String host, String html) {
            // JavaScript interface methods run on a background thread, so the work is moved to the
            // UI thread. The novel check result is observed on the main thread because the
            // subscriber reads mWebView.
            runOnUiThread(() -> addDisposable(XiaoShuo.getInstance().isXiaoShuoPlus(html)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isNovel -> {
                        if (!isNovel) {
                            return;
                        }
                        // The url and title are read when the check finishes, so they are those of
                        // the page shown at that moment.
                        String url = mWebView.getUrl();
                        XiaoShuo.getInstance().setup(host, html, url, mWebView.getTitle());
                        XiaoShuo.getInstance().parseHtml(new DomProcessEvent(host, html), url);
                        // Reader mode opens by itself only when both the stored XS state and
                        // MainApp's automatic-entry flag are true; otherwise a toast offers the
                        // reader.
                        if (StorageHelper.getXSState() && MainApp.getInstance().isAutomaticEntry()) {
                            XiaoShuo.getInstance().startXsMode(MainActivity.this);
                        } else {
                            ToastUtils.show(getString(R.string.novel_reader_offer));
                        }
                    }, Throwable::printStackTrace)));
        }
    }

    /** Night mode: a dark layer over the content. */
    private void applyDayMode() {
        // Called from onCreate and again whenever the night toggle in the menu changes the
        // setting.
        findViewById(R.id.v_night).setVisibility(AppSetting.getInstance().isIsDayMode() ? View.GONE : View.VISIBLE);
    }

    /** UA and font size from the settings. */
    private void applySettings() {
        WebSettings settings = mWebView.getSettings();
        // Text zoom is a percentage, where 100 is the page's normal size.
        settings.setTextZoom(AppSetting.getInstance().getFontSize());
        String ua = AppSetting.getInstance().toggleDesktopUA(settings, AppSetting.getInstance().ismIsUaCheck() == 1);
        // The page is reloaded only when the user agent actually changed and a page is showing,
        // since a new user agent applies only to later requests.
        if (!ua.equals(settings.getUserAgentString())) {
            settings.setUserAgentString(ua);
            if (mWebView.getVisibility() == View.VISIBLE) {
                mWebView.reload();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from here on.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Opens the page or the search an intent asks for; false when it asks for neither. */
    private boolean handleIntent(Intent intent) {
        // "url" is read before "webViewUrl". Returning true stops onCreate from also loading the
        // restored tab.
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("webViewUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            onWebsiteIconClicked(url);
            return true;
        }
        if (intent.hasExtra("toSearchView")) {
            openSearch();
            return true;
        }
        return false;
    }

    private void showBookmarks(List<BookmarksBean> bookmarks) {
        List<GridView> pages = new ArrayList<>();
        // Twelve bookmarks per grid page, so the page count rounds up. Example: 25 bookmarks give
        // pages 0, 1 and 2, since 24 < 25 but 36 is not; an empty list gives none. Each adapter
        // gets the whole list plus its page index.
        for (int page = 0; page * 12 < bookmarks.size(); page++) {
            GridView grid = (GridView) getLayoutInflater().inflate(R.layout.view_bookmark_page, null);
            grid.setAdapter(new GridViewAdapter(bookmarks, page, this));
            pages.add(grid);
        }
        mBookmarkPages.add(pages);
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("toSearchView", "toSearchView");
        // Passes the page on show so the search screen can show it, or an empty string on the home
        // or tab screens.
        intent.putExtra("url", mWebView.getVisibility() == View.VISIBLE ? mWebView.getUrl() : "");
        startActivity(intent);
    }

    /** Opens a page in the current tab. */
    @Override
    public void onWebsiteIconClicked(String url) {
        // deep links hand over "host/path" without a scheme
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        loadUrl(url);
    }

    public void loadUrl(String url) {
        // Every load goes through here, including tab switches and results from other screens.
        WebConfig.setCookie(this, url);
        mHomeView.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mTvSearch.setText(url);
        // Stores the requested url so the tab can be reopened; onPageLoaded later replaces it with
        // the url the page finished on.
        mTabs.get(mCurrentTab).setUrl(url);
        mWebView.loadUrl(url);
    }

    /** Records a loaded page: the tab, the last page and, outside privacy mode, the history. */
    void onPageLoaded(String title, String url, Bitmap icon) {
        title = TextUtils.isEmpty(title) ? url : title;
        mTvSearch.setText(title);
        mTabs.get(mCurrentTab).setTitle(title);
        mTabs.get(mCurrentTab).setUrl(url);
        // The tab list is saved on every finished page. saveHistory keeps the latest url, which
        // onCreate matches against the tabs to choose the current one.
        StorageHelper.saveTabList(mTabs);
        StorageHelper.saveHistory(url);
        if (!AppSetting.getInstance().isPrivacyMode()) {
            WebViewHistory history = new WebViewHistory();
            history.setTitle(title);
            history.setWebUrl(url);
            if (icon != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect. The bytes are stored as
                // Base64 text in the history row.
                icon.compress(Bitmap.CompressFormat.PNG, 100, png);
                history.setIcon(android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT));
            }
            LocalDataSource.getInstance().save(history);
        }
    }

    /** Tab 0 is the home page, 1 and 2 the video and task pages; 3 opens Mine. */
    private void showTab(int index) {
        // Mine is a separate screen; its answer comes back through onActivityResult.
        if (index == 3) {
            startActivityForResult(new Intent(this, MineActivity.class), REQUEST_WEB_URL);
            return;
        }
        if (index == 0) {
            showHome();
            return;
        }
        mWebView.setVisibility(View.GONE);
        mHomeView.setVisibility(View.GONE);
        mTabContainer.setVisibility(View.VISIBLE);
        // 3 - index names the other page: index 1 hides page 2, index 2 hides page 1. Index 0
        // never reaches this point.
        getSupportFragmentManager().beginTransaction()
                .hide(mTabPages[3 - index])
                .show(mTabPages[index])
                .commit();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        mBackHandledFragment = backHandledFragment;
    }

    private void showHome() {
        mTabContainer.setVisibility(View.GONE);
        // Stops any page still loading behind the home view. The tab's empty url then marks it as
        // a home tab in the saved list.
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
        mHomeView.setVisibility(View.VISIBLE);
        mTvSearch.setText("");
        mTabs.get(mCurrentTab).setUrl("");
        mTabs.get(mCurrentTab).setTitle(getString(R.string.home_page));
        StorageHelper.saveTabList(mTabs);
    }

    private void updateTabCount() {
        mTvTabs.setText(getString(R.string.tabs_count, mTabs.size()));
    }

    /** The open pages: tap one to switch, long-press to close it, or open a new one. */
    private void showTabs() {
        String[] titles = new String[mTabs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mTabs.get(i).getTitle();
        }
        // Titles are built in mTabs order, so the dialog position equals the tab index that
        // switchTab and closeTab receive.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tabs)
                .setItems(titles, (d, which) -> switchTab(which))
                .setPositiveButton(R.string.new_tab, (d, which) -> {
                    mTabs.add(new TabMagBean(getString(R.string.home_page), ""));
                    switchTab(mTabs.size() - 1);
                })
                .create();
        // The dialog's list view exists only once the dialog is shown. Returning true consumes the
        // long press, so the tap handler does not also fire.
        dialog.setOnShowListener(d -> dialog.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            closeTab(position);
            dialog.dismiss();
            return true;
        }));
        dialog.show();
    }

    private void switchTab(int index) {
        // updateTabCount runs here because callers have just added or removed a tab.
        mCurrentTab = index;
        updateTabCount();
        StorageHelper.saveTabList(mTabs);
        String url = mTabs.get(index).getUrl();
        if (TextUtils.isEmpty(url)) {
            showHome();
        } else {
            loadUrl(url);
        }
    }

    private void closeTab(int index) {
        mTabs.remove(index);
        if (mTabs.isEmpty()) {
            mTabs.add(new TabMagBean(getString(R.string.home_page), ""));
        }
        // Clamps the index to the shortened list. Example: three tabs with current 2; closing 2
        // leaves two, and min(2, 1) = 1. Closing the last remaining tab first adds a fresh home
        // tab, so index 0 exists.
        switchTab(Math.min(mCurrentTab, mTabs.size() - 1));
    }

    private void showMenu() {
        AppSetting setting = AppSetting.getInstance();
        List<HomeMenuBean> items = new ArrayList<>();
        items.add(menuItem(getString(R.string.menu_history), new int[]{R.drawable.ic_menu_history, R.drawable.ic_menu_history}, false));
        items.add(menuItem(getString(R.string.menu_downloads), new int[]{R.drawable.ic_menu_history, R.drawable.ic_menu_history}, false));
        items.add(menuItem(getString(R.string.menu_bookshelf), new int[]{R.drawable.ic_menu_history, R.drawable.ic_menu_history}, false));
        items.add(menuItem(getString(R.string.menu_qrcode), new int[]{R.drawable.ic_menu_qrcode, R.drawable.ic_menu_qrcode}, false));
        items.add(menuItem(getString(R.string.menu_cleaner), new int[]{R.drawable.ic_menu_qrcode, R.drawable.ic_menu_qrcode}, false));
        items.add(menuItem(getString(R.string.menu_mine), new int[]{R.drawable.ic_menu_qrcode, R.drawable.ic_menu_qrcode}, false));
        items.add(menuItem(getString(R.string.menu_settings), new int[]{R.drawable.ic_menu_qrcode, R.drawable.ic_menu_qrcode}, false));
        items.add(menuItem(getString(R.string.menu_reader), new int[]{R.drawable.ic_menu_history, R.drawable.ic_menu_history}, false));
        // Toggle items carry an off and an on icon plus their current state. The collect item
        // counts as on when the page shown already has collection rows.
        items.add(menuItem(getString(R.string.menu_collect), new int[]{R.drawable.ic_menu_off, R.drawable.ic_menu_on}, !collected().isEmpty()));
        items.add(menuItem(getString(R.string.menu_privacy), new int[]{R.drawable.ic_menu_off, R.drawable.ic_menu_on}, setting.isPrivacyMode()));
        items.add(menuItem(getString(R.string.menu_night), new int[]{R.drawable.ic_menu_off, R.drawable.ic_menu_on}, !setting.isIsDayMode()));
        items.add(menuItem(getString(R.string.menu_desktop), new int[]{R.drawable.ic_menu_off, R.drawable.ic_menu_on}, setting.ismIsUaCheck() == 1));
        HomeMenuAdapter adapter = new HomeMenuAdapter(items);
        adapter.setOnItemCkListener((pos, view, o) -> onMenuItem((HomeMenuBean) o));
        RecyclerView list = new RecyclerView(this);
        // Four columns, so the twelve items fill three rows.
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
        // Kept in a field so onMenuItem can dismiss it after a choice.
        mMenuDialog = new BottomSheetDialog(this);
        mMenuDialog.setContentView(list);
        mMenuDialog.show();
    }

    private static HomeMenuBean menuItem(String name, int[] icons, boolean checked) {
        HomeMenuBean item = new HomeMenuBean(name, icons);
        item.setCheck(checked);
        return item;
    }

    private void onMenuItem(HomeMenuBean item) {
        mMenuDialog.dismiss();
        AppSetting setting = AppSetting.getInstance();
        String name = item.getName();
        // Items are matched by display name against the same string resources showMenu used, so
        // those names must stay distinct.
        if (name.equals(getString(R.string.menu_history))) {
            WebHistoryActivity.start(this);
        } else if (name.equals(getString(R.string.menu_downloads))) {
            DownloadManageActivity.start(this);
        } else if (name.equals(getString(R.string.menu_bookshelf))) {
            FictionListActivity.start(this);
        } else if (name.equals(getString(R.string.menu_cleaner))) {
            startActivity(new Intent(this, ScrollingActivity.class));
        } else if (name.equals(getString(R.string.menu_mine))) {
            showTab(3);
        } else if (name.equals(getString(R.string.menu_settings))) {
            SettingActivity.start(this);
        } else if (name.equals(getString(R.string.menu_reader))) {
            XiaoShuo.getInstance().startXsMode(this);
        } else if (name.equals(getString(R.string.menu_qrcode))) {
            startActivityForResult(new Intent(this, QrcodeActivity.class), REQUEST_WEB_URL);
        } else if (name.equals(getString(R.string.menu_collect))) {
            collectCurrentPage();
        } else if (name.equals(getString(R.string.menu_privacy))) {
            // Privacy mode decides whether onPageLoaded writes history rows.
            setting.setPrivacyMode(!setting.isPrivacyMode());
        } else if (name.equals(getString(R.string.menu_night))) {
            setting.setIsDayMode(!setting.isIsDayMode());
            applyDayMode();
        } else if (name.equals(getString(R.string.menu_desktop))) {
            // 1 means desktop user agent and 0 means mobile, matching the == 1 check in
            // applySettings.
            setting.setmIsUaCheck(setting.ismIsUaCheck() == 1 ? 0 : 1);
        }
    }

    /** The collection rows of the page shown. */
    private List<CollectionBean> collected() {
        String url = mWebView.getVisibility() == View.VISIBLE ? mWebView.getUrl() : null;
        // When no page is showing, an empty list is returned without querying; otherwise rows are
        // matched on the "url" column.
        return url == null ? new ArrayList<>() : LocalDataSource.getInstance().getQueryByWhere(CollectionBean.class, "url", url);
    }

    /** Adds the current page to the collection, or takes it out when it is in: stored locally, and on the server when logged in. */
    private void collectCurrentPage() {
        if (mWebView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(mWebView.getUrl())) {
            ToastUtils.show(getString(R.string.collect_no_page));
            return;
        }
        List<CollectionBean> rows = collected();
        if (!rows.isEmpty()) {
            // The url is captured now because the async server chain below must not read the
            // WebView later.
            String url = mWebView.getUrl();
            for (CollectionBean row : rows) {
                LocalDataSource.getInstance().delete(row);
            }
            if (Utils.isLogin()) {
                // the server's row of this page, found by its url in the server's list
                addDisposable(PostsRepository.getCollectionList()
                        .flatMap(list -> io.reactivex.Observable.fromIterable(list).filter(c -> url.equals(c.getUrl())))
                        .flatMap(c -> PostsRepository.removeCollection(c.getId()))
                        .subscribe(w -> { }, ToastUtils::show));
            }
            // Shown at once, without waiting for the server removal.
            ToastUtils.show(getString(R.string.collect_removed));
            return;
        }
        CollectionBean bean = new CollectionBean();
        bean.setTitle(mTabs.get(mCurrentTab).getTitle());
        bean.setUrl(mWebView.getUrl());
        // Stored as the text "true" or "false", from the login state at save time.
        bean.setIsUpload(String.valueOf(Utils.isLogin()));
        LocalDataSource.getInstance().save(bean);
        if (Utils.isLogin()) {
            // Logged out, the page is only saved locally and the toast appears at once; logged in,
            // the toast waits for the server call.
            addDisposable(PostsRepository.addCollection(bean.getTitle(), bean.getUrl())
                    .subscribe(w -> ToastUtils.show(getString(R.string.collect_done)), ToastUtils::show));
        } else {
            ToastUtils.show(getString(R.string.collect_done));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_WEB_URL && data != null && !TextUtils.isEmpty(data.getStringExtra("webUrl"))) {
            onWebsiteIconClicked(SearchActivity.toUrl(data.getStringExtra("webUrl")));
        }
    }

    /** Back: the tab page's own Back, the page's history, then the home page, then the exit tips setting. */
    @Override
    public void onBackPressed() {
        if (mTabContainer.getVisibility() == View.VISIBLE) {
            // A selected fragment that is hidden, or that declines the press, falls back to the
            // home page.
            if (mBackHandledFragment == null || !mBackHandledFragment.isVisible() || !mBackHandledFragment.onBackPressed()) {
                showHome();
            }
        } else if (mWebView.getVisibility() == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                showHome();
            }
        } else if (StorageHelper.getExitType() == 0) {
            DialogUtils.INSTANCE.exitAppDialog(this);
        } else {
            finish();
        }
    }

    /** On login the novels and collections kept on this device are merged to the server. */
    private void mergeOnLogin() {
        // Runs on every LoginEvent, next to MainApp's own subscriber that sets the push alias
        // again.
        addDisposable(RxBus.register(LoginEvent.class).subscribe(event -> {
            AppSetting.getInstance().mergeFiction();
            AppSetting.getInstance().mergeCollection();
        }));
    }

    /** WebView onResume生命周期 刷新: with the setting on, the open page is reloaded. */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from any screen opened here, such as settings or history.
        if (StorageHelper.getWebRefresh() && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy tears down the rest of the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
