/*
 * Routes data arriving through the MobileIMSDK ChatTransDataEvent callback by its type. Types 1
 * and 2 are parsed by MessageHelper into user online and offline events. Type 3 is parsed as a
 * MsgBodyRoot; when getTy() is 10008, its getF(), getT() and getM() values are handed to
 * AimCustomProtocolHander.
 */
package com.bravolin.sdk.listener;

import android.util.Log;

import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.utils.MessageHelper;
import com.bravolin.sdk.task.AimCustomProtocolHander;
import com.x52im.rainbowchat.im.dto.MsgBodyRoot;

import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;

/**
 * SDK 传递过来的Message实现
 */

public class AIMChatTransDataEventListener implements ChatTransDataEvent {
    @Override
    public void onTransBuffer(String fingerPrint, String userId, String dataContent, int type) {
        Log.i("kai", "onTransBuffer() userid=" + userId + " dataContent= " + dataContent + " typeu=" + type);
        // Types other than 1, 2 and 3 are only logged.
        if (type == 1){//系统上线通知
            AIMEventHelper.sendUserOnLineEvent(MessageHelper.pareseRecieveOnlineNotivication(dataContent));
        }else if (type == 2){//系统下线通知
            AIMEventHelper.sendUserOffLineEvent(MessageHelper.pareseRecieveOfflineNotivication(dataContent));
        }else if(type ==3){//用户的正常消息
            MsgBodyRoot msgBody = MsgBodyRoot.parseFromSender(dataContent);
            // Type 3 messages with any other body type produce no event.
            if (msgBody.getTy() == 10008){
                AimCustomProtocolHander.handlerCustomProtocol(msgBody.getF(), msgBody.getT(), msgBody.getM());
            }
        }
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMsg) {
        // Errors are only logged; nothing is posted on EventBus, so subscribers never learn of
        // them.
        Log.i("kai", "onErrorResponse() "+ errorCode + " "+ errorMsg);
    }
}
