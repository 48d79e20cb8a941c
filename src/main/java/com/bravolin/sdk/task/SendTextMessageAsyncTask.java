/*
 * Sends a plain-text chat to one friend off the UI thread, wrapping it as a type 0 MsgBody4Friend
 * with a new fingerprint, and reports the result as a text success or failure event.
 */
package com.bravolin.sdk.task;

import android.os.AsyncTask;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.utils.MessageHelper;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public class SendTextMessageAsyncTask extends AsyncTask<Object, Integer, Integer> {

    private final String mFriendUid;
    private final String mTextMessage;

    public SendTextMessageAsyncTask(String friendUid, String message) {
        mFriendUid = friendUid;
        mTextMessage = message;
    }

    @Override
    protected Integer doInBackground(Object... objects) {
        if(mTextMessage!=null && mTextMessage.length() > 0){
            MsgBody4Friend msg = MsgBody4Friend.constructFriendChatMsgBody(
                    AIMManager.getInstance().getLocalUserInfo().getUser_uid(), mFriendUid, mTextMessage, 0);
            final String fingerPrint = Protocal.genFingerPrint();
            return MessageHelper.sendChatMessage(AIMManager.getInstance().getApplication(),
                    mFriendUid, msg, fingerPrint);
        }
        // Null or empty text skips the send and returns null, which onPostExecute reports as a
        // failure; MessageHelper.sendMessageAsync, by contrast, ignores empty text without any
        // event.
        return null;
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code != null && code == 0) {
            AIMEventHelper.sendAIMTextSuccess();
        }else{
            AIMEventHelper.sendAIMTextFailEvent();
        }
    }
}
