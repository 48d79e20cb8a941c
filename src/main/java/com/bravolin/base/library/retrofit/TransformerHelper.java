package com.bravolin.base.library.retrofit;

import com.bravolin.base.library.rxjava.ThreadTransformer;

import io.reactivex.Observable;

/**
 * Puts a request on the io thread and its result on the main thread.
 */
public class TransformerHelper {

    public static <T> Observable<T> switchSchedulers(Observable<T> observable) {
        return observable.compose(ThreadTransformer.<T>switchSchedulers());
    }
}
