/*
 * Turns MobileIMSDK ChatBaseEvent callbacks into AIMEventHelper posts, so app code can subscribe
 * on EventBus.
 */
package com.bravolin.sdk.listener;

import android.util.Log;

import com.bravolin.sdk.event.AIMEventHelper;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

/**
 * IM SDK交互的实现事件监听
 */

public class AIMBaseEventListener implements ChatBaseEvent {
    @Override
    public void onLoginMessage(int errorCode) {
        // Only 0 counts as success; any other code posts a generic failure, and the specific code
        // is dropped.
        if (errorCode == 0) {
            AIMEventHelper.sendConnectIMSuccess();
        } else {
            AIMEventHelper.sendConnectIMFail();
        }
    }

    @Override
    public void onLinkCloseMessage(int errorCode) {
        Log.i("kai","onLinkCloseMessage() "+ errorCode);
        AIMEventHelper.sendIMLinkClose();
    }
}
