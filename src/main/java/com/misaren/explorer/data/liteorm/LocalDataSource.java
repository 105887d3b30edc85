/*
 * Wraps one LiteOrm database file, explorer.db, which is created lazily on the first getInstance()
 * call and shared by every caller. The methods pass straight through to LiteOrm. Only query(Class)
 * is asynchronous; all the others block the calling thread.
 */
package com.misaren.explorer.data.liteorm;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.misaren.explorer.MainApp;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Described:Liteorm
 */

public class LocalDataSource {

    private LiteOrm mLiteOrm;

    /**
     * Holder idiom: the JVM creates the instance only when getInstance() first touches this class,
     * and class initialization runs once even when callers arrive concurrently.
     */
    private static class Inner {
        private static final LocalDataSource sLocalDataSource = new LocalDataSource();

    }

    public static LocalDataSource getInstance() {
        return Inner.sLocalDataSource;
    }

    private LocalDataSource() {
        DataBaseConfig config = new DataBaseConfig(MainApp.getInstance().getApplicationContext(), "explorer.db");
        config.debugged = false; // close the log
        config.dbVersion = 2;
        // 升级时不做任何处理
        config.onUpdateListener = (db, oldVersion, newVersion) -> {
        };
        mLiteOrm = LiteOrm.newCascadeInstance(config);

    }

    public LiteOrm getLiteOrm() {
        return mLiteOrm;
    }

    /**
     * 使用rxjava查询所有数据库中同模型数据
     *
     * @param c   查询的模型类
     * @param <T> 任意类号
     * @return Observable<T>
     */
    public <T> Observable<List<T>> query(Class<T> c) {
        // Emits one list ordered by id, newest first, and runs the query on the io scheduler when
        // subscribed.
        return Observable.create((ObservableOnSubscribe<List<T>>) e -> e.onNext(mLiteOrm.query(new QueryBuilder<>(c)
                .orderBy("id DESC")))).subscribeOn(Schedulers.io());
    }

    public <T> T query(long id, Class<T> c) {
        return mLiteOrm.queryById(id, c);
    }


    /**
     * 级联操作的基类
     *
     * @return LiteOrm
     */
    public LiteOrm cascade() {
        return mLiteOrm.cascade();
    }

    /**
     * 保存，使用阻塞式耗时操作
     *
     * @param map T
     */
    public void save(Object map) {
        mLiteOrm.save(map);
    }

    public void renewSave(Object map) {
        // Deleting first turns an object that is already stored into a fresh insert instead of a
        // merge.
        mLiteOrm.delete(map);
        mLiteOrm.save(map);
    }

    /**
     * 查询一个模型或一个表中所有数据(耗时操作)
     *
     * @param <T>      模型
     * @param mapClass 表示一表名
     * @return ArrayList<T>
     */
    public <T> ArrayList<T> queryAll(Class<T> mapClass) {
        return mLiteOrm.query(mapClass);
    }

    public <T> List<T> getQueryByWhere(Class<T> mapClass, String field, String value) {
        // The field name is joined into the SQL text and the value is bound to the ? placeholder,
        // so field must be a real column name.
        return mLiteOrm.query(new QueryBuilder<>(mapClass)
                .where(field + "=?", value));
    }

    public void delete(Object map) {
        mLiteOrm.delete(map);
    }

    public void delete(Class<?> mapClass) {
        // The class form clears every row of that model's table; ExplorerRepository uses it to
        // empty UpdateApps before saving a new list.
        mLiteOrm.delete(mapClass);
    }

    public void update(Object map) {
        mLiteOrm.update(map);
    }

}
