/*
 * Ties a loading dialog to one request's lifetime. onStart shows the dialog through DialogManager,
 * keyed by the activity and the MiniLoadingDialog class. Each of onNext, onError and onComplete
 * closes it before passing control to BaseObserver, so the dialog is gone by the time a result or
 * error is handled.
 */
package com.bravolin.base.common.observer;

import android.app.Activity;

import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.BaseObserver;

/**
 * A BaseObserver that shows the activity's loading dialog (with an optional message) while the
 * request runs and dismisses it when the request ends, whatever the outcome.
 */
public abstract class LoadingObserver<T> extends BaseObserver<T> {
    private final Activity activity;
    private final String message;

    /**
     * No message is given, so the dialog is shown with a null message.
     */
    public LoadingObserver(Activity activity, boolean isThoast) {
        this(activity, null, isThoast);
    }

    public LoadingObserver(Activity activity, String message, boolean isThoast) {
        super(isThoast);
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An activity that is already finishing gets no dialog, so nothing is shown on a screen
        // that is going away.
        if (activity != null && !activity.isFinishing()) {
            DialogManager.get(activity, MiniLoadingDialog.class).showLoading(message, null);
        }
    }

    private void dismissLoading() {
        // dismissLoading runs from onNext and then again from onComplete. It is called even when
        // onStart showed nothing, for example because the activity was finishing.
        if (activity != null) {
            DialogManager.dismissOnly(activity, MiniLoadingDialog.class);
        }
    }

    @Override
    public void onNext(T o) {
        dismissLoading();
        super.onNext(o);
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        super.onError(e);
    }

    @Override
    public void onComplete() {
        dismissLoading();
        super.onComplete();
    }
}
