/*
 * Turns fetched web pages into a simplified reading view, kept in one lazily created shared
 * instance. parseHtml counts chapter-style links ("第…章") to decide whether a page is a table of
 * contents or a chapter. It then keeps only the chapter list or the longest text block, and stores
 * the result in mHtml and its backup mOriginHtml. generateNext resolves the raw href values it
 * collects against the current host and URL. Separately, an XsRegex record is fetched from
 * ExplorerRepository, and its HTML file is downloaded with FileDownloader. The record is saved to
 * preferences once the download finishes, and isHtmlJsFileDownloaded reports whether that has
 * happened.
 */
package com.misaren.explorer.ireader;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misaren.explorer.data.bean.explorer.XsRegex;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.event.DomProcessEvent;
import com.misaren.explorer.event.OnHtmlJsDownloadedEvent;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 小说处理类
 */

public class XiaoShuo {

    private static final String TAG = LogHelper.makeLogTag(XiaoShuo.class);

    /**
     * Name of the window object that getProcessDomJsString calls into from page JavaScript.
     */
    public static final String NAME_JS_DOM_PROCESS = "DomProcess";
    public static final String NAME_JS_FUK = "FuTillIFu";

    /** 目录页 url */
    private String mIndexPageUrl;
    /** 内容页 url */
    private String mContentPageUrl;
    /** 下一页url */
    private String mNextPageUrl;
    private Pattern mPatternXS;
    private Pattern mPatternNextPage;
    private Pattern mPatternIndex;
    /** 域名 */
    private String mHost;
    /** html */
    private String mHtml;
    /** html 备份 */
    private String mOriginHtml;
    /** current url */
    private String mCurrentUrl;
    /** 字体大小比例 */
    private double mFontSizeScale = -1;
    /** 上一个url */
    private String mPrevUrl;
    /** 上一个标题 */
    private String mPrevTitle;
    /** 标题 */
    private String mTitle;
    /** 目录页 */
    public boolean mIsIndexPage;
    /** 目录标题是否已设置 */
    public boolean mHasSetTitle;
    /**
     * Created on the first getInstance call; all static callers share this one object and its page
     * state.
     */
    private static XiaoShuo INSTANCE = null;

    /**
     * Null until the first repository fetch succeeds; several checks below treat null as "not
     * ready".
     */
    private XsRegex mXsRegex;

    /**
     * Construction starts the background fetch of the XsRegex record.
     */
    private XiaoShuo() {
        init();
    }

