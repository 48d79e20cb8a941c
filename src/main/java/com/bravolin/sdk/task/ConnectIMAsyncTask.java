/*
 * Sends the login packet via MobileIMSDK's SendLoginDataAsync and forwards its result code,
 * whatever it is, to AIMEventHelper as a UDP send event.
 */
package com.bravolin.sdk.task;

import android.content.Context;
import android.util.Log;

import com.bravolin.sdk.event.AIMEventHelper;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

public class ConnectIMAsyncTask extends LocalUDPDataSender.SendLoginDataAsync {

    private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + LoginHttpAsyncTask.class.getSimpleName();


    public ConnectIMAsyncTask(Context context, String loginName, String token) {
        super(context, loginName, token);
    }

    @Override
    protected void fireAfterSendLogin(int code) {
        Log.i(TAG, "fireAfterSendLogin() " + code);
        // Zero and non-zero codes alike are reported through the same event.
        AIMEventHelper.sendSendUDPErrorEvent(code);
    }
}
