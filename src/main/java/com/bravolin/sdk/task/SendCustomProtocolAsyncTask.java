/*
 * Sends one AIMCustomProtocol to its remote uid as a friend chat message. The protocol is
 * serialized to JSON, wrapped in a MsgBody4Friend with type code 10008 and a fresh fingerprint,
 * and sent through MessageHelper.sendChatMessage. The result code becomes a success or failure
 * event.
 */
package com.bravolin.sdk.task;

import android.os.AsyncTask;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.utils.MessageHelper;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public class SendCustomProtocolAsyncTask extends AsyncTask<Object, Integer, Integer> {

    private final AIMCustomProtocol mProtocol;

    public SendCustomProtocolAsyncTask(AIMCustomProtocol protocol) {
        mProtocol = protocol;
    }

    @Override
    protected Integer doInBackground(Object... objects) {
        if (mProtocol != null) {
            // 10008: 自定义协议消息类型
            MsgBody4Friend msg = MsgBody4Friend.constructFriendChatMsgBody(
                    AIMManager.getInstance().getLocalUserInfo().getUser_uid(), mProtocol
                            .getRemoteUid(), AIMCustomProtocol.toJson(mProtocol), 10008);
            String fingerPrint = Protocal.genFingerPrint();
            return MessageHelper.sendChatMessage(AIMManager.getInstance().getApplication(),
                    mProtocol.getRemoteUid(), msg, fingerPrint);
        }
        // A null protocol yields null, which onPostExecute treats like a non-zero code and reports
        // as a failure.
        return null;
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code != null && code == 0) {
            AIMEventHelper.sendAIMProtocolSuccess();
        }else{
            AIMEventHelper.sendAIMProtocolFailEvent();
        }
    }
}
