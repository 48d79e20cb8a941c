/*
 * Schedules one-shot delays, timers and repeating intervals with RxJava and delivers ticks through
 * RxAction on the Android main thread. One lazily created instance keeps the disposables: the
 * latest timer() in mDisposable and every interval() in a CompositeDisposable, and cancel() stops
 * both. The getDelayObservable methods and setTimer only build observables and keep no reference
 * to them, so cancel() never touches them and the caller subscribes and disposes them.
 */
package com.bravolin.base.library.rxjava;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxJavaManager {

    /**
     * The latest timer(). Starting another one replaces this reference, so cancel() only stops the
     * most recent timer.
     */
    private Disposable mDisposable;

    /**
     * Every interval() still running; cancel() stops them all.
     */
    private final CompositeDisposable mIntervals = new CompositeDisposable();

    public interface RxAction {
        void action(long milit);
    }

    public interface TimerListener {
        void timeEnd();
    }

    public static RxJavaManager getInstance() {
        return RxJavaManagerHolder.INSTANCE;
    }

    private static class RxJavaManagerHolder{
        static RxJavaManager INSTANCE = new RxJavaManager();
    }



    public <T> Observable<T> getDelayObservable(T t, long delay, TimeUnit timeUnit) {
        // Emits t once after the delay, then completes, and applies
        // ThreadTransformer.switchSchedulers to the result.
        return Observable.just(t).delay(delay, timeUnit).compose(ThreadTransformer.<T>switchSchedulers());
    }

    public <T> Observable<T> getDelayObservable(T t, long delay) {
        // The delay is in seconds here, so getDelayObservable("x", 2) emits "x" after two seconds.
        return getDelayObservable(t, delay, TimeUnit.SECONDS);
    }

    public Observable<Long> setTimer(long time) {
        // One number is both the emitted value and the delay in milliseconds, so setTimer(500)
        // emits 500 after half a second.
        return getDelayObservable(time, time, TimeUnit.MILLISECONDS);
    }

     /*--------------------Timer--------------------*/


    public void timer(long time, final RxAction rxAction) {
        // Observable.timer emits a single 0 and completes, so rxAction runs once with 0 on the
        // main thread.
        Observable.timer(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable mSelf;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // mSelf remembers this subscription, so the end callbacks can tell whether
                        // a newer timer() has since replaced mDisposable.
                        mSelf = d;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long time) {
                        if (rxAction != null) rxAction.action(time);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only the timer still held in mDisposable calls cancel(), so an older
                        // timer ending does not dispose a newer one; since cancel() also clears
                        // mIntervals, the end of the latest timer stops every running interval
                        // too.
                        if (mDisposable == mSelf) cancel();
                    }

                    @Override
                    public void onComplete() {
                        if (mDisposable == mSelf) cancel();
                    }

                });
    }



     /*--------------------Interval--------------------*/

    public void interval(long time, final RxAction rxAction) {
        // Emits 0, 1, 2 and so on every time milliseconds on the main thread and never completes
        // by itself. It keeps running until cancel() is called.
        Observable.interval(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // clear() in cancel() disposes and removes every entry, and the composite
                        // can still accept intervals started later.
                        mIntervals.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Long time) {
                        if (rxAction != null) rxAction.action(time);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stops the latest timer and every interval. Does nothing if nothing was started or it is
     * already disposed.
     */
    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
        mIntervals.clear();
    }


}
