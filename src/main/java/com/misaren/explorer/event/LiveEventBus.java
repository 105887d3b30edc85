/*
 * Keeps one process-wide map from string keys to BusLiveData channels, made on first request and
 * shared by every caller using the same key. BusLiveData registers observers normally, then
 * reaches into LiveData internals by reflection so a new subscriber does not get a value set
 * before it subscribed.
 */
package com.misaren.explorer.event;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class LiveEventBus {

    private final Map<String, BusLiveData<Object>> bus;

    private LiveEventBus() {
        bus = new HashMap<>();
    }

    /**
     * 获取实例
     */
    public static LiveEventBus get() {
        return SingletonHolder.DEFAULT_BUS;
    }

    private static class SingletonHolder {
        private static final LiveEventBus DEFAULT_BUS = new LiveEventBus();
    }

    /**
     * 创建一个eventBus
     *
     * @param key   key值
     * @param clazz 类
     */
    public synchronized <T> BusLiveData<T> with(String key, Class<T> clazz) {
        // Synchronized because the map is a plain HashMap; clazz only fixes the generic type
        // through an unchecked cast, so one key asked for with two classes returns the same
        // object.
        if (!bus.containsKey(key)) {
            bus.put(key, new BusLiveData<Object>());
        }
        return (BusLiveData<T>) bus.get(key);
    }

    public BusLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    public static class BusLiveData<T> extends MutableLiveData<T> {
        // mVersion值的含义：
        // 订阅关系和LiveData（mVersion版本号）绑定，当消息数据发生变化时，订阅LiveData的观察者才能收到消息

        @Override
        public void observe(LifecycleOwner owner, Observer<T> observer) {
            super.observe(owner, observer);
            try {
                // Runs after super.observe because the wrapper it edits is created there; if
                // reflection fails, the error is printed and the observer keeps plain LiveData
                // behaviour.
                hook(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 将新观察者的mLastVersion同步为当前mVersion，使其不会收到订阅前已发送的数据
        private void hook(Observer<? super T> observer) throws Exception {
            Field field = LiveData.class.getDeclaredField("mObservers");
            field.setAccessible(true);

            Object mObservers = field.get(this);//SafeIterableMap<Observer<? super T>, ObserverWrapper>
            Class<?> observersClass = mObservers.getClass();
            Method methodGet = observersClass.getDeclaredMethod("get", Object.class);
            methodGet.setAccessible(true);

            // Entry<Observer<? super T>, ObserverWrapper>
            Object objectObservable = ((Map.Entry) methodGet.invoke(mObservers, observer)).getValue();
            // The runtime wrapper is a subclass; mLastVersion is declared on its parent.
            Class<?> superClass = objectObservable.getClass().getSuperclass();
            Field mLastVersion = superClass.getDeclaredField("mLastVersion");
            mLastVersion.setAccessible(true);

            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            mVersion.setAccessible(true);
            Object mVersionValue = mVersion.get(this);
            // Example: after two setValue calls mVersion is 2, so the new observer's mLastVersion
            // becomes 2 and dispatch skips it until a third setValue raises mVersion to 3.
            mLastVersion.set(objectObservable, mVersionValue);
        }
    }

}
