/*
 * Process-wide settings holder for the browser: one lazily created instance keeps a few in-memory
 * flags (current URL, tab loading, black screen, delegate update), while privacy, UA check, font
 * size, day modes and default search are read from and written to StorageHelper. The font-size and
 * UA-check setters post an OnFontSizeChangeEvent on RxBus after saving. Bookmarks and search
 * platforms come from the local LiteOrm store, bookmarks falling back to the remote repository
 * when none are stored, and after login the merge methods push locally flagged collections and
 * fictions to the server and pull the server collection list back into local storage. Helpers map
 * the default search URL to an engine label and icon, rewrite the WebView user agent between
 * mobile and desktop forms, and install the Cockroach crash handler.
 */
package com.misaren.explorer.config;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.misaren.cockroachs.Cockroach;
import com.misaren.cockroachs.ExceptionHandler;
import com.misaren.explorer.R;
import com.misaren.explorer.data.bean.explorer.CollectionBean;
import com.misaren.explorer.data.bean.explorer.Fiction;
import com.misaren.explorer.data.bean.explorer.SearchHistory;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.data.repository.PostsRepository;
import com.misaren.explorer.event.OnFontSizeChangeEvent;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.PreferencesHelper;
import com.misaren.explorer.utils.RxBus;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSetting {
    /**
     * Created on the first getInstance call; the plain fields below hold their values only for the
     * life of the process, unlike the StorageHelper-backed settings.
     */
    private static AppSetting INSTANCE;
    private String mUrl;
    private boolean mIsShowBlack = false;
    private boolean mIsLoadTabs = false;
    private boolean isPrivacyMode;
    private boolean mIsUpdateDelegate;
    private boolean mFictionIsDayMode = true;
    private String mDefaultSearch;

    public static AppSetting getInstance(){
        if(INSTANCE == null){
            INSTANCE = new AppSetting();
        }
        return INSTANCE;
    }

    public boolean isPrivacyMode() {
        // Refreshes the cached field from storage on every read, so the result is the persisted
        // value even if another instance or code path saved it.
        isPrivacyMode = StorageHelper.isPrivacyMode();
        return isPrivacyMode;
    }

    public void setPrivacyMode(boolean privacyMode) {
        isPrivacyMode = privacyMode;
        StorageHelper.savePrivacyMode(privacyMode);
    }

    public int ismIsUaCheck() {

        // The int comes straight from storage with no cached copy; its values are only interpreted
        // by callers.
        return StorageHelper.isUaCheck();
    }

    public void setmIsUaCheck(int mIsUaCheck) {
        StorageHelper.saveUaCheck(mIsUaCheck);
        // Posts the event with true; setFontSize posts the same event type with false, which is
        // how receivers can tell a UA-check change from a font-size change.
        RxBus.post(new OnFontSizeChangeEvent(true));
    }



    public boolean ismIsShowBlack() {
        return mIsShowBlack;
    }

    public void setmIsShowBlack(boolean mIsShowBlack) {
        this.mIsShowBlack = mIsShowBlack;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }


    public boolean ismIsLoadTabs() {
        return mIsLoadTabs;
    }

    public void setmIsLoadTabs(boolean mIsLoadTabs) {
        this.mIsLoadTabs = mIsLoadTabs;
    }

    public boolean ismIsUpdateDelegate() {
        return mIsUpdateDelegate;
    }

    public void setmIsUpdateDelegate(boolean mIsUpdateDelegate) {
        this.mIsUpdateDelegate = mIsUpdateDelegate;
    }

    public String getDefaultSearch() {
        // Storage is read only while the cached value is null or empty; once loaded or set, the
        // field wins. getSettingStatus reads this field directly, so it sees null until this
        // getter or setDefaultSearch has run.
        if (TextUtils.isEmpty(mDefaultSearch)) {
            mDefaultSearch = StorageHelper.getDefaultSearch();
        }
        return mDefaultSearch;
    }

    public void clearBrowsingHistory() {
        // Removes every SearchHistory row, then drops the saved tab list and history URL
        // preference keys.
        LocalDataSource.getInstance().delete(SearchHistory.class);
        PreferencesHelper.getInstance().remove("tabList");
        PreferencesHelper.getInstance().remove("historyUrl");

    }

    public void setDefaultSearch(String mDefaultSearch) {
        this.mDefaultSearch = mDefaultSearch;
        // Records the engine-change time before persisting the new engine; the cached field is
        // updated first so getDefaultSearch returns it without a storage read.
        StorageHelper.saveEngineTime();
        StorageHelper.saveDefaultSearch(mDefaultSearch);
    }

    public int getFontSize() {
        return StorageHelper.getFontSize();
    }

    public void setFontSize(int fontSize) {
        StorageHelper.saveFontSize(fontSize);
        RxBus.post(new OnFontSizeChangeEvent(false));
    }

    //普通模式返回true
    public boolean isIsDayMode() {

        // Read from storage on each call with no cached field, unlike the fiction day mode below.
        return StorageHelper.getIsDayMode();
    }
    public void setIsDayMode(boolean isDayMode) {
        StorageHelper.saveIsDayMode(isDayMode);
    }

    /**
     * Re-read from storage on every call, so a new instance reports the value the setter persisted.
     */
    public boolean isFictionIsDayMode(){
        mFictionIsDayMode = StorageHelper.getFictionIsDayMode();
        return mFictionIsDayMode;
    }


    public void setFictionIsDayMode(boolean isDayMode) {
        mFictionIsDayMode = isDayMode;
        StorageHelper.saveFictionIsDayMode(isDayMode);
    }

    //获取搜索平台
    public Observable<List<SearchplBean>> getSearchPlatforms() {
        // Emits every stored search platform row from the local store; there is no remote fallback
        // here, unlike getBookmarks.
        return LocalDataSource.getInstance().query(SearchplBean.class);
    }


    public Observable<List<BookmarksBean>> getBookmarks() {
        return LocalDataSource.getInstance()
                .query(BookmarksBean.class).flatMap(new Function<List<BookmarksBean>, ObservableSource<List<BookmarksBean>>>() {
                    @Override
                    public ObservableSource<List<BookmarksBean>> apply(List<BookmarksBean> bookmarksBeans) throws Exception {
                        // An empty local table triggers a fetch from PostsRepository, whose result
                        // is passed through without being saved locally.
                        if(bookmarksBeans.size()==0){
                            return PostsRepository.getBookmarks();
                        }else{
                            // Reverses the queried list in place so the rows last in query order
                            // are shown first.
                            Collections.reverse(bookmarksBeans);
                            return  Observable.just(bookmarksBeans);
                        }
                    }
                });
    }

    //合并收藏小说
    public void mergeFiction(){
        // Does nothing unless logged in, so no request is made for anonymous users.
        if (!Utils.isLogin()) return;
        List<Fiction> fictionList=LocalDataSource.getInstance().getLiteOrm().query(Fiction.class);
        for (Fiction fic:fictionList){
            // Only fictions whose upload flag is true are sent, each as its own addXiaoShuo
            // request; the response is ignored, errors are only logged, and the local flag is
            // never changed here.
            if(fic.isUpload()){
                ExplorerRepository.addXiaoShuo(fic.getUrl(),fic.getTitle())
                        .subscribe(new Consumer<ResponseWrapper>() {
                                       @Override
                                       public void accept(ResponseWrapper responseWrapper) throws Exception {
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogHelper.i("error",throwable.getMessage());
                                    }
                                });
            }
        }
    }



    //合并收藏
    public void mergeCollection() {
        //未登录不执行
        if (!Utils.isLogin()) return;
        // Loads all local collection rows synchronously before building the stream.
        List<CollectionBean> dataList = LocalDataSource.getInstance().getLiteOrm().query(CollectionBean.class);
        Observable.just(dataList)
                //先Flat收藏列表中false数据
                .flatMap(new Function<List<CollectionBean>, ObservableSource<List<CollectionBean>>>() {
                    @Override
                    public ObservableSource<List<CollectionBean>> apply(List<CollectionBean> collectionBeans) throws Exception {
                        List<CollectionBean> uList = new ArrayList<>();
                        for (int i = 0; i < collectionBeans.size(); i++) {
                            // Picks rows whose isUpload string is exactly "false" and flips them
                            // to "true" on the in-memory object, so the JSON sent below already
                            // carries "true". A null flag throws here and ends in the error
                            // consumer at the bottom.
                            if (collectionBeans.get(i).getIsUpload().equals("false")) {
                                collectionBeans.get(i).setIsUpload("true");
                                uList.add(collectionBeans.get(i));
                            }
                        }
                        // An empty selection still flows on and is uploaded as an empty JSON
                        // array.
                        return Observable.just(uList);
                    }
                }).subscribe(new Consumer<List<CollectionBean>>() {
            @Override
            public void accept(List<CollectionBean> list) throws Exception {
                Gson gson = new Gson();
                String dataJson = gson.toJson(list);
                LogHelper.i("dataJson", dataJson);
                PostsRepository.uploadCollection(dataJson).subscribe(new Consumer<ResponseWrapper>() {
                                                                         @Override
                                                                         public void accept(ResponseWrapper responseWrapper) throws Exception {
                                                                             LogHelper.i("ok", "收藏上传成功");
                                                                             // After a successful upload, every local row is
                                                                             // re-queried and its isUpload column set to "true"
                                                                             // by id, not just the rows that were sent.
                                                                             List<CollectionBean> uList = LocalDataSource.getInstance().getLiteOrm().query(CollectionBean.class);
                                                                             for (int i = 0; i < uList.size(); i++) {
                                                                                 ColumnsValue cv = new ColumnsValue(new String[]{"isUpload"}, new Object[]{"true"});
                                                                                 LocalDataSource.getInstance().getLiteOrm().update(WhereBuilder.create(CollectionBean.class).where("id= ?", uList.get(i).getId()), cv, ConflictAlgorithm.None);
                                                                             }
                                                                             // Then replaces the local view with the server's
                                                                             // list, so local storage ends up matching what the
                                                                             // server returns.
                                                                             saveCollectionData();
                                                                         }
                                                                     },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogHelper.i("uploadCollection", throwable.getMessage());
                            }
                        });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogHelper.i("error", throwable.getMessage());
            }
        });
    }


    //储存收藏
    public void saveCollectionData() {
        PostsRepository.getCollectionList()
                .flatMap(new Function<List<CollectionBean>, ObservableSource<List<CollectionBean>>>() {
                    @Override
                    public ObservableSource<List<CollectionBean>> apply(List<CollectionBean> collectionBeans) throws Exception {
                        // Reverses the server list before saving, so items are written in the
                        // opposite order to how the server sent them.
                        Collections.reverse(collectionBeans);
                        return Observable.just(collectionBeans);
                    }
                }).subscribe(list -> {
                    for (int i = 0; i < list.size(); i++) {
                        // Saves rows one at a time; a failure partway through leaves earlier rows
                        // saved and is only logged.
                        LocalDataSource.getInstance().save(list.get(i));
                    }
                },
                e -> LogHelper.i("error", e.getMessage()));
    }


    public String getSettingStatus(){
        // Matches by substring on the cached default-search URL; checks run in order and the first
        // host found decides the label, and a null or unmatched URL falls back to the last label.
        // Example: a URL containing the second host returns "360".
        if(mDefaultSearch!=null){
            if(mDefaultSearch.contains("https://cn.bing.com"))return "必应";
            if(mDefaultSearch.contains("https://m.so.com"))return "360";
            if(mDefaultSearch.contains("https://m.baidu.com"))return "百度";
            if(mDefaultSearch.contains("https://wap.sogou.com"))return "搜狗";
            if(mDefaultSearch.contains("https://yz.m.sm.cn"))return "神马";
        }
        return "百度";
    }

    public void setSearchSwitch(Context context, ImageView searchView){
        // Every label getSettingStatus can return has a branch here, so the view always receives
        // one of the five engine icons.
        String status = AppSetting.getInstance().getSettingStatus();
        if(status.equals("百度"))
            searchView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_baidu));
        else if(status.equals("360"))
            searchView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_360));
        else if(status.equals("必应"))
            searchView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_bing));
        else if(status.equals("搜狗"))
            searchView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_sougou));
        else if(status.equals("神马"))
            searchView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_shenma));
    }



    /**
     * 切换到桌面版UA
     */
    public String toggleDesktopUA(WebSettings webSettings,final boolean mobilePc) {
            // Only computes and returns the new UA string; the caller must apply it to the
            // WebSettings itself.
            String currentUA=webSettings.getUserAgentString();
        if (mobilePc) {
            // Desktop form: spells the "Mobile" and "Android" tokens backwards so sites no longer
            // find them, e.g. "Android 9; Mobile Safari" becomes "diordnA 9; eliboM Safari". The
            // else branch reverses exactly this rewrite.
            return currentUA.replace("Mobile", "eliboM").replace("Android", "diordnA");
        } else {
            return   currentUA.replace("eliboM", "Mobile").replace("diordnA", "Android");
        }
    }


    public void cockroachInstall() {
        // Captured before Cockroach.install so it holds the handler that was in effect before
        // Cockroach takes over, for use in onMayBeBlackScreen.
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();
        Cockroach.install(new ExceptionHandler() {
            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                // Uncaught exceptions reported by Cockroach are only logged here; the app is not
                // stopped.
                LogHelper.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", throwable);
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                LogHelper.e("AndroidRuntime", "onBandageExceptionHappened");
                // Exceptions from Cockroach's bandage path are logged and their stack trace
                // printed, with no other recovery.
                throwable.printStackTrace();
            }

            @Override
            protected void onEnterSafeMode() {
                LogHelper.e("AndroidRuntime", "onEnterSafeMode");
            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                // Reports against the main thread, since a black screen concerns the main looper
                // rather than the thread that threw.
                Thread thread = Looper.getMainLooper().getThread();
                LogHelper.e("AndroidRuntime", "--->onUncaughtExceptionHappened:" + thread + "<---", e);
                //黑屏时建议直接杀死app
                sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
            }
        });
    }

}
