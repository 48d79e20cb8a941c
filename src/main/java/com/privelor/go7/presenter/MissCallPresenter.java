/*
 * Sends two kinds of requests to the mobile service over Retrofit and RxJava. One queries a user's
 * call list and broadcasts the result on EventBus. The other inserts a single call report, and its
 * outcome is only logged. Responses reach a BaseObserver after TransformerHelper switches the
 * schedulers.
 */
package com.privelor.go7.presenter;

import android.util.Log;

import com.privelor.go7.entity.RespMissCallList;
import com.privelor.go7.service.MobileService;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取未接电话列表
 */
public class MissCallPresenter {
    /**
     * The shared map is used by insert requests only and never cleared; the list query builds its
     * own map. The capacity hint only applies when the map is first created.
     */
    private MobileService mobileService;
    private Map<String, Object> missPram;

    public MissCallPresenter() {
        mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public void getMissCall(String userId) {
        // A new one-entry map is built for every query, so separate list requests never share
        // parameters.
        Map<String, Object> params = new HashMap<>(1);
        params.put("userId", userId);
        TransformerHelper.<RespMissCallList>switchSchedulers(mobileService.selectCalls(params)).subscribe(new BaseObserver<RespMissCallList>() {
            @Override
            public void onSuccess(RespMissCallList entity) {
                // Subscribers receive the whole RespMissCallList. This observer adds nothing on
                // failure, so no event is posted then.
                EventBus.getDefault().post(entity);
            }
        });
    }

    /**
     * All seven keys are overwritten on every call, so nothing from an earlier report is sent
     * again. The type is also captured for the two log lines.
     */
    public void insertMissCall(int proId, String userId, String callNumber, String macAddress, String callTime, String imConnect, int type) {
        if (missPram == null) {
            missPram = new HashMap<>(7);
        }
        missPram.put("proId", proId);
        missPram.put("userId", userId);
        missPram.put("callNumber", callNumber);
        missPram.put("macAddress", macAddress);
        missPram.put("callTime", callTime);
        missPram.put("imConnect", imConnect);
        missPram.put("type", type);
        TransformerHelper.<ResponseEntity>switchSchedulers(mobileService.insertCalls(missPram)).subscribe(new BaseObserver<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity entity) {
                Log.e("aura", "insertCalls  上报缓存未接电话 +++++++++成功++++++++++ type=" + type);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("aura", "insertCalls  上报缓存未接电话 +++++++++失败++++++++++ type=" + type);
            }
        });
    }

}
