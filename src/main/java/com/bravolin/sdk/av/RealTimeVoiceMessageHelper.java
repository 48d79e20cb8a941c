/*
 * Sends real-time voice or video call signalling through SendDataHelper.sendMessageImpl, tagging
 * each kind with its own fixed type code: 31 request, 32 abort, 33 accept, 34 reject, 35 end. Each
 * send method returns whatever int sendMessageImpl returns. The matching parse methods do no
 * decoding and hand the received text back unchanged.
 */
package com.bravolin.sdk.av;

import android.content.Context;

import com.bravolin.sdk.rainbowchat.network.SendDataHelper;

public class RealTimeVoiceMessageHelper
{

    public static int sendVideoAndVoice$EndChatting_from$a(Context context, String fromUid, String message)
    {
        // Type code 35 marks the end-of-call message, and the boolean flag is passed through as
        // true for every send in this class.
        return SendDataHelper.sendMessageImpl(context, fromUid, message, true, 35);
    }

    public static String pareseRealTimeVoice$EndChatting_from$a(String message)
    {
        // Returns its argument as is, so callers get the raw message text.
        return message;
    }

    public static int sendRealTimeVoiceRequest$Requestting_from$a(Context context, String fromUid, String message, boolean isLive,
                                               int chatmode)
    {
        // Only the recipient id, the text and type 31 reach sendMessageImpl. isLive and chatmode
        // do not affect what is sent.
        return SendDataHelper.sendMessageImpl(context, fromUid, message, true, 31);
    }

    public static String pareseRealTimeVoiceRequest$Requestting_from$a(String message)
    {
        return message;
    }

    public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String fromUid, String message)
    {
        return SendDataHelper.sendMessageImpl(context, fromUid, message, true, 32);
    }

    public static String pareseRealTimeVoiceRequest$Abort_from$a(String message)
    {
        return message;
    }

    public static int sendVideoAndVoiceRequest$Accept_to$a(Context context, String fromUid, String message, boolean isLive,
                                                     int chatmode)
    {
        // Same call as the request send except for type code 33. The accept message is told apart
        // only by this number.
        return SendDataHelper.sendMessageImpl(context, fromUid, message, true, 33);
    }

    public static String pareseRealTimeVoiceRequest$Accept_to$a(String message)
    {
        return message;
    }

    public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String fromUid, String message, boolean isLive,
                                                     int chatmode)
    {
        return SendDataHelper.sendMessageImpl(context, fromUid, message, true, 34);
    }

    public static String pareseRealTimeVoiceRequest$Reject_to$a(String message)
    {
        return message;
    }

}
