/*
 * A process-wide event bus. post pushes an event into one shared, serialised PublishSubject, and
 * register returns a stream filtered to one class and its subclasses.
 */
package com.misaren.explorer.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** 基于 PublishSubject 的事件总线；订阅者自己负责 dispose */
public final class RxBus {

    private static final Subject<Object> BUS = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    /** 发送事件，只有已订阅的接收者能收到 */
    public static void post(Object event) {
        BUS.onNext(event);
    }

    /** 订阅某一类型的事件 */
    public static <T> Observable<T> register(Class<T> eventType) {
        return BUS.ofType(eventType);
    }
}
