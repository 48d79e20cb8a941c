/*
 * Implements the MobileIMSDK MessageQoSEvent callbacks by counting and logging: one counter for
 * lost-message reports and one for delivery receipts.
 */
package com.bravolin.sdk.listener;

import android.util.Log;

import java.util.ArrayList;

import net.openmob.mobileimsdk.android.event.MessageQoSEvent;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 实现信息反馈实现
 */

public class AIMMessageQoSEventImpl   implements MessageQoSEvent
{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Both counters only grow and are never reset.
     */
    private int receMsgNum = 0;
    private int unRecMsgNum = 0;

    @Override
    public void messagesLost(ArrayList<Protocal> lostMessages)
    {
        // This counts callbacks, not messages: a single call reporting 3 lost packets adds 1, and
        // the list size is only logged.
        unRecMsgNum ++ ;
        Log.i(TAG, "收到系统的未实时送达事件通知，当前共有"+lostMessages.size()
                + "个包QoS保证机制结束，判定为【无法实时送达】！____"+unRecMsgNum);
    }

    @Override
    public void messagesBeReceived(String theFingerPrint)
    {
        // A null fingerprint is neither counted nor logged.
        if(theFingerPrint != null)
        {
            receMsgNum ++ ;
            Log.i(TAG, "收到对方已收到消息事件的通知，消息指纹码="+theFingerPrint+"_____"+receMsgNum);
        }
    }
}
