/*
 * Drives login and the security-question flows for the sign screens. requestLogin shows a loading
 * dialog and passes the country code, phone, hashed password, SSID and BSSID to
 * UserInit.handleLogin. getSecuityQuestions posts the returned security data on EventBus instead
 * of calling back the view. updateSecuityQuestions finishes the passed activity when the server
 * message contains "Success". The two-argument constructor also loads the stored user from UserDao
 * by the id saved in preferences; the no-argument one sets only the service, so only the two
 * security methods can run on it.
 */
package com.privelor.sign.presenter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.privelor.sign.R;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.SecurityModel;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.i.ISignView;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.DeviceUtils;
import com.privelor.sign.util.MD5Utils;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignPresenter {
    public static final String ASS_INPUT_ACCOUNT_WRONG = "ASS_INPUT_ACCOUNT_WRONG";
    private ISignView iView;
    private Activity activity;
    /**
     * Read by requestLogin, so setCountryCode must run before it.
     */
    private String countryCode;
    private MobileSignService service;
    private UserInfo userInfo;
    private UserDao userDao;

    public SignPresenter(Activity activity, ISignView iView) {
        this.activity = activity;
        this.iView = iView;
        userDao = new UserDao();
        setUserInfo();
        this.service = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    public SignPresenter() {
        this.service = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    public void requestLogin() {
        // The dialog is shown here but never dismissed within this class.
        DialogManager.get(activity, MiniLoadingDialog.class).setInfo(ApplicationContext.getString(R.string.sign_logging_in)).showOnly();
        // The login itself runs in UserInit.handleLogin, and no result comes back to this
        // presenter.
        UserInit.handleLogin(getCountryCode(), iView.getPhone(), MD5Utils.md5Encode(iView.getPassword()),DeviceUtils.getSSID(activity),DeviceUtils.getWifiBSSID(activity));
    }

    public void getSecuityQuestions(BaseActivity act, String phone) {
        Map<String, Object> registerPhone = new HashMap<>(1);
        registerPhone.put("phone", phone);
        TransformerHelper.switchSchedulers(service.getSecuityQuestion(registerPhone))
                .subscribe(new BaseObserver<SecurityModel>(true) {
                    @Override
                    public void onSuccess(SecurityModel data) {
                        // The security data reaches subscribers by its type on the default
                        // EventBus, so a screen must be registered for that type to receive it.
                        EventBus.getDefault().post(data.getSecurity());
                        Log.e("getSecuityQuestions", "userQuestion:" + data.getSecurity().getUserId());
                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        ToastUtils.show(failureMessage, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                });

    }

    /**
     * Values in order: user id, problem, answer; fewer than three throws before any request is
     * sent.
     */
    public void updateSecuityQuestions(BaseActivity act, String... value) {

        Map<String, Object> map = new HashMap<>(16);
        map.put("userId", value[0]);
        map.put("problem", value[1]);
        map.put("answer", value[2]);


        TransformerHelper.switchSchedulers(service.updateSecuityQuestion(map))
                .subscribe(new LoadingObserver<ResponseBody>(act, "Please wait...", true) {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        String responseRelust;
                        try {
                            // A response body can be read only once, so the text is kept for both
                            // the check and the log.
                            responseRelust = responseBody.string();
                            // The screen closes only when the JSON has a message containing
                            // "Success". A missing message field throws JSONException and shows
                            // the failure toast, while any other message leaves the screen open
                            // with no toast.
                            if (new JSONObject(responseRelust).getString("message").contains("Success"))
                                act.finish();
                            Log.e("updateSecuityQuestions", responseRelust);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.show("Request failed, please try again", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("Request failed, please try again", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        }

                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        ToastUtils.show(failureMessage, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                });
    }


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private void setUserInfo() {
        // With no saved id, the default 0 makes the lookup use "0".
        userInfo = userDao.quertByID(String.valueOf(PreferencesUtils.getInt("user_id",0)));
    }

    public UserInfo getUser(){
        return userInfo;
    }
}
