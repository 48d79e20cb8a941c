/*
 * Logs in over HTTP. doInBackground builds a LoginInfo2 from the name and password passed to
 * execute and submits it. onPostExecute reads the JSON reply, stores the parsed local user in
 * AIMManager, and sends the login success or failure event.
 */
package com.bravolin.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.network.HttpRestHelper;
import com.bravolin.sdk.rainbowchat.utils.IMPhoneInfo;
import com.eva.framework.dto.DataFromServer;
import com.eva.framework.dto.LoginInfo2;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

public class LoginHttpAsyncTask extends AsyncTask<String, Integer, DataFromServer> {

    private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + LoginHttpAsyncTask.class.getSimpleName();

    @Override
    protected DataFromServer doInBackground(String... strings) {
        // execute must be given the login name first and the password second; fewer than two
        // arguments yields null, which onPostExecute reports as a failure.
        if (strings != null && strings.length >= 2) {
            return HttpRestHelper.submitLoginToServer(constructLoginInfo(strings[0], strings[1]));
        }

        return null;
    }

    @Override
    protected void onPostExecute(DataFromServer dataFromServer) {
        Object o = dataFromServer != null ? dataFromServer.getReturnValue() : null;
        if (dataFromServer != null && dataFromServer.isSuccess()) {
            if (o instanceof String) {
                // The return value is a JSON object string whose "authed_info" member carries the
                // user record, while "update_info" is only logged.
                JSONObject jsonObject = JSONObject.parseObject((String) o);
                String updateInfo = jsonObject.getString("update_info");
                Log.i(TAG, String.valueOf(updateInfo));

                String authedInfoStr = jsonObject.getString("authed_info");
                if (authedInfoStr == null) {//登录失败
                    AIMEventHelper.sendLoginFailEvent();
                    return;
                }
                Log.i(TAG, authedInfoStr);
                // The local user is replaced before the success event fires, so listeners of that
                // event can read it from AIMManager.
                RosterElementEntity localUserInfo = HttpRestHelper.parseLoginFromServer((String) authedInfoStr);
                AIMManager.getInstance().setLocalUserInfo(localUserInfo);
                AIMEventHelper.sendLoginSuccess();
            }
        } else {
            AIMEventHelper.sendLoginFailEvent();
        }
    }

    private LoginInfo2 constructLoginInfo(String loginName, String loginPsw) {
        IMPhoneInfo phoneInfo = new IMPhoneInfo(AIMManager.getInstance().getApplication());
        // Device details are serialized with fastjson in pretty format and sent alongside the
        // credentials; the client version is the app version code as text.
        String deviceInfo = JSON.toJSONString(phoneInfo, true);
        String loginNameStr = String.valueOf(loginName);

        LoginInfo2 info = new LoginInfo2();
        info.setLoginName(loginNameStr);
        info.setLoginPsw(String.valueOf(loginPsw));
        info.setClientVersion(phoneInfo.getAppVersionCode() + "");
        info.setDeviceInfo(deviceInfo);
        info.setOsType("0");

        return info;
    }
}
