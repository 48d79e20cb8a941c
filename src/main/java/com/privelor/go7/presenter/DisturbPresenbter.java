/*
 * Sets and reads a user's do-not-disturb control through MobileService. Both calls parse the raw
 * response body as JSON and act only when its "message" contains "Success". setDisturb writes the
 * new value through an editor supplied by the caller, while getDisturbStatus writes the server's
 * value into the "USERINFO" preferences and posts "UPDATE_DISTURB_STATUS". Both store the value as
 * the int key "disturb".
 */
package com.privelor.go7.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;

import com.privelor.go7.service.MobileService;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DisturbPresenbter {

    private MobileService mobileService;
    /**
     * Shared instance, created lazily on the first getInstances call. The public constructor still
     * allows separate instances, each with its own service.
     */
    private static DisturbPresenbter disturbPresenbter;

    public static DisturbPresenbter getInstances() {

        if (disturbPresenbter == null) {
            disturbPresenbter = new DisturbPresenbter();
        }

        return disturbPresenbter;
    }

    public DisturbPresenbter() {

        mobileService = RetrofitManager.getInstance().createService(MobileService.class);

    }

    /**
     * 设置勿扰模式
     */
    public void setDisturb(SharedPreferences.Editor editor, int index, String... params) {

        // params must hold at least two entries: params[0] is the user id and params[1] is the
        // control string.
        Map<String, Object> disturbMap = new HashMap<>(3);
        disturbMap.put("userId", params[0]);
        disturbMap.put("ringTone", "123456");
        disturbMap.put("control", params[1]);//0表示非勿扰模式；1表示勿扰模式
        TransformerHelper.switchSchedulers(mobileService.setDontDissturb(disturbMap))
                .subscribe(new BaseObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseEntity) {
                        try {

                            String setDisturbResult = responseEntity.string();
                            Log.e("setDisturbStatus", "setDisturbResult:" + setDisturbResult);
                            JSONObject jsonObject = new JSONObject(setDisturbResult);
                            String message = jsonObject.getString("message");
                            // Preferences change only on a success message. A control other than
                            // "0" or "1" leaves them as they were, and a read or parse error is
                            // only printed.
                            if (message.contains("Success")) {
                                if (params[1].equals("1")) {
                                    editor.putInt("disturb", 1);
                                    // commit writes synchronously, so the new value is stored
                                    // before any toast appears.
                                    editor.commit();
                                    // An index of 0 shows a confirmation toast; any other index
                                    // updates the value silently.
                                    if (index == 0)
                                        ToastUtils.show("Do not disturb mode enabled.", ToastUtils.getBuilder().setGravity(Gravity.CENTER).setDuration(3500));
                                } else if (params[1].equals("0")) {
                                    editor.putInt("disturb", 0);
                                    editor.commit();
                                    if (index == 0)
                                        ToastUtils.show("Do not disturb mode is off.", ToastUtils.getBuilder().setGravity(Gravity.CENTER).setDuration(3500));
                                }

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        ToastUtils.showFailed(msg);
                    }
                });
    }

    public void getDisturbStatus(String... params) {

        Map<String, Object> disturbMap = new HashMap<>(1);
        // Only params[0], the user id, is used here.
        disturbMap.put("userId", params[0]);
        TransformerHelper.switchSchedulers(mobileService.selectDisturb(disturbMap)).subscribe(new BaseObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {

                try {
                    String getDisturbResult = responseBody.string();
                    Log.e("getDisturbStatus", "getDisturbResult:" + getDisturbResult);

                    JSONObject getDisturbJsonObject = new JSONObject(getDisturbResult);
                    String message = getDisturbJsonObject.getString("message");
                    if (message.contains("Success")) {
                        JSONObject dataObject = getDisturbJsonObject.getJSONObject("data");
                        // data.control must be an integer string such as "1", since it goes
                        // through Integer.parseInt.
                        String disturb = dataObject.getString("control");
                        SharedPreferences preferences = ApplicationContext.getContext().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("disturb", Integer.parseInt(disturb));
                        // The value is committed before the event is posted, so subscribers that
                        // re-read "disturb" see the server's value.
                        editor.commit();
                        EventBus.getDefault().post("UPDATE_DISTURB_STATUS");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                ToastUtils.showFailed(msg);
            }
        });

    }
}
