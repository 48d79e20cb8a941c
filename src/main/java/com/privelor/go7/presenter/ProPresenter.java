/*
 * Fetches and stores the state of the paired pad device through the mobile service, and shares
 * results with the rest of the app through PreferencesUtils keys and EventBus posts.
 * selectProByUserId is the starting request: on success it saves the pad's name, MAC and IM user.
 * It then triggers the status, equipment and user-by-MAC queries, and the first two read the saved
 * MAC back from preferences. The bound flag in UserManager gates most requests. Temperature and
 * humidity are queried and set per MAC address, and enquireType chooses which events a query
 * posts.
 */
package com.privelor.go7.presenter;

import android.util.Log;

import com.privelor.go7.entity.RespProInfoEntity;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.entity.TempHumidityModel;
import com.privelor.go7.service.MobileService;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.RegisterPresenter;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.internalcall.model.GenInnerUsersModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ProPresenter {
    private MobileService mobileService;
    /**
     * These parameter maps are created lazily and reused, one per request kind; each call
     * overwrites its single key before sending.
     */
    private Map<String, Object> selectProByUserId;
    private Map<String, Object> selectUserByMacAddress;
    private Map<String, Object> selectEquByMac;
    private Map<String, Object> selectTableStatusByMac;
    /**
     * pad离线
     */
    public final static String EVENT_PAD_OFFLINE = "EVENT_PAD_OFFLINE";

    /**
     * 温湿度查询完成
     */
    public final static String EVENT_GETHUMTEMPDATA_COMPLETE = "EVENT_GETHUMTEMPDATA_COMPLETE";

    /**
     * 获取温湿度数据成功
     */
    public final static String EVENT_GETHUMTEMPDATA_SUCCESS = "EVENT_GETHUMTEMPDATA_SUCCESS";

    /**
     * 获取温湿度数据失败
     */
    public final static String EVENT_GETHUMTEMPDATA_FAIL = "EVENT_GETHUMTEMPDATA_FAIL";

    public ProPresenter() {
        mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    /**
     * 查询呼叫状态
     */
    public void updatePro() {
        // Nothing is sent until the account is bound to a pad.
        if(!UserManager.getInstance().isBind()){
            return;
        }
        if (selectTableStatusByMac == null) {
            selectTableStatusByMac = new HashMap<>(1);
        }
        // Uses the MAC saved by selectProByUserId or selectUserByMacAddress; before either has
        // stored one, the value sent is null.
        selectTableStatusByMac.put("macAddress", PreferencesUtils.getString("pad_mac", null));
        TransformerHelper.<RespSelectTableStatusByMac>switchSchedulers(mobileService.selectTableStatusByMac(selectTableStatusByMac)).subscribe(new BaseObserver<RespSelectTableStatusByMac>() {
            @Override
            public void onSuccess(RespSelectTableStatusByMac entity) {
                // The result is cached under "call_stauts" before posting, so preference readers
                // and EventBus subscribers see the same value.
                PreferencesUtils.putString("call_stauts", entity.getResult());
                EventBus.getDefault().post(entity);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // On failure a substitute entity with result "4" is posted, so subscribers get a
                // status event either way. The cached preference is left unchanged.
                EventBus.getDefault().post(new RespSelectTableStatusByMac("4"));
            }
        });
    }

    public void selectProByUserId() {
        if(!UserManager.getInstance().isBind()){
            return;
        }
        if (selectProByUserId == null) {
            selectProByUserId = new HashMap<>(1);
        }
        selectProByUserId.put("userId", UserManager.getUser().getUserId());
        TransformerHelper.<RespUserInfo>switchSchedulers(mobileService.selectProByUserId(selectProByUserId)).subscribe(new BaseObserver<RespUserInfo>() {
            @Override
            public void onSuccess(RespUserInfo entity) {
                // The preferences are written before the three follow-up calls because updatePro
                // and selectEquByMac read pad_mac from them.
                UserManager.getInstance().setBind(true);
                PreferencesUtils.putString("pad_name", entity.getUser().getUsername());
                PreferencesUtils.putString("pad_mac", entity.getUser().getMacAddress());
                PreferencesUtils.putString("pad_im_user", entity.getUser().getImConnect());
                updatePro();
                selectEquByMac();
                selectUserByMacAddress(entity.getUser().getMacAddress());
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtils.showFailed(message);
            }
        });
    }

    public void selectUserByMacAddress(String macAddress) {
        // This query does not check the bound flag, and it takes its MAC from the argument rather
        // than from preferences.
        if (selectUserByMacAddress == null) {
            selectUserByMacAddress = new HashMap<>(1);
        }
        selectUserByMacAddress.put("macAddress", macAddress);
        TransformerHelper.<RespUserInfo>switchSchedulers(mobileService.selectUserByMacAddress(selectUserByMacAddress)).subscribe(new BaseObserver<RespUserInfo>() {
            @Override
            public void onSuccess(RespUserInfo entity) {
                // Any exception while reading the response, such as a null user object, is treated
                // like a request failure: "20019" is posted and a toast is shown.
                try {
                    PreferencesUtils.putString("pad_name", entity.getUser().getUsername());
                    PreferencesUtils.putString("pad_model", entity.getUser().getPhoneModel());
                    PreferencesUtils.putString("pad_mac", entity.getUser().getMacAddress());
                    PreferencesUtils.putString("pad_im_user", entity.getUser().getImConnect());
                    // Posted only after all four preferences have been written.
                    EventBus.getDefault().post("20021");
                } catch (Exception e) {
                    EventBus.getDefault().post("20019");
                    ToastUtils.showFailed("Device number is incorrect, please try again.");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                EventBus.getDefault().post("20019");
                ToastUtils.showFailed("Device number is incorrect, please try again.");

            }
        });
    }

    public synchronized void selectEquByMac() {
        if(!UserManager.getInstance().isBind()){
            return;
        }
        if (selectEquByMac == null) {
            selectEquByMac = new HashMap<>(1);
        }
        selectEquByMac.put("macAddress", PreferencesUtils.getString("pad_mac", null));
        TransformerHelper.<RespProInfoEntity>switchSchedulers(mobileService.selectEquByMac(selectEquByMac)).subscribe(new BaseObserver<RespProInfoEntity>() {
            @Override
            public void onSuccess(RespProInfoEntity entity) {
                // pad_available is true only when actStatus equals 1, and any other value stores
                // false. Afterwards the Wi-Fi BSSID and SSID are reported for the logged-in user's
                // IM id through a new RegisterPresenter.
                PreferencesUtils.putBoolean("pad_available", entity.getResult().getActStatus() == 1);
                new RegisterPresenter().updateWifiInfo(UserManager.getUser().getImConnect(), DeviceUtils.getWifiBSSID(ApplicationContext.getContext()), DeviceUtils.getSSID(ApplicationContext.getContext()));
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtils.showFailed(message);
            }
        });
    }

    /**
     * 获取pad的温湿度
     */
    public synchronized void getHumTempFromPad(String macAddress, final int enquireType) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("macAddress", macAddress);
        TransformerHelper.<TempHumidityModel>switchSchedulers(mobileService.temperatureAndHumidiyQuery(params)).subscribe(new BaseObserver<TempHumidityModel>() {
            @Override
            public void onSuccess(TempHumidityModel model) {
                // On success, the events posted depend on the pad's log status and on enquireType.
                // With status 1 the model is always posted, and EVENT_GETHUMTEMPDATA_SUCCESS is
                // posted only for type 0. Otherwise EVENT_PAD_OFFLINE is posted for types 0 and 1.
                // For example, type 2 with status 1 posts just the model.
                if (GenInnerUsersModel.getInstance().getProInfo(null).getLogStatus() == 1) {
                    EventBus.getDefault().post(model);
                    if (enquireType == 0) {
                        EventBus.getDefault().post(EVENT_GETHUMTEMPDATA_SUCCESS);
                    }
                } else {
                    if (enquireType == 0 || enquireType == 1) {
                        EventBus.getDefault().post(EVENT_PAD_OFFLINE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // A failure posts EVENT_GETHUMTEMPDATA_FAIL only for enquireType 0 or 1, so other
                // types fail without any event.
                if (enquireType == 0 || enquireType == 1) {
                    EventBus.getDefault().post(EVENT_GETHUMTEMPDATA_FAIL);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (enquireType == 0 || enquireType == 1) {
                    EventBus.getDefault().post(EVENT_GETHUMTEMPDATA_FAIL);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Posted for every enquireType whenever onComplete is reached.
                EventBus.getDefault().post(EVENT_GETHUMTEMPDATA_COMPLETE);
            }
        });
    }

    /**
     * 设备温湿度设置
     */
    public void temperaTureAndHumiditySet(String macAddress, float tempMax, float tempMin, float humMax, float humMin, Integer allow,Integer ring) {
        Map<String, Object> params = new HashMap<>(7);
        params.put("macAddress", macAddress);
        params.put("temperatureMax", tempMax);
        params.put("temperatureMin", tempMin);
        params.put("humidityMax", humMax);
        params.put("humidityMin", humMin);
        // allow and ring are left out of the request when null, so only the MAC and the four
        // limits are sent.
        if (allow != null){
            params.put("allow", allow);
        }
        if (ring != null){
            params.put("ring", ring);
        }
        TransformerHelper.<TempHumidityModel>switchSchedulers(mobileService.temperaTureAndHumiditySet(params)).subscribe(new BaseObserver<TempHumidityModel>() {
            @Override
            public void onSuccess(TempHumidityModel model) {
                Log.i("aura", "temperaTureAndHumiditySet  更新温湿度设置 +++++++++成功++++++++++");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.i("aura", "temperaTureAndHumiditySet  更新温湿度设置 +++++++++失败++++++++++");
            }
        });
    }

}
