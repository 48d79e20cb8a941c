/*
 * Hands an already serialized string and a target uid to the shared LocalUDPDataSender and returns
 * that sender's result code.
 */
package com.bravolin.sdk.rainbowchat.network;

import android.content.Context;
import android.util.Log;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.server.protocal.Protocal;

public class SendDataHelper
{

	private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + SendDataHelper.class.getSimpleName();

	public static int sendMessageImpl(Context context, String to_user_uid,
			String messageContent, boolean QoS, int typeu)
	{
		// A fingerprint is generated only when QoS is requested; otherwise null is passed on.
		return sendMessageImpl(context
				, to_user_uid, messageContent, QoS, QoS?Protocal.genFingerPrint():null, typeu);
	}

	public static int sendMessageImpl(Context context, String to_user_uid,
			String messageContent, boolean QoS, String fp, int typeu)
	{
		// Stays 0 when the content is null or empty, or when no sender instance is returned; in
		// those cases nothing is sent.
		int code = 0;
		if (messageContent != null && messageContent.length() > 0) 
		{
			LocalUDPDataSender sender =LocalUDPDataSender.getInstance(context);
			if(sender != null)
			{
				code = sender.sendCommonData(messageContent, to_user_uid, QoS, fp, typeu);
			}
		} 
		else
		{
			Log.w(TAG, "message为null或length<=0，请检查参数.");
		}

		return code;
	}
}
