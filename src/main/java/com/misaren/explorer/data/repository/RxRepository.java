/*
 * Provides RxJava transformers that PostsRepository composes onto service calls. unWrap turns a
 * ResponseWrapper<T> into T, verify checks the wrapper and passes it through, and delayInterval
 * holds items back to a minimum spacing. Each subscribes upstream on the io scheduler and delivers
 * on the Android main thread.
 */
package com.misaren.explorer.data.repository;

import com.misaren.explorer.net.ResponseWrapper;
import com.misaren.explorer.utils.app.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.Timed;

import java.util.concurrent.TimeUnit;

public class RxRepository {


    /**
     * transform the ResponseWrapper bean into original data type
     *
     * @param <T> original data type
     */
    private static <T> Observable<T> unWrap(Observable<ResponseWrapper<T>> observable) {
        return observable
                .flatMap(responseWrapper -> {

                    // The error code is checked before data, so an API error takes precedence. A
                    // null payload becomes a NullPointerException carrying the server message.
                    ExceptionUtils.throwApiCodeException(responseWrapper);
                    if (responseWrapper.getData() == null) {
                        return Observable.<T>error(new NullPointerException("no data in the reply: " + responseWrapper.getMsg()));
                    }
                    return Observable.just(responseWrapper.getData());
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The method reference adapts the private overload into a transformer for compose().
     */
    public static <T> ObservableTransformer<ResponseWrapper<T>, T> unWrap() {
        return RxRepository::unWrap;
    }


    /**
     * inspect whether processed successfully
     */
    public static ObservableTransformer<ResponseWrapper, ResponseWrapper> verify() {
        return RxRepository::verify;
    }

    /**
     * inspect whether processed successfully
     */
    private static Observable<ResponseWrapper> verify(Observable<ResponseWrapper> observable) {
        return observable
                .flatMap(responseWrapper -> {
                    ExceptionUtils.throwApiCodeException(responseWrapper);
                    return Observable.just(responseWrapper);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Transformer which ensure the time interval is not less than given delay (milliseconds)
     */
    public static <T> ObservableTransformer<T, T> delayInterval(long delay) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.timeInterval().flatMap(new Function<Timed<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(Timed<T> tTimed) throws Exception {
                        // For the first item, timeInterval measures time since subscription. If
                        // that is shorter than delay, the item waits for the remainder. For
                        // example, with a delay of 1000 and 300 ms elapsed, it waits 700 ms.
                        if (tTimed.time() < delay) {
                            return Observable.just(tTimed.value()).delay(delay - tTimed.time(), TimeUnit.MILLISECONDS);
                        } else {
                            return Observable.just(tTimed.value());
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
