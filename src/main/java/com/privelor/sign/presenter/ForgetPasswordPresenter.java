/*
 * Sends forgot-password and reset-password requests for a screen that supplies phone, password and
 * code through IForgetPasswordView. Both requests fill one shared params map and send the password
 * as an MD5Utils hash. Results arrive in LoadingObserver callbacks, which show a resetting text
 * while the request runs. A successful forget request either finishes a guest's screen or logs a
 * signed-in user out and posts an event; a successful reset sets isRestSuccess and opens
 * SignActivity.
 */
package com.privelor.sign.presenter;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.sign.R;
import com.privelor.sign.activity.SignActivity;
import com.privelor.sign.i.IForgetPasswordView;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.MD5Utils;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.interfere.SignArouterService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordPresenter {
    private BaseActivity activity;
    /**
     * Sent as countryCode by requestForget until setCountryCode replaces it.
     */
    private String countryCode = "86";
    /**
     * Created once on first use and kept across calls, so keys from one request are still present
     * in the next; e.g. a reset after a forget request also sends countryCode, password and
     * registerCode.
     */
    private Map<String, Object> params;
    private IForgetPasswordView iView;
    private MobileSignService service;
    /**
     * Set true only by a successful resetPassword, just before this activity is finished; nothing
     * here sets it back to false.
     */
    private boolean isRestSuccess;

    public ForgetPasswordPresenter(BaseActivity activity, IForgetPasswordView iForgetPasswordView) {
        this.activity = activity;
        this.iView = iForgetPasswordView;
        service = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    public void setIsRestSuccess(boolean isRestSuccess) {
        this.isRestSuccess = isRestSuccess;
    }

    public boolean getIsRestSuccess() {
        return isRestSuccess;
    }

    public void requestForget() {
        if (params == null) {
            params = new HashMap<>(5);
        }
        params.put("countryCode", getCountryCode());
        params.put("phone", iView.getPhone());
        // Only the MD5Utils hash of the entered password is put in the map.
        params.put("password", MD5Utils.md5Encode(iView.getPassword()));
        params.put("registerCode", iView.getPhoneCode());
        params.put("appTypeId", "1");
        TransformerHelper.switchSchedulers(service.forgetPwd(params)).subscribe(new LoadingObserver<ResponseEntity>(activity,
                ApplicationContext.getString(R.string.reseting), true) {

            @Override
            public void onSuccess(ResponseEntity responseEntity) {
                // Guest status comes from UserManager; for a guest, success only closes this
                // screen.
                if (UserManager.getInstance().isGuest()){
                    ForgetPasswordPresenter.this.activity.finish();
                }
                else {
                    // A signed-in user is logged out through the SignArouterService that ARouter
                    // looks up, using the current userId, and then the "20020" string event is
                    // posted.
                    ARouter.getInstance().navigation(SignArouterService.class).logOut(ForgetPasswordPresenter.this.activity, UserManager.getUser().getUserId());
                    EventBus.getDefault().post("20020");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // super.onFailure runs before the toast, so the base observer's own failure
                // handling comes first.
                super.onFailure(code, message);
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });

    }

    public void resetPassword(String phone, String pwd) {
        if (params == null) {
            params = new HashMap<>(2);
        }
        params.put("phone", phone);
        // Stored under "newPwd", not "password", so after a requestForget call both keys can be in
        // the map.
        params.put("newPwd", MD5Utils.md5Encode(pwd));
        TransformerHelper.switchSchedulers(service.resetPassword(params)).subscribe(new LoadingObserver<ResponseBody>(activity,
                ApplicationContext.getString(R.string.reseting), true) {

            @Override
            public void onSuccess(ResponseBody t) {
                try {
                    String resetJson = t.string();
                    JSONObject jsonObject = new JSONObject(resetJson);
                    String message = jsonObject.getString("message");
                    // Success is a substring test on "message"; any other message gets no toast or
                    // action, and the reply is only logged.
                    if (message.contains("Success")) {
                        ForgetPasswordPresenter.this.setIsRestSuccess(true);
                        ForgetPasswordPresenter.this.activity.startActivity(new Intent(ForgetPasswordPresenter.this.activity, SignActivity.class));
                        ForgetPasswordPresenter.this.activity.finish();
                    }
                    Log.e("resetPassword", resetJson);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Read or parse errors show a retry toast.
                    ToastUtils.show("Request failed, please try again", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("Request failed, please try again", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }

        });
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
