/*
 * Keeps the Firebase push token and passes push data to the mobile service. Building an instance
 * starts an asynchronous token fetch, and its result lands in the static deviceToken field shared
 * by all instances. getDeviceToken falls back to a direct Firebase read until that fetch has
 * succeeded. updatePushToken and offlinePush each send a lazily created map that is reused and has
 * its keys overwritten on every call.
 */
package com.privelor.go7.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privelor.go7.service.MobileService;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class PushPresenter {
    private MobileService mobileService;
    private Map<String, Object> updatePushToken;
    private Map<String, Object> offlinePush;
    public static String deviceToken;

    public PushPresenter(Activity mActivity) {
        mobileService = RetrofitManager.getInstance().createService(MobileService.class);
        initPushToken(mActivity);
    }

    public void initPushToken(Activity mActivity){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(mActivity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        deviceToken = instanceIdResult.getToken();
                        Log.e("PushPresenter","pushToken received");
                    }
                });
    }

    public void updatePushToken(String token) {
        if (updatePushToken == null) {
            updatePushToken = new HashMap<>(2);
        }
        updatePushToken.put("userId", UserManager.getUser().getUserId());
        // An empty or null token falls back to the token stored on the logged-in user.
        updatePushToken.put("pushToken", TextUtils.isEmpty(token) ? UserManager.getUser().getToken() : token);
        TransformerHelper.<ResponseEntity>switchSchedulers(mobileService.updatePushToken(updatePushToken)).subscribe(new BaseObserver<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity entity) {
                Log.e("PushPresenter",entity.getMessage());
            }
        });
    }

    public void offlinePush(String toUser, String index, String phone){
        if (offlinePush == null) {
            offlinePush = new HashMap<>(3);
        }
        offlinePush.put("imConnect", toUser);
        offlinePush.put("index", index);
        offlinePush.put("phone", phone);

        TransformerHelper.<ResponseEntity>switchSchedulers(mobileService.offlinePush(offlinePush)).subscribe(new BaseObserver<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity entity) {
                LoggerManager.v("离线推送成功");
            }
        });
    }

    public String getDeviceToken(){
        // Returns the cached token once it is set. Before that, FirebaseInstanceId.getToken() is
        // asked directly, which can return null while no token has been generated yet.
        return TextUtils.isEmpty(deviceToken) ? FirebaseInstanceId.getInstance().getToken() : deviceToken;
    }
}
