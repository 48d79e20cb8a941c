/*
 * Subscribes a throttled click stream to each given view so that one shared listener receives only
 * the first click per view in any 500 ms window. Null entries in the varargs array are skipped.
 */
package com.bravolin.base.library.rxjava;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * 防重复点击: 同一个View 500ms 内只响应第一次点击
 */
public class RxClickUtils {
    private static final long WINDOW_MILLIS = 500;

    public interface OnClickListener<T> {
        void onClick(T v);
    }

    public static void setOnClickListeners(final OnClickListener<View> listener, View... views) {
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            // Each view gets its own stream, so the throttle applies per view: two different views
            // tapped within 500 ms of each other both fire.
            RxView.clicks(view)
                    .throttleFirst(WINDOW_MILLIS, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            listener.onClick(view);
                        }
                    });
        }
    }
}
