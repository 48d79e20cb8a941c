package com.bravolin.internalcall.presenter;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A one-shot timer of its own (unlike the shared RxJavaManager): doNext runs once on the main
 * thread after the delay unless cancel() came first.
 */
public class RxTimerUtil {

    public interface IRxNext {
        void doNext(long number);
    }

    private Disposable mDisposable;

    public void timer(long milliseconds, final IRxNext next) {
        cancel();
        mDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(number -> {
                    if (next != null) next.doNext(number);
                });
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }
}
