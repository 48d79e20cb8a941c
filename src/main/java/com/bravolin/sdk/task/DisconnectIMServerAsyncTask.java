/*
 * Sends the logout packet on a background thread. On the UI thread it then either releases the
 * MobileIMSDK resources and reports success when the code is 0, or reports failure otherwise.
 */
package com.bravolin.sdk.task;

import android.os.AsyncTask;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.event.AIMEventHelper;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

public class DisconnectIMServerAsyncTask extends AsyncTask<Object, Integer, Integer> {

    @Override
    protected Integer doInBackground(Object... objects) {
        return LocalUDPDataSender.getInstance(AIMManager.getInstance().getApplication())
                .sendLoginout();
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code == 0) {
            //本地退出登录
            AIMManager.getInstance().releaseMobileIMSDK();
            AIMEventHelper.sendLogoutSuccess();
        } else {
            AIMEventHelper.sendLogoutFailEvent();
        }
    }
}
