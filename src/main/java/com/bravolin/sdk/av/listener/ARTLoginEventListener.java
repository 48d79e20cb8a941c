/*
 * Bridges AV-server login callbacks into the app's event flow. On success it stores the user id in
 * AccountManager.myAccount, logs it, and then posts a connect-success event. On failure it posts a
 * connect-failure event.
 */
package com.bravolin.sdk.av.listener;

import android.util.Log;

import com.bravolin.sdk.event.AIMEventHelper;

import net.renvovan.rainbowav.sdk.AccountManager;
import net.renvovan.rainbowav.sdk.iface.ILoginEventListener;

public class ARTLoginEventListener implements ILoginEventListener
{
    @Override
    public void onLoginSucc(long userId, byte[] extra)
    {
        AccountManager.myAccount = userId;
        Log.i("avtag","onLoginSucc() "+userId);
        AIMEventHelper.sendConnectAVSuccess();
    }

    @Override
    public void onLoginFail(long userId, byte[] extra)
    {
        AIMEventHelper.sendConnectAVFail();

    }
}
