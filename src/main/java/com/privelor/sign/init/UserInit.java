/*
 * Logs a phone user in against the mobile sign service and reports each outcome to the rest of the
 * app as EventBus string events, not through return values or callbacks. Every public method
 * builds a request map of country code, phone, password, device model, the DeviceUtils UUID and
 * sysType 0, with the login variants adding Wi-Fi ssId and bssId. Each method then creates a
 * MobileSignService through RetrofitManager and subscribes via TransformerHelper.switchSchedulers.
 * A successful login writes the user to UserDao, to UserManager and to the PreferencesUtils keys
 * user_id, user_token, user_phone and isExit, and clears call records when the stored phone
 * differs. The two single-login checks compare the server's last recorded snNum with this device's
 * UUID to choose between a silent login, a warning event, or starting the IM SDK.
 */
package com.privelor.sign.init;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.CallRecordArouterService;
import com.bravolin.sdk.AIMManager;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.AutoReLoginDaemon;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户初始化 (登录)
 */
public class UserInit {

    /** 移动侧登录成功 */
    public static final String EVENT_MOBLIE_SIGN_SUCCESS1 = "20057";

    /** 移动侧登录失败 */
    public static final String EVENT_MOBILE_SIGN_FAILED1 = "20058";

    /**
     * Posted by getUserEntityById when the fetched user's admin field is 1; the next constant is
     * posted when it is 0, and any other value posts neither.
     */
    public static final String EVENT_BECOME_ADMINISTRATOR = "EVENT_BECOME_ADMINISTRATOR";
    public static final String EVENT_CANCEL_ADMINISTRATOR = "EVENT_CANCEL_ADMINISTRATOR";

    /**
     * Same string that handleLogin posts as a literal when the login response status is not 0.
     */
    public static final String EVENT_PHONE_LOCK_OPEN = "40016";

    /**
     * Posted by checkSingleRelog when the server has no previous device on record, or when the
     * recorded snNum contains this device's UUID.
     */
    public static final String EVENT_SINGLE_RELOG_IN_WITHOUTDIALOG = "LOGIN_WITHOUT_DIALOG";

    /**
     * Posted by checkSingleRelog when the recorded snNum is set but does not contain this device's
     * UUID.
     */
    public static final String EVENT_SINGLE_RELOG_WHEN_CHECK = "SINGLELOGIN_WHEN_CHECK";

    /**
     * Posted when the check stream completes normally; RxJava does not call onComplete after
     * onError.
     */
    public static final String EVENT_SINGLE_RELOG_COMPLETE_CHECK = "EVENT_SINGLE_RELOG_COMPLETE_CHECK";

