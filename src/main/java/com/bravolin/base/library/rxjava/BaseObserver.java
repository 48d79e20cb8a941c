/*
 * Adapts an RxJava observer so that subclasses only implement onSuccess, which receives each
 * onNext value, and may override onFailure for ErrorException results. Every other error is
 * matched by type to a string resource and shown as a toast, but only when the isThoast flag is
 * true; otherwise it is dropped silently. The flag can be set in the constructor or later through
 * setThoast, and it is read on each onError call, so a change affects only errors that arrive
 * afterwards.
 */
package com.bravolin.base.library.rxjava;

import com.bravolin.base.R;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ErrorException;
import com.bravolin.base.library.util.ToastUtils;
import com.google.gson.JsonParseException;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DefaultObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;

public abstract class BaseObserver<T> extends DefaultObserver<T> {

    /**
     * Off by default, so an observer built with the no-argument constructor shows no toast for
     * transport or parsing errors.
     */
    private boolean isThoast = false;

    public BaseObserver() {
    }

    public BaseObserver(boolean isThoast) {
        this.isThoast = isThoast;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        // ErrorException always reaches onFailure, whatever the toast flag is. The network, JSON
        // and any other errors below only show a toast when isThoast is set.
        if (e instanceof ErrorException) {//this is ErrorException
            ErrorException exception = (ErrorException) e;
            // The code and message come from the exception; the default onFailure ignores them, so
            // a subclass must override it to react.
            onFailure(exception.getCode(), exception.getMsg());
        } else if (e instanceof SocketTimeoutException) {//this is SocketTimeoutException
            if (isThoast) {

                ToastUtils.show(ApplicationContext.getString(R.string.server_response_timeout));
            }
        } else if (e instanceof ConnectException) {//this is ConnectException
            if (isThoast) {

                ToastUtils.show(ApplicationContext.getString(R.string.network_connect_error));
            }
        } else if (e instanceof UnknownHostException) {
            if (isThoast) {

                ToastUtils.show(ApplicationContext.getString(R.string.unable_to_resolve_host));
            }
        } else if (e instanceof UnknownServiceException) {
            if (isThoast) {

                ToastUtils.show(ApplicationContext.getString(R.string.unknow_server_error));
            }
        } else if (e instanceof JSONException || e instanceof JsonParseException) {
            if (isThoast) {

                ToastUtils.show(ApplicationContext.getString(R.string.json_conversion_error));
            }
        } else if (isThoast) {
            // Any throwable not matched above, including other IO errors, shares the
            // unknown-server-error message.
            ToastUtils.show(ApplicationContext.getString(R.string.unknow_server_error));
        }
    }

    @Override
    public void onNext(T o) {
        onSuccess(o);
    }

    public void onFailure(int code, String errorMsg) {

    }

    public abstract void onSuccess(@NonNull T t);

    public boolean isThoast() {
        return isThoast;
    }

    public void setThoast(boolean thoast) {
        isThoast = thoast;
    }
}