    public static XiaoShuo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new XiaoShuo();
        }
        return INSTANCE;
    }

    /**
     * Sets the working HTML and its backup together, so a later startXsMode restores this same
     * markup.
     */
    public void setup(String host, String html, String url, String title) {
        mHost = host;
        mHtml = html;
        mOriginHtml = html;
        mCurrentUrl = url;
        mTitle = title;
    }

    /**
     * Returns true only when the page kind differs from the previous call (index after content, or
     * content after index). For example, two chapter pages in a row return false the second time.
     */
    public boolean parseHtml(DomProcessEvent event, String url) {
        boolean result;
        if (url != null) mCurrentUrl = url;
        mHost = event.host;

        // The base URI lets Jsoup resolve relative links, but attr("href") still yields the raw
        // value, which generateNext resolves.
        Document document = Jsoup.parse(event.html, "http://" + event.host + "/");
        Elements links = document.select("a[href]");
        int count = 0;
        for (Element link : links) {
            String text = link.text();
            if (!TextUtils.isEmpty(text) && text.contains("第") && text.contains("章")) {
                count++;
            }
        }
        // 目录页
        if (count > 2) {
            parseIndex(document, links);
            result = !mIsIndexPage;
            // Set after result is computed, because result compares against the previous page
            // kind.
            mIsIndexPage = true;
        } else {// 内容页
            // 小说内容
            parseContent(document, links);
            // Kept as the base against which parseIndex later resolves chapter links.
            mContentPageUrl = url;
            result = mIsIndexPage;
            mIsIndexPage = false;
            // Lets the next index page prepend its title heading again.
            mHasSetTitle = false;
        }
        return result;
    }

    /**
     * Finds the next and index links, strips non-text elements, then keeps the largest text block
     * as mHtml, headed by the page title.
     */
    public void parseContent(Document document, Elements links) {
        // Cleared first so a next link from an earlier page is not reused when this page has none.
        mNextPageUrl = null;
        String text;
        for (Element link : links) {
            text = link.text();
            // Whitespace is removed so spaced labels such as "下 一 章" still match.
            text = text.replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(text) && text.contains("下一章") ||
                    text.contains("下一页")) {
                mNextPageUrl = link.attr("href");
            }
            if (!TextUtils.isEmpty(text) && text.contains("目录") ||
                    text.contains("回目录") || text.contains("返回目录") || text.contains("回书目")) {
                setIndexPageUrl(link.attr("href"));
            }
        }

        Elements allElements = document.getAllElements();
        for (Element element : allElements) {
            // empty() removes only the children, so the tags remain but lose their text; this
            // keeps link and heading text out of the length comparison in getMaxDiv.
            if (element.tagName().equals("a") || element.tagName().equals("script")
                    || element.tagName().equals("iframe") || element.tagName().equals("style")
                    || element.tagName().equals("eval") || element.tagName().equals("link")
                    || element.tagName().equals("img")
                    || element.tagName().equals("h1") || element.tagName().equals("h2") || element.tagName().equals("h3") ||
                    element.tagName().equals("h4") || element.tagName().equals("h5") || element.tagName().equals("h6")) {
                element.empty();
            }
        }

        Elements divElements = document.getElementsByTag("div");
        Elements articleElements = document.getElementsByTag("article");
        // Both div and article elements compete for the main content.
        divElements.addAll(articleElements);

        Element longDiv = getInstance().getMaxDiv(divElements);
        mTitle = document.title();
        // With no div or article holding any text, mHtml keeps its previous value; only mTitle is
        // updated.
        if (longDiv == null) {
            return;
        }
        Element contentDiv = getInstance().filterContentDiv(longDiv);
        // The headings were emptied above, so the page title is added back as an h4.
        contentDiv.prependElement("h4").text(document.title());
        mHtml = contentDiv.html();
        mOriginHtml = contentDiv.html();
    }

    /**
     * Keeps only the longest unbroken run of chapter links, rewrites their hrefs to absolute URLs,
     * and stores that container's markup.
     */
    public void parseIndex(Document document, Elements links) {
        // An empty string rather than null, so the "查看" fallback below can check it with
        // TextUtils.isEmpty.
        mNextPageUrl = "";
        String text;
        for (Element link : links) {
            text = link.text();
            text = text.replaceAll("\\s*", "");
            if (text.contains("下页") || text.contains("下一页")) {
                mNextPageUrl = link.attr("href");
            }
        }
        // 计算标签内响应链接
        List<Element> currentElements = new ArrayList<>();
        List<Element> maxElements = new ArrayList<>();
        int prev = -1;
        // Groups chapter links into runs of adjacent indices. For example, chapters at 0, 1 and 2,
        // a nav link at 3, then chapters at 4 and 5 give a best run of 0–2 and a current run of
        // 4–5.
        for (int i = 0; i < links.size(); i++) {
            text = links.get(i).text();
            text = text.replaceAll("\\s*", "");
            // 章节匹配
            if (!TextUtils.isEmpty(text) && text.contains("第") && text.contains("章")) {
                // 第一个
                if (currentElements.size() == 0) {
                    currentElements.add(links.get(i));
                } else {
                    // A gap since the previous chapter link ends the current run; the run is kept
                    // only if it is longer than the best so far.
                    if (i > prev + 1) {
                        if (currentElements.size() > maxElements.size()) {
                            maxElements.clear();
                            maxElements.addAll(currentElements);
                            currentElements.clear();
                        } else {
                            currentElements.clear();
                        }
                    }
                    currentElements.add(links.get(i));
                }
                prev = i;
            }
        }
        Element parents;
        // On a tie the later run wins. parseHtml calls this only after finding at least three
        // chapter links, so currentElements is never empty here.
        if (maxElements.size() > currentElements.size()) {
            parents = maxElements.get(maxElements.size() - 1).parent();
        } else {
            parents = currentElements.get(currentElements.size() - 1).parent();
        }
        if (parents == null) {
            return;
        }
        Elements select = parents.select("a[href]");
        // If the parent holds a single link (each chapter wrapped on its own), the list container
        // is one level higher.
        if (select.size() == 1) {
            parents = parents.parent();
        }
        // Used only when no "下页" or "下一页" link was found; the last link containing "查看" wins.
        if (TextUtils.isEmpty(mNextPageUrl)) {
            for (Element link : links) {
                text = link.text();
                text = text.replaceAll("\\s*", "");
                if (!TextUtils.isEmpty(text) && text.contains("查看")) {
                    mNextPageUrl = link.attr("href");
                }
            }
        }
        if (parents == null) {
            return;
        }
        Elements links1 = parents.select("a[href]");
        for (Element link : links1) {
            String preUrl = link.attr("href");
            // Chapter hrefs are resolved against the last content page URL, not the index page
            // URL.
            link.attr("href", generateNext(mContentPageUrl, preUrl));
        }
        // The title is added only once per stretch of index pages, until parseHtml resets
        // mHasSetTitle on a content page.
        if (!mHasSetTitle) {
            String temp = document.title();
            String s;
            // Keeps the title text before the first space; a title without spaces is used whole.
            int i = temp.indexOf(' ');
            if (i == -1) {
                s = document.title();
            } else {
                s = document.title().substring(0, temp.indexOf(' '));
            }
            parents.prependElement("h3").text(s);
            mHasSetTitle = true;
        }
        mHtml = parents.html();
        mOriginHtml = parents.html();
    }

    /**
     * Clears page state before a new page loads; mCurrentUrl and mTitle are left intact.
     */
    public void onStart() {
        mHtml = null;
        mHost = null;
        mOriginHtml = null;
    }

    /**
     * Restores mHtml from the backup, discarding any setHtml change. The reader opens only if some
     * HTML exists.
     */
    public void startXsMode(Context context) {
        if (!TextUtils.isEmpty(mOriginHtml)) {
            mHtml = mOriginHtml;
        }
        if (mHtml != null) {
            XSModeActivity.startHtml(context);
        }
    }

    /**
     * Shifts the current URL and title into the previous slots before opening the reader.
     */
    public void startXsMode(Context context, String url, String title) {
        setCurrentUrl(url, title);
        XSModeActivity.start(context);
    }

    /**
     * If a stored XsRegex lacks either pattern, the record is fetched again first, which also
     * restarts the file download. Otherwise the check runs immediately, including when no record
     * is loaded.
     */
    public Observable<Boolean> isXiaoShuoPlus(final String html) {
        if (mXsRegex != null && (TextUtils.isEmpty(mXsRegex.getRegex_xs()) || TextUtils.isEmpty(mXsRegex.getRegex_index()))) {
            return ExplorerRepository.getXsRegex().flatMap(new Function<XsRegex, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(XsRegex regex) throws Exception {
                    updateRegex(regex);
                    return Observable.just(isXiaoShuo(html));
                }
            });
        } else {
            return Observable.just(isXiaoShuo(html));
        }
    }

    /**
     * A page counts as a novel page only when it has both a next-chapter link and an index link.
     * When several links match, the last one wins.
     */
    private boolean isXiaoShuo(final String html) {
        Document document = Jsoup.parse(html, "");
        Elements links = document.select("a[href]");
        String nextUrl = null;
        String indexUrl = null;
        String text;
        for (Element link : links) {
            text = link.text();
            text = text.replaceAll("\\s*", "");
            if (!TextUtils.isEmpty(text) && text.contains("下一章") ||
                    text.contains("下一页")) {
                nextUrl = link.attr("href");
            }
            if (!TextUtils.isEmpty(text) && text.contains("目录") ||
                    text.contains("回目录") || text.contains("返回目录") || text.contains("回书目")) {
                indexUrl = link.attr("href");
            }
        }
        return !TextUtils.isEmpty(nextUrl) && !TextUtils.isEmpty(indexUrl);
    }

    /**
     * Resolves the stored next link against the current page URL; the result is "" when there is
     * no next link.
     */
    public String getNextPageUrl() {
        return generateNext(mCurrentUrl, mNextPageUrl);
    }

    private String generateNext(String baseUrl, String mNextPageUrl) {
        String prefix;
        if (TextUtils.isEmpty(mNextPageUrl)) {
            return "";
        } else if (mNextPageUrl.startsWith("http")) {
            return mNextPageUrl;
        } else if (mNextPageUrl.contains("//")) {
            prefix = "http:";
        } else {
            prefix = "http://";
        }

        if (mNextPageUrl.endsWith("/")) {
            if (mNextPageUrl.contains(mHost)) {
                return prefix + mNextPageUrl;
            } else {
                return prefix + mHost + mNextPageUrl;
            }
        } else if (!TextUtils.isEmpty(baseUrl)) {
            String next = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
            if (mNextPageUrl.contains("/")) {
                int count = 0;
                // Compares slash counts to decide whether the link points into the same directory
                // as baseUrl. The +2 stands in for the "//" of the scheme, which a root-relative
                // link lacks.
                if (mNextPageUrl.contains("//")) {
                    count += 0;
                } else {
                    count += 2;
                }
                // 计算 / 个数
                for (char ch : baseUrl.toCharArray()) {
                    if (ch == '/') {
                        count--;
                    }
                }
                for (char ch : mNextPageUrl.toCharArray()) {
                    if (ch == '/') {
                        count++;
                    }
                }
                if (count == 0) {
                    return next + mNextPageUrl.substring(mNextPageUrl.lastIndexOf('/')+1, mNextPageUrl.length());
                } else {
                    if (mNextPageUrl.contains(mHost)){
                        return prefix + mNextPageUrl;
                    }
                    return prefix + mHost + mNextPageUrl;
                }
            } else {
                return next + mNextPageUrl;
            }
        } else {
            // With no base URL, a relative link is returned as-is.
            return mNextPageUrl;
        }
    }

    public void setNextPageUrl(String nextPageUrl) {
        mNextPageUrl = nextPageUrl;
    }

    public String getIndexUrl() {
        return mIndexPageUrl;
    }

    /**
     * Clears what the reader shows; mHost and mOriginHtml are kept.
     */
    public void exit() {
        mHtml = null;
        mTitle = null;
        mCurrentUrl = null;
    }

    /**
     * Fetches the record on IO threads; failures are only logged, leaving mXsRegex null.
     */
    private void init() {
        ExplorerRepository.getXsRegex()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<XsRegex>() {
                    @Override
                    public void accept(XsRegex regex) throws Exception {
                        updateRegex(regex);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e(TAG, throwable);
                    }
                });
    }

    /**
     * Only completion and error are handled; the other callbacks ignore events.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            final String tag = (String) task.getTag();
            final String targetFilePath = task.getTargetFilePath();
            LogHelper.i(TAG, "下载文件成功, tag=" + tag + ", path=" + targetFilePath);

            // Stored as a file URI, not a plain path, and this value is what
            // isHtmlJsFileDownloaded checks for.
            String url = new File(targetFilePath).toURI().toString();
            // Only the task tagged "html" counts. The path is set before saveRegex so that the
            // persisted record includes it.
            if (tag.equals("html") && mXsRegex != null) {
                mXsRegex.setHtmlFilePath(url);
                LogHelper.i("mXsRegex", url);
                RxBus.post(new OnHtmlJsDownloadedEvent());
                saveRegex();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogHelper.e(TAG, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Queues a single download of the HTML file into the downloader's default save folder.
     */
    private void downloadHtmlJsFile(XsRegex xsRegex) {

        // The downloader service is bound first if needed, before any task is created.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        // The record's HTML URL is replaced with a fixed address before downloading.
        xsRegex.setHtml_url("http://download.example/h5/analysis.html");
        LogHelper.i("mXsRegex", xsRegex.getHtml_url());
        LogHelper.i("mXsRegex", xsRegex.getJs_url());

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(mFileDownloadListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        // The "html" tag is what the listener's completed callback matches on.
        tasks.add(FileDownloader.getImpl().create(xsRegex.getHtml_url())
                .setPath(FileDownloadUtils.generateFilePath(FileDownloadUtils.getDefaultSaveRootPath(),
                        "analysis.html"))
                .setTag("html"));
        queueSet.disableCallbackProgressTimes();
        // 所有任务在下载失败的时候都自动重试一次
        queueSet.setAutoRetryTimes(1);
        // Progress callbacks are off, so the listener hears only about completion and errors.
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    /**
     * When the file is missing, this emits false after refreshing the record and starting the
     * download. Completion is announced later by the OnHtmlJsDownloadedEvent posted from the
     * listener.
     */
    public Observable<Boolean> isAlready () {
        if (!isHtmlJsFileDownloaded()) {
            return ExplorerRepository.getXsRegex()
                    .flatMap(new Function<XsRegex, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(XsRegex regex) throws Exception {
                            updateRegex(regex);
                            return Observable.just(false);
                        }
                    });
        }else {
            return Observable.just(true);
        }
    }

    public boolean isHtmlJsFileDownloaded() {
        if (mXsRegex == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(mXsRegex.getHtmlFilePath());
        }
    }

    /**
     * Returns null when the check is skipped, so callers must allow a null Disposable.
     */
    public Disposable asyncNewRegex(boolean checkInterval) {
        // 一天内已更新过则不再请求
        if (checkInterval && mXsRegex != null) {
            // Times are whole seconds since the epoch, matching what saveRegex stores.
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            int difference  = currentTime - mXsRegex.getUpdateTime();
            int second = 24 * 60 * 60;
            // Example: stored 1000 and now 50000 gives 49000, which is under 86400, so no request
            // is made.
            if (difference < second) {
                return null;
            }
        }

        return ExplorerRepository.getXsRegex().subscribe(new Consumer<XsRegex>() {
            @Override
            public void accept(XsRegex regex) throws Exception {
                // Only a record with a higher id replaces the stored one and triggers a new
                // download. Otherwise the stored record is saved again, which only refreshes its
                // update time.
                if (mXsRegex == null || mXsRegex.getId() < regex.getId()){
                    updateRegex(regex);
                }else {
                    saveRegex();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogHelper.e(TAG, throwable);
            }
        });
    }

    /**
     * Every record adopted here starts a new download, even if the file already exists.
     */
    private void updateRegex(XsRegex xsRegex) {
        mXsRegex = xsRegex;
        downloadHtmlJsFile(xsRegex);
    }

    /**
     * Requires mXsRegex to be non-null. The record is stored under the class's simple name, with
     * the current time as its update time.
     */
    private void saveRegex() {
        mXsRegex.setUpdateTime((int) (System.currentTimeMillis() / 1000));
        PreferencesHelper.getInstance().putObject(XsRegex.class.getSimpleName(), mXsRegex);
    }

    /**
     * Returns null when the list is empty or every element has empty text.
     */
    public Element getMaxDiv(Elements elements) {
        Element maxElement = null;
        int max = 0;
        // 取内容长度最长的为主要内容
        for (Element e : elements) {
            // Strictly greater, so among equal lengths the first element in document order is
            // kept.
            if (e.text().length() > max) {
                max = e.text().length();
                maxElement = e;
            }
        }
        return maxElement;
    }

    /**
     * Empties nested divs that hold under a tenth of the block's text. For example, with 5000
     * characters in total, any nested div under 500 characters is cleared.
     */
    public Element filterContentDiv(Element longDiv) {
        Elements div = longDiv.getElementsByTag("div");
        // Jsoup's search includes the element itself, so a size of 1 means a div with no nested
        // divs.
        if (div.size() == 1) {
            return longDiv;
        }
        int totalLength = longDiv.text().length();
        for (Element element : div) {
            if (element.text().length() < totalLength / 10) {
                element.empty();
            }
        }
        return longDiv;
    }
    public XsRegex getXsRegex() {
        return mXsRegex;
    }

    /**
     * Never returns null; a missing page yields "".
     */
    public String getHtml () {
        return mHtml == null? "" : mHtml;
    }

    public void setHtml (String html) {
        mHtml = html;
    }

    public String getHost () {
        return mHost;
    }
    public void setHost(String host) {
        mHost = host;
    }

    /**
     * 获取字体大小缩放比例
     */
    public double getFontSizeScale () {
        // -1 marks "not loaded yet", so storage is read at most once until a value is set.
        if (mFontSizeScale == -1) {
            mFontSizeScale = StorageHelper.getXiaoShuoFontSize();
        }
        return mFontSizeScale;
    }

    /**
     * Updates memory and storage together, so later reads need no reload.
     */
    public void setFontSizeScale (double fontSize) {
        mFontSizeScale = fontSize;
        StorageHelper.saveXiaoShuoFontSize(mFontSizeScale);
    }

    public String getPrevUrl() {
        return mPrevUrl;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrevTitle() {
        return mPrevTitle;
    }

    /**
     * The old URL and title are saved as previous before being replaced. The one-argument setter
     * leaves the previous values alone.
     */
    public void setCurrentUrl(String currentUrl, String title) {
        mPrevUrl = mCurrentUrl;
        mCurrentUrl = currentUrl;
        mPrevTitle = mTitle;
        mTitle = title;
    }

    public void setIndexPageUrl(String indexPageUrl) {
        if (indexPageUrl.equals("./")){
            int curSubIndex = mCurrentUrl.lastIndexOf('/');
            int len = mCurrentUrl.indexOf(mHost) + mHost.length();
            mIndexPageUrl = mCurrentUrl.substring(len, curSubIndex + 1);
        }else {
            mIndexPageUrl = indexPageUrl;
        }
    }

    /**
     * Returns a javascript: URL that passes the page host and the markup inside the html element
     * to window.DomProcess.processDom.
     */
    public String getProcessDomJsString() {
        return "javascript:window."+ NAME_JS_DOM_PROCESS +".processDom(window.location.host, document.getElementsByTagName('html')[0].innerHTML);";
    }
}
