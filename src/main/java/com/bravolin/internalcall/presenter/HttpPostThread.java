/*
 * Runs the user relation lookup as a pooled background task and broadcasts the parsed result
 * through EventBus instead of returning it to a caller. The constructor only stores the form
 * fields and the service proxy. run() subscribes straight to the observable without a scheduler
 * switch, and the observer decides what happens on each outcome.
 */
package com.bravolin.internalcall.presenter;

import android.util.Log;

import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.internalcall.bean.RespDevices;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HttpPostThread implements Runnable {

    /**
     * Form fields for the request body; the map reference is kept as given.
     */
    private Map<String, Object> param;
    private IInnerUsersServices mServices;

    public HttpPostThread(Map<String, Object> param, IInnerUsersServices services) {
        this.param = param;
        this.mServices = services;
    }

    @Override
    public void run() {

        // Unlike the presenter's own requests, this call is not wrapped in
        // TransformerHelper.switchSchedulers, so the callbacks run on whatever thread the
        // observable emits on.
        mServices.selectRelationByUserId(param)
                .subscribe(new BaseObserver<RespDevices>() {
                    @Override
                    public void onSuccess(RespDevices respDevices) {
                        // The response travels as the parameter of a GenEvent with id 61019, so
                        // only EventBus subscribers that check that id receive the data.
                        GenEvent genEvent = new GenEvent(61019);
                        genEvent.setParam(respDevices);
                        EventBus.getDefault().post(genEvent);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged after the base handling; no event is posted, so
                        // subscribers hear nothing when the request fails.
                        super.onError(throwable);
                        Log.i("HttpPostThread", "" + throwable.getMessage());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        Log.i("HttpPostThread", code + " " + msg);
                    }
                });

    }

}