    /**
     * 单点登录检查
     */
    public static void checkSingleRelog(String companyNumStr, String phone, String pwd) {
        // Capacity 6 matches the six entries put below; countryCode and sysType are the same fixed
        // values in every request this class sends.
        Map<String, Object> param = new HashMap<>(6);
        param.put("countryCode", "1313");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("phoneModel", Build.MODEL);
        // The response's data.history.snNum is later matched against this same DeviceUtils UUID.
        param.put("snNum", DeviceUtils.getUUID());
        param.put("sysType", 0);

        MobileSignService service = RetrofitManager.getInstance().createService(MobileSignService.class);
        // The body is read once here as a string. A missing "message", "data", "history" or
        // "snNum" key throws JSONException, which is printed and then reported with the same
        // "20025" event as a failed check.
        TransformerHelper.switchSchedulers(service.checkSingleRelog(param)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    Log.e("UserInit",json);
                    JSONObject jsonObject = new JSONObject(json);
                    String messageString = jsonObject.getString("message");
                    // Any message other than exactly "Success" (case-sensitive) is treated as a
                    // failed check and posts 20025.
                    if (messageString.equals("Success")){
                        JSONObject historyObject = jsonObject.getJSONObject("data").getJSONObject("history");
                        String uuidJson = historyObject.getString("snNum");
                        // org.json's getString turns a JSON null into the text "null" rather than
                        // returning null, so this string test is what catches a history with no
                        // device.
                        if (uuidJson ==null || uuidJson.equals("null")){
                            EventBus.getDefault().post(EVENT_SINGLE_RELOG_IN_WITHOUTDIALOG);
                        }else if (uuidJson.contains(DeviceUtils.getUUID())){
                            EventBus.getDefault().post(EVENT_SINGLE_RELOG_IN_WITHOUTDIALOG);
                        }else{
                            // 上次登录的不是本设备
                            EventBus.getDefault().post(EVENT_SINGLE_RELOG_WHEN_CHECK);
                        }
                    }else{
                        EventBus.getDefault().post("20025");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("20025");
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("20025");
                }

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // A server-side failure shows its message as a toast before the generic 20025
                // event.
                ToastUtils.showFailed(errorMessage);
                EventBus.getDefault().post("20025");
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first, so BaseObserver's own error handling happens before
                // the failure event is posted.
                super.onError(e);
                EventBus.getDefault().post("20025");
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // onSuccess has already posted its result event by now, so listeners receive the
                // result first and this completion event second.
                EventBus.getDefault().post(EVENT_SINGLE_RELOG_COMPLETE_CHECK);


            }
        });
    }

    /**
     * 移动侧登录
     *
     * @param companyNumStr ①未使用
     * @param phone         ②手机号
     * @param pwd           ③密码
     */
    public static void handleLogin(String companyNumStr, String phone, String pwd, String ssid, String bssid) {
        // Capacity 8 covers the six check fields plus ssId and bssId.
        Map<String, Object> param = new HashMap<>(8);
        param.put("countryCode", "1313");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("phoneModel", Build.MODEL);
        param.put("snNum", DeviceUtils.getUUID());
        param.put("sysType", 0);
        param.put("ssId", ssid);
        param.put("bssId", bssid);

        MobileSignService service = RetrofitManager.getInstance().createService(MobileSignService.class);
        TransformerHelper.switchSchedulers(service.phoneLoginUp(param)).subscribe(new BaseObserver<RespUserInfo>(true) {
            @Override
            public void onSuccess(RespUserInfo respUserInfo) {
                // 只保留最近登录的一个用户的通话记录
                if (!TextUtils.equals(PreferencesUtils.getString("user_phone", ""), phone)) {
                    CallRecordArouterService callrecord = ARouter.getInstance().navigation(CallRecordArouterService.class);
                    if (callrecord != null) {
                        // Nothing is deleted when ARouter finds no CallRecordArouterService
                        // implementation.
                        callrecord.detelAllCallRecord();
                    }
                }

                // 用户数据直接覆盖处理
                UserDao userDao = new UserDao();
                // The DAO row and the UserManager copy are replaced before any event is posted, so
                // listeners of 20014 or 40016 already see the new user. getUser() must be
                // non-null, or these calls throw.
                userDao.replace(respUserInfo.getUser());
                UserManager.getInstance().setUserInfo(respUserInfo.getUser());

                //User数据持久化
                if (respUserInfo.getUser().getPhone() != null) {
                    SharedPreferences sharedPreferences = ApplicationContext.getContext().getSharedPreferences("USERINFO",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // The editor is handed to UserManager, which decides what to write; this
                    // method itself calls neither commit nor apply.
                    UserManager.getInstance().saveBySharedPrefence(editor);
                }

                PreferencesUtils.putInt("user_id", respUserInfo.getUser().getUserId());
                PreferencesUtils.putString("user_token", respUserInfo.getUser().getToken());
                PreferencesUtils.putString("user_phone", respUserInfo.getUser().getPhone());
                // isExit is reset to false on every successful login through this method.
                PreferencesUtils.putBoolean("isExit", false);
                // Status 0 posts 20014; any other status posts 40016, the same value as
                // EVENT_PHONE_LOCK_OPEN.
                if (respUserInfo.getStatus() == 0) {
                    EventBus.getDefault().post("20014");
                } else {
                    EventBus.getDefault().post("40016");
                }

            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure the user is set to a guest before the toast and the 20025 event.
                UserManager.getInstance().setUserToGuest();//失败时是游客身份
                ToastUtils.showFailed(errorMessage);
                EventBus.getDefault().post("20025");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EventBus.getDefault().post("20025");
            }

        });
    }


    /**
     * Sends the same request and performs the same call-record, DAO, UserManager and preference
     * steps as handleLogin. It skips the USERINFO save and reports through
     * EVENT_MOBLIE_SIGN_SUCCESS1 or EVENT_MOBILE_SIGN_FAILED1 instead.
     */
    public static void handleLogin1(String companyNumStr, String phone, String pwd, String ssid, String bssid) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("countryCode", "1313");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("phoneModel", Build.MODEL);
        param.put("snNum", DeviceUtils.getUUID());
        param.put("sysType", 0);
        param.put("ssId", ssid);
        param.put("bssId", bssid);

        MobileSignService service = RetrofitManager.getInstance().createService(MobileSignService.class);
        TransformerHelper.switchSchedulers(service.phoneLoginUp(param)).subscribe(new BaseObserver<RespUserInfo>(true) {
            @Override
            public void onSuccess(RespUserInfo respUserInfo) {
                // 只保留最近登录的一个用户的通话记录
                if (!TextUtils.equals(PreferencesUtils.getString("user_phone", ""), phone)) {
                    CallRecordArouterService callrecord = ARouter.getInstance().navigation(CallRecordArouterService.class);
                    if (callrecord != null) {
                        callrecord.detelAllCallRecord();
                    }
                }

                // 用户数据直接覆盖处理
                UserDao userDao = new UserDao();
                userDao.replace(respUserInfo.getUser());

                UserManager.getInstance().setUserInfo(respUserInfo.getUser());

                PreferencesUtils.putInt("user_id", respUserInfo.getUser().getUserId());
                PreferencesUtils.putString("user_token", respUserInfo.getUser().getToken());
                PreferencesUtils.putString("user_phone", respUserInfo.getUser().getPhone());
                PreferencesUtils.putBoolean("isExit", false);
                // This event is posted whatever the response status is; handleLogin branches on
                // getStatus() instead.
                EventBus.getDefault().post(EVENT_MOBLIE_SIGN_SUCCESS1);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                UserManager.getInstance().setUserToGuest();//失败时是游客身份
                ToastUtils.showFailed(errorMessage);
                EventBus.getDefault().post(EVENT_MOBILE_SIGN_FAILED1);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A stream error posts the same failure event as a server failure, but this path
                // shows no toast and does not switch the user to guest.
                EventBus.getDefault().post(EVENT_MOBILE_SIGN_FAILED1);
            }

        });
    }

    /**
     * 单点登录检查，上次登录为本设备时初始化IM
     */
    public static void checkSingleRelog1(Service service, String phone, String pwd) {
        // Sends the same request as checkSingleRelog, but the result starts the IM connection
        // directly instead of posting events. A different device, a non-Success message, a parse
        // error or a failure does nothing.
        Map<String, Object> param = new HashMap<>(6);
        param.put("countryCode", "1313");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("phoneModel", Build.MODEL);
        param.put("snNum", DeviceUtils.getUUID());
        param.put("sysType", 0);

        MobileSignService serviceTransformer = RetrofitManager.getInstance().createService(MobileSignService.class);
        TransformerHelper.switchSchedulers(serviceTransformer.checkSingleRelog(param)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    Log.e("checkSingleRelog1",json);
                    JSONObject jsonObject = new JSONObject(json);
                    String messageString = jsonObject.getString("message");
                    if (messageString.equals("Success")){
                        JSONObject historyObject = jsonObject.getJSONObject("data").getJSONObject("history");
                        String uuidJson = historyObject.getString("snNum");
                        if (uuidJson ==null || uuidJson.equals("null")){
                            // For the no-history and same-device cases, IM starts without a new
                            // login. Its user id and token come from UserManager, so a user must
                            // already be loaded there.
                            initIMwithoutLogin(service);
                        }else if (uuidJson.contains(DeviceUtils.getUUID())){
                            initIMwithoutLogin(service);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();

            }

            // Server failures are ignored here, unlike in checkSingleRelog, which toasts and posts
            // 20025.
            @Override
            public void onFailure(int code, String errorMessage) {

            }
        });
    }

    /**
     * Guarded by isInitialed, so repeated checks do not initialise the SDK again; when it is
     * already initialised, nothing at all is changed.
     */
    private static void initIMwithoutLogin(Service service) {
        if (!ClientCoreSDK.getInstance().isInitialed()) {
            AIMManager.getInstance().initSDK(service.getApplication(), 0);
            // The IM identity comes from the cached UserManager user (imConnect and token), not
            // from the check response.
            ClientCoreSDK.getInstance().setCurrentLoginUserId(UserManager.getUser().getImConnect());
            ClientCoreSDK.getInstance().setCurrentLoginToken(UserManager.getUser().getToken());
            ClientCoreSDK.getInstance().setCurrentLoginExtra(null);
            // An existing local uid is kept; it is filled from imConnect only when it is empty.
            if (TextUtils.isEmpty(AIMManager.getInstance().getLocalUserInfo().getUser_uid())) {
                AIMManager.getInstance().getLocalUserInfo().setUser_uid(UserManager.getUser().getImConnect());
            }
            // autoReLogin is a static on ClientCoreSDK, so clearing it affects every later use of
            // the SDK in this process, not just this call.
            ClientCoreSDK.autoReLogin = false;
            AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).start(true);
        }
    }

    /**
     * Unlike the other logins, this one uses a plain DisposableObserver with no onFailure split,
     * so every error reaches onError. It returns the observer, so the caller can dispose it to
     * stop further callbacks.
     */
    public static DisposableObserver handleLogin2(String companyNumStr, String phone, String pwd, String ssid, String bssid) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("countryCode", "1313");
        param.put("phone", phone);
        param.put("password", pwd);
        param.put("phoneModel", Build.MODEL);
        param.put("snNum", DeviceUtils.getUUID());
        param.put("sysType", 0);
        param.put("ssId", ssid);
        param.put("bssId", bssid);

        MobileSignService service = RetrofitManager.getInstance().createService(MobileSignService.class);
        DisposableObserver<RespUserInfo> observer = new DisposableObserver<RespUserInfo>() {

            @Override
            public void onNext(RespUserInfo respUserInfo) {
                // 只保留最近登录的一个用户的通话记录
                if (!TextUtils.equals(PreferencesUtils.getString("user_phone", ""), phone)) {
                    CallRecordArouterService callrecord = ARouter.getInstance().navigation(CallRecordArouterService.class);
                    if (callrecord != null) {
                        callrecord.detelAllCallRecord();
                    }
                }

                // 用户数据直接覆盖处理
                UserDao userDao = new UserDao();
                userDao.replace(respUserInfo.getUser());
                // Unlike handleLogin, no USERINFO preferences are written here, and the response
                // status is not checked.
                UserManager.getInstance().setUserInfo(respUserInfo.getUser());
                PreferencesUtils.putInt("user_id", respUserInfo.getUser().getUserId());
                PreferencesUtils.putString("user_token", respUserInfo.getUser().getToken());
                PreferencesUtils.putString("user_phone", respUserInfo.getUser().getPhone());
                PreferencesUtils.putBoolean("isExit", false);
                EventBus.getDefault().post(EVENT_MOBLIE_SIGN_SUCCESS1);
            }

            @Override
            public void onError(Throwable e) {
                UserManager.getInstance().setUserToGuest();//失败时是游客身份
                // Falls back to toString when the throwable has no message, so the toast always
                // has some text.
                ToastUtils.showFailed(e.getMessage() != null ? e.getMessage() : e.toString());
                EventBus.getDefault().post("20025");
            }

            @Override
            public void onComplete() {

            }
        };
        // Subscription starts before the return, so the request is already in flight when the
        // caller receives the observer.
        TransformerHelper.switchSchedulers(service.phoneLoginUp(param)).subscribe(observer);
        return observer;
    }

    /**
     * 获取用户数据
     *
     * @param userId 用户id
     */
    public static void getUserEntityById(String userId) {

        // The server is asked for one user's record only to read its admin flag; nothing is stored
        // locally.
        Map<String, Object> param = new HashMap<>(1);
        param.put("userId", userId);
        MobileSignService service = RetrofitManager.getInstance().createService(MobileSignService.class);
        TransformerHelper.switchSchedulers(service.getUserEntity(param)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    Log.e("getUserEntityById",json);
                    JSONObject jsonObject = new JSONObject(json);
                    String messageString = jsonObject.getString("message");
                    if (messageString.equals("Success")) {
                        JSONObject userObject = jsonObject.getJSONObject("data").getJSONObject("user");
                        // getInt throws JSONException if admin is missing or not numeric, and the
                        // catch below only prints it, so no event is posted.
                        int admin = userObject.getInt("admin");
                        if (admin == 1) {
                            EventBus.getDefault().post(EVENT_BECOME_ADMINISTRATOR);
                        } else if (admin == 0) {
                            EventBus.getDefault().post(EVENT_CANCEL_ADMINISTRATOR);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();

            }

            // Server failures, like errors, post nothing, so listeners hear from this request only
            // when admin is 0 or 1.
            @Override
            public void onFailure(int code, String errorMessage) {

            }
        });
    }
}
