/*
 * Sends the locally collected keyword, module show/click and bookmark-open counts to the server,
 * each kind at most once per calendar day. Each of the three blocks checks its own day stamp in
 * StorageHelper, reads the whole table, turns it into JSON with Gson and posts it through
 * ExplorerRepository. Only on success does a block delete every row of that table and stamp today.
 * A failed upload only logs and keeps the rows for the next call. The subscriptions go into the
 * caller's CompositeDisposable, so disposing it cancels uploads still pending.
 */
package com.misaren.explorer.management.statistics;

import android.util.Log;

import com.google.gson.Gson;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.bean.explorer.BookmarkCounts;
import com.misaren.explorer.data.bean.explorer.CountAppBean;
import com.misaren.explorer.data.bean.explorer.KeywordsBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.data.repository.ExplorerRepository;
import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.LogHelper;
import com.misaren.explorer.utils.TimeUtils;
import com.misaren.explorer.utils.app.StorageHelper;
import com.misaren.explorer.utils.app.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计方法
 */
public class StatisticsRepository {

    public static void uploadStatistics(CompositeDisposable mCompositeDisposable) {
        // IsToday on the stored stamp is true once today's keyword upload has succeeded; a false
        // result, as on a later day, lets this block run.
        if (!TimeUtils.IsToday(StorageHelper.getNowDay())) {
        List<KeywordsBean> keywordsCount = LocalDataSource.getInstance().getLiteOrm().query(KeywordsBean.class);
        //上传keywords
        if (keywordsCount.size() != 0) {
            List<KeywordsBean> keywordsBeans = new ArrayList<>();
            for (KeywordsBean keywordsCount1 : keywordsCount) {
                // Each keyword is copied with 0 as the first constructor argument, and the user id
                // is attached at upload time, or 0 when nobody is logged in.
                keywordsBeans.add(new KeywordsBean(0, keywordsCount1.getWd(), keywordsCount1.getNums(), Utils.isLogin() ?  MainApp.getUserInfo().getId() : 0));
            }
                String jsonData = new Gson().toJson(keywordsBeans);
            Log.e("jsonData",jsonData);
                mCompositeDisposable.add(ExplorerRepository.uploadKeywords(jsonData)
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper wrapper) throws Exception {
                                Log.e("StatisticsRepository", "返回 msg " + wrapper.getMsg());
                                // The table is cleared and the day stamped only here, after a
                                // response arrives. An empty table sends nothing and leaves the
                                // stamp unset, so the check repeats on every call.
                                LocalDataSource.getInstance().delete(KeywordsBean.class);//上传成功。清空liteOrm
                                StorageHelper.saveNowDay();
                            }
                        }, throwable -> Log.e("StatisticsRepository", "上传失败KeywordsBean" + throwable.getMessage())));
            }
        }
        if (!TimeUtils.IsToday(StorageHelper.getStatisticsCount())) {//判断是否今天上传是否过
        //上传ActionCount
            List<CountAppBean> countAppCount = LocalDataSource.getInstance().getLiteOrm().query(CountAppBean.class);

        if (countAppCount.size() != 0) {
            List<CountAppBean> countAppBeans = new ArrayList<>();
            for (CountAppBean countAppBean : countAppCount) {
                // Rows are rebuilt with 0 as the first constructor argument instead of sending the
                // stored beans.
                countAppBeans.add(new CountAppBean(0, countAppBean.getMotion_id(), countAppBean.getMotion_shows(),
                        countAppBean.getMotion_clicks(), countAppBean.getChannel()));
            }
                String jsonData = new Gson().toJson(countAppBeans);
                LogHelper.i("jsonData",jsonData);
                mCompositeDisposable.add(ExplorerRepository.uploadStatistics(jsonData)
                        .subscribe(new Consumer<ResponseWrapper>() {
                            @Override
                            public void accept(ResponseWrapper wrapper) throws Exception {
                                LogHelper.i("success","上传成功CountAppBean " + wrapper.getMsg());
                                LocalDataSource.getInstance().delete(CountAppBean.class);
                                StorageHelper.saveStatisticsCount();
                            }
                        }, throwable -> LogHelper.i("error",throwable.getMessage())));
            }
        }
        // Bookmark opens follow the same rule: sent once a day, cleared and stamped only on success.
        if (!TimeUtils.IsToday(StorageHelper.getBookMarkCount())) {
            List<BookmarkCounts> bookmarkCounts = LocalDataSource.getInstance().getLiteOrm().query(BookmarkCounts.class);
            if (bookmarkCounts.size() != 0) {
                // Unlike the two blocks above, the query results are serialized as they are,
                // without copying.
                mCompositeDisposable.add(ExplorerRepository.uploadStatisticsEtikett(new Gson().toJson(bookmarkCounts))
                        .subscribe(wrapper -> {
                            LocalDataSource.getInstance().delete(BookmarkCounts.class);
                            StorageHelper.saveBookMarkCount();
                        }, throwable -> LogHelper.i("error", throwable.getMessage())));
            }
        }
    }
}
