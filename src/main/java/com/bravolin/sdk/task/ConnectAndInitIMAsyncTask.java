/*
 * First step of connecting. On a background thread it initializes the MobileIMSDK layer and logs
 * in to the AV server. Then, on the UI thread, it fills in a missing local uid and starts
 * ConnectIMAsyncTask with the same login id and token.
 */
package com.bravolin.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;

public class ConnectAndInitIMAsyncTask extends AsyncTask<String, Integer, Integer> {

    private final Context mContex;
    private final String mLoginId;
    private final String mToken;

    public ConnectAndInitIMAsyncTask(Context context, String loginId, String token) {
        mContex = context;
        mLoginId = loginId;
        mToken = token;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        // Returns 0 and skips everything, including the connect step, when AIMManager has no
        // application yet.
        if (AIMManager.getInstance().getApplication() != null) {
            AIMManager.getInstance().initMobileIMSDK();
            ARTAudioManager.getInstance().loginAVServer(mLoginId);
            //保证初始化数据异步完成之后再连接server
            try {
                // Fixed pause before reporting readiness; an interrupt only prints the stack trace
                // and the task still returns 1.
                Thread.sleep(368);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (integer == 1) {
            // The login id is copied into the local user only when a local user exists and its uid
            // is null or empty, so an existing uid is kept.
            if (AIMManager.getInstance().getLocalUserInfo() != null
                    && TextUtils.isEmpty(AIMManager.getInstance().getLocalUserInfo().getUser_uid())) {
                AIMManager.getInstance().getLocalUserInfo().setUser_uid(mLoginId);
            }
            new ConnectIMAsyncTask(mContex, mLoginId, mToken).execute();
        }
    }
}
