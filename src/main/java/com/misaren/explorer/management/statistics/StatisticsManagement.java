/*
 * Counts, in the local LiteOrm database, how often each module is shown and clicked and how often
 * each bookmark is opened, all through one shared instance. Both update paths read the whole table
 * and add one to the matching counter of every row whose key matches. When no row matches, they
 * insert a new row starting at 1. Module rows also store the app channel read when the row is
 * first made, and StatisticsRepository later uploads these rows and empties the tables.
 */
package com.misaren.explorer.management.statistics;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.misaren.explorer.MainApp;
import com.misaren.explorer.data.bean.explorer.BookmarkCounts;
import com.misaren.explorer.data.bean.explorer.CountAppBean;
import com.misaren.explorer.data.liteorm.LocalDataSource;
import com.misaren.explorer.utils.app.AppUtils;

import java.util.List;

/**
 * 行为统计
 */
public class StatisticsManagement {

    /**
     * open_screen 开屏广告（1）
     * label 标签（2）
     * information_flow 信息流（3）
     * search_for 搜索推广（4）
     * download 下载应用（5）
     * fiction 小说（6）
     * recommend 推荐列表的中推广内容（6）
     * clean 清理（9）
     * weather 天气（8）
     * search 搜索引擎（11）
     * update_apps 应用市场（10）
     * apps 小工具（13）
     * news 新闻资讯（12）
     * **/
    public static final int OPEN_SCREEN = 1;//开屏
    public static final int LABEL = 2;
    public static final int INFORMATION_FLOW = 3;
    public static final int SEARCH_FOR = 4;
    public static final int DOWNLOAD = 5;
    public static final int FICTION = 6;
    public static final int CLEAN = 9;
    public static final int WEATHER = 8;
    public static final int SEARCH = 11;
    public static final int UPDATE_APPS = 10;
    public static final int RECOMMEND = 6;
    public static final int APPS = 13;
    public static final int NEWS = 12;

    public static final int HOTSEARCH = 14;
    public static final int CLEANER = 15;
    public static final int FICTION_BROWSING = 16;

   /**
    * The JVM initializes HolderClass only on the first getInstance call and runs that
    * initialization once, so every caller gets the same instance without locking.
    */
   private static final class HolderClass {
       private static final StatisticsManagement INSTANCE = new StatisticsManagement();
   }

    public static StatisticsManagement getInstance(){
        return HolderClass.INSTANCE;
    }

    /**
     * 模块展示次数
     *
     * @param motion_id
     */
    public void updateShowCount( int motion_id) {
           // The column name both picks the counter and is written into the update;
           // updateActionDatabase treats any name other than motion_shows as the click column.
           updateActionDatabase(motion_id, "motion_shows");
    }
    /**
     * 模块点击次数
     * @param motion_id
     */
    public void updateClickCount( int motion_id) {
        updateActionDatabase(motion_id, "motion_clicks");
    }

    /**
     * Loads every CountAppBean row and scans them in memory. The loop does not stop at the first
     * match, so each row sharing this motion_id is incremented. Example: a row with motion_shows 4
     * gets an update setting it to 5, and motion_clicks is left untouched.
     */
    private void updateActionDatabase( int motion_id, String colName) {
        boolean isSave = false;
        List<CountAppBean> all = LocalDataSource.getInstance().getLiteOrm().query(CountAppBean.class);
        if (all.size() != 0) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMotion_id() == motion_id) {
                    isSave = true;
                    ColumnsValue columnsValue;
                    if (colName.equals("motion_shows")) {
                        columnsValue = new ColumnsValue(new String[]{colName}, new Object[]{all.get(i).getMotion_shows() + 1});
                    } else {
                        columnsValue = new ColumnsValue(new String[]{colName}, new Object[]{all.get(i).getMotion_clicks() + 1});
                    }
                    // Writes only the chosen column and targets the row by its primary id, not by
                    // motion_id.
                    LocalDataSource.getInstance().getLiteOrm().update(WhereBuilder.create(CountAppBean.class).where("id= ?", all.get(i).getId()),
                            columnsValue, ConflictAlgorithm.None);
                }
            }
        }
        // The first event for a motion_id creates its row with that counter at 1 and the other at
        // 0; for example, a first click saves shows 0 and clicks 1.
        if (!isSave) {
            if (colName.equals("motion_shows")) {
                LocalDataSource.getInstance().getLiteOrm().save(new CountAppBean(motion_id, 1, 0, AppUtils.getChannel(MainApp.getInstance())));
            } else {
                LocalDataSource.getInstance().getLiteOrm().save(new CountAppBean(motion_id, 0, 1, AppUtils.getChannel(MainApp.getInstance())));
            }
        }

    }

    /**
     * 点击书籍
     */
    public void updateBooksDatabase(int bookmark_id){
        // Uses the same read, scan, then update-or-insert steps, keyed on bookmark_id with a
        // single opens counter: a first open saves opens 1, and an existing row with opens 2
        // becomes 3.
        boolean isSave = false;
        List<BookmarkCounts> query = LocalDataSource.getInstance().getLiteOrm().query(BookmarkCounts.class);
        if (query.size() !=0) {
            for (int i = 0; i < query.size(); i++) {
                if (query.get(i).getBookmark_id() == bookmark_id) {
                    isSave = true;
                    ColumnsValue columnsValue = new ColumnsValue(new String[]{"opens"}, new Object[]{query.get(i).getOpens() + 1});
                    LocalDataSource.getInstance().getLiteOrm().update(WhereBuilder.create(BookmarkCounts.class).where("id= ?",query.get(i).getId()),
                    columnsValue, ConflictAlgorithm.None);
                }
            }
        }
        if (!isSave) {
            LocalDataSource.getInstance().getLiteOrm().save(new BookmarkCounts(bookmark_id, 1));//储存点击记录到liteOrm
        }
    }
}
