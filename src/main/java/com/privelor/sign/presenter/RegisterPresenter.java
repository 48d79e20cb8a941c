/*
 * Registers a phone account, stores the returned user locally and opens UserInfoActivity, and
 * separately reports Wi-Fi details to the server. Both register methods build the same request:
 * the MD5 hash of the password, the device model, a device UUID, the Wi-Fi BSSID and SSID, and
 * either values read from the attached view or values passed in. On success each one deletes call
 * records through the routed CallRecordArouterService when the phone differs from the stored one.
 * It then saves the user in UserDao and UserManager, writes id, phone and token to preferences,
 * posts "20013" and starts UserInfoActivity; on failure it toasts and resets the user to guest.
 */
package com.privelor.sign.presenter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.sign.R;
import com.privelor.sign.activity.UserInfoActivity;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.i.IRegisterView;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.DeviceUtils;
import com.privelor.sign.util.MD5Utils;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.CallRecordArouterService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class RegisterPresenter {
    private MobileSignService service;
    private IRegisterView iView;
    private BaseActivity activity;
    /**
     * Shared by both register methods and kept between calls, so keys put by one method stay in
     * the map for a later call of the other on the same instance.
     */
    private Map<String, Object> registerPhone;
    /**
     * requestRegister reads this, so setCountryCode must run first or a null country code is put
     * into the request.
     */
    private String countryCode;
    private UserDao userDao;

    /**
     * Needed for requestRegister, which reads iView and activity; the no-argument constructor
     * leaves both null.
     */
    public RegisterPresenter(BaseActivity activity, IRegisterView iView) {
        this.activity = activity;
        this.iView = iView;
        this.service = RetrofitManager.getInstance().createService(MobileSignService.class);
        userDao = new UserDao();
    }

    public RegisterPresenter() {
        this.service = RetrofitManager.getInstance().createService(MobileSignService.class);
        userDao = new UserDao();
    }


    public void requestRegister() {
        // The capacity is only a sizing hint; the map grows as the ten keys below are added.
        if (registerPhone == null) registerPhone = new HashMap<>(9);
        registerPhone.put("countryCode", getCountryCode());
        registerPhone.put("phone", iView.getPhone());
        // Only the MD5 hash of the typed password is sent, never the plain text.
        registerPhone.put("password", MD5Utils.md5Encode(iView.getPassword()));
        registerPhone.put("registerCode", iView.getPhoneCode());
        registerPhone.put("appTypeId", "1");
        registerPhone.put("phoneModel", Build.MODEL);
        registerPhone.put("snNum", DeviceUtils.getUUID());
        registerPhone.put("sysType",0);
        registerPhone.put("bssId", DeviceUtils.getWifiBSSID(activity));
        registerPhone.put("ssId", DeviceUtils.getSSID(activity));
        TransformerHelper.switchSchedulers(service.registerPhone(registerPhone))
                .subscribe(new LoadingObserver<RespUserInfo>(activity, ApplicationContext.getString(R.string.sign_signing_up), true) {
                    @Override
                    public void onSuccess(RespUserInfo respUserInfo) {
                        // The typed phone is compared with the phone saved by the last login or
                        // registration, with an empty default when none is saved. When they
                        // differ, the device's call records are deleted before the new account is
                        // stored.
                        if (!TextUtils.equals(PreferencesUtils.getString("user_phone", ""), iView.getPhone())) {
                            CallRecordArouterService arouterService = ARouter.getInstance().navigation(CallRecordArouterService.class);
                            // If no routed service is found, deletion is skipped and registration
                            // continues.
                            if (arouterService != null){
                                arouterService.detelAllCallRecord();
                            }
                        }
                        Log.e("RegisterPresenter",respUserInfo.getStatus()+"_________");
                        // The returned user is given the same hash that was sent before it is
                        // saved, so the local record carries the password hash.
                        respUserInfo.getUser().setPassword(MD5Utils.md5Encode(iView.getPassword()));
                        // replace writes the user to the local database; UserManager then holds it
                        // in memory and preferences hold its id, phone and token.
                        userDao.replace(respUserInfo.getUser());
                        UserManager.getInstance().setUserInfo(respUserInfo.getUser());
                        PreferencesUtils.putInt("user_id",respUserInfo.getUser().getUserId());
                        PreferencesUtils.putString("user_phone",respUserInfo.getUser().getPhone());
                        PreferencesUtils.putString("user_token",respUserInfo.getUser().getToken());
                        PreferencesUtils.putBoolean("isExit",false);
                        EventBus.getDefault().post("20013");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("whether_to_register",true);
                        activity.startActivity(UserInfoActivity.class,bundle);

                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        ToastUtils.show(failureMessage, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        // Any failed registration leaves UserManager in the guest state.
                        UserManager.getInstance().setUserToGuest();
                    }
                });
    }

    /**
     * Takes values in a fixed order: phone, plain password, security problem, security answer;
     * fewer than four throws ArrayIndexOutOfBoundsException before any request is sent. It uses
     * the passed activity rather than the field, so it also runs on an instance built with the
     * no-argument constructor. Here the country code and registration code are fixed strings
     * rather than values read from a view.
     */
    public void requestRegister1(BaseActivity act, String... values) {

        if (registerPhone == null) registerPhone = new HashMap<>(16);
        registerPhone.put("countryCode", "1313");
        registerPhone.put("registerCode","123456");
        registerPhone.put("phone", values[0]);
        registerPhone.put("password", MD5Utils.md5Encode(values[1]));

        registerPhone.put("appTypeId", "1");
        registerPhone.put("phoneModel", Build.MODEL);
        registerPhone.put("snNum", DeviceUtils.getUUID());
        registerPhone.put("sysType",0);
        registerPhone.put("bssId", DeviceUtils.getWifiBSSID(act));
        registerPhone.put("ssId", DeviceUtils.getSSID(act));
        registerPhone.put("problem",values[2]);
        registerPhone.put("answer",values[3]);
        TransformerHelper.switchSchedulers(service.registerPhone(registerPhone))
                .subscribe(new LoadingObserver<RespUserInfo>(act, ApplicationContext.getString(R.string.sign_signing_up), true) {
                    @Override
                    public void onSuccess(RespUserInfo respUserInfo) {
                        Log.e("RegisterPresenter1",respUserInfo.getStatus()+"_________");
                        // Same call-record check as requestRegister, compared against values[0]
                        // instead of the view's phone.
                        if (!TextUtils.equals(PreferencesUtils.getString("user_phone", ""), values[0])) {
                            CallRecordArouterService arouterService = ARouter.getInstance().navigation(CallRecordArouterService.class);
                            if (arouterService != null){
                                arouterService.detelAllCallRecord();
                            }
                        }
                        // The plain password in values[1] is hashed again so the saved user holds
                        // the same hash that was sent.
                        respUserInfo.getUser().setPassword(MD5Utils.md5Encode(values[1]));
                        userDao.replace(respUserInfo.getUser());
                        UserManager.getInstance().setUserInfo(respUserInfo.getUser());
                        PreferencesUtils.putInt("user_id",respUserInfo.getUser().getUserId());
                        PreferencesUtils.putString("user_phone",respUserInfo.getUser().getPhone());
                        PreferencesUtils.putString("user_token",respUserInfo.getUser().getToken());
                        PreferencesUtils.putBoolean("isExit",false);

                        EventBus.getDefault().post("20013");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("whether_to_register",true);
                        act.startActivity(UserInfoActivity.class,bundle);
                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        ToastUtils.show(failureMessage, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        UserManager.getInstance().setUserToGuest();
                    }
                });
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Reports the imAncept, bssId and ssid values to the server, with imAncept sent under the key
     * imConnect. It needs only the service, so it works with either constructor. Success only
     * logs, and failure shows the server message through showFailed.
     */
    public void updateWifiInfo(String imAncept, String bssId, String ssid) {
        // A fresh map for each call, unlike the shared registration map.
        Map<String, Object> map = new HashMap<>(7);

        map.put("imConnect",imAncept);
        map.put("bssId", bssId);
        map.put("ssId",ssid);
        TransformerHelper.switchSchedulers(service.updateWifiInfo(map))
                .subscribe(new BaseObserver<ResponseBody>(true) {
                    @Override
                    public void onSuccess(ResponseBody data) {
                        Log.e("RegisterPresenter", "updateStatusSuccess:"+bssId +"______"+ssid);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        ToastUtils.showFailed(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

}
