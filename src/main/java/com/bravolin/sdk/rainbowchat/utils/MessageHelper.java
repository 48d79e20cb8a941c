/*
 * Converts between chat payloads and the network layer. Incoming JSON strings are either turned
 * into RosterElementEntity objects with Gson or passed through as they are. Outgoing chats and
 * commands are serialized and handed to SendDataHelper with QoS enabled. Friend chat messages of
 * every media type go through sendMessageAsync, which wraps the content in a MsgBody4Friend on a
 * background thread and sends it via sendChatMessage. Friend-request and audio/video call commands
 * call SendDataHelper directly, each with its own type code, and return its result code
 * synchronously.
 */
package com.bravolin.sdk.rainbowchat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.R;
import com.bravolin.sdk.rainbowchat.ToastUtils;
import com.bravolin.sdk.rainbowchat.network.SendDataHelper;
import com.google.gson.Gson;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.x52im.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public class MessageHelper
{
	private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + MessageHelper.class.getSimpleName();

	/******************** 消息解析 Begin *********************/

	/**
	 * 好友被拒请求消息解析
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String jsonStr)
	{
		System.out.println("!!!!!!收到服务端发过来的好加友被拒信息：" + jsonStr);
		// Gson maps the JSON fields onto a new RosterElementEntity, and fields absent from the
		// string are not set; the other two roster parsers below work the same way.
		return new Gson().fromJson(jsonStr, RosterElementEntity.class);
	}

	/**
	 * 收到新朋友的解析
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String jsonStr)
	{
		System.out.println("!!!!!!收到服务端发过来的新好友信息：" + jsonStr);
		return new Gson().fromJson(jsonStr, RosterElementEntity.class);
	}
	/**
	 * 加好友请求出错回执的解析
	 */
	public static String parseAddFriendRequestResponse_for$error_server$to$a(String jsonStr)
	{
		// Returned unchanged; the error payload is not parsed.
		return jsonStr;
	}

	/**
	 * 加好友请求的解析
	 */
	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String jsonStr)
	{
		System.out.println("!!!!!!收到服务端转发的加好友请求：" + jsonStr);
		return new Gson().fromJson(jsonStr, RosterElementEntity.class);
	}


	/**
	 * 收到用户A的上线通知解析
	 */
	public static String pareseRecieveOnlineNotivication(String jsonStr)
	{
		// The payload is treated as the uid of the user who came online and is returned unchanged,
		// as is the offline notice below.
		System.out.println("!!!!!!!!!!!!》》收到用户"+jsonStr+"的上线通知！");
		return jsonStr;
	}

	/**
	 * 收到用户A的下线通知解析
	 */
	public static String pareseRecieveOfflineNotivication(String jsonStr)
	{
		System.out.println("!!!!!!!!!!!!《《收到用户"+jsonStr+"的下线通知！");
		return jsonStr;
	}

	/******************** 消息解析 End *********************/


	/******************** 消息组装 Begin *********************/

	/**
	 * 发送私聊文本消息
	 */
	public static void sendPlainTextMessageAsync(final Activity activity, final String friendUID, final String text, final Observer sucessObs)
	{
		// Text messages use type code 0 and get a freshly generated fingerprint, unlike image,
		// voice, file and video sends, which take the caller's fingerprint.
		sendMessageAsync(activity, 0, friendUID, text, Protocal.genFingerPrint(), sucessObs);
	}

	/**
	 * 发送私聊图片消息
	 */
	public static void sendImageMessageAsync(final Activity activity, final String friendUID, final String fileName, final String fingerPrint, final Observer sucessObs)
	{
		sendMessageAsync(activity, 1, friendUID, fileName, fingerPrint, sucessObs);
	}

	/**
	 * 发送私聊语音消息
	 */
	public static void sendVoiceMessageAsync(final Activity activity, final String friendUID, final String fileName, final String fingerPrint, final Observer sucessObs)
	{
		sendMessageAsync(activity, 2, friendUID, fileName, fingerPrint, sucessObs);
	}

	public static void sendGift$For$SendMessageAsync(final Activity activity, final String friendUID, final String files, final Observer sucessObs)
	{
		// Both gift variants generate their own fingerprint and differ only in the type code: 3
		// here and 4 in sendGift$For$GetMessageAsync.
		sendMessageAsync(activity, 3, friendUID, files, Protocal.genFingerPrint(), sucessObs);
	}

	public static void sendGift$For$GetMessageAsync(final Activity activity, final String friendUID, final String files, final Observer sucessObs)
	{
		sendMessageAsync(activity, 4, friendUID, files, Protocal.genFingerPrint(), sucessObs);
	}

	/**
	 * 发送私聊文件消息
	 */
	public static void sendFileMessageAsync(final Activity activity, final String friendUID, final FileMeta fileMeta, final String fingerPrint, final Observer sucessObs)
	{
		// The FileMeta is serialized to JSON with Gson and sent as the message content under type
		// code 5; short videos use the same shape under type code 6.
		sendMessageAsync(activity, 5, friendUID, new Gson().toJson(fileMeta), fingerPrint, sucessObs);
	}

	/**
	 * 发送私聊短视频消息
	 */
	public static void sendShortVideoMessageAsync(final Activity activity, final String friendUID, final FileMeta fm, final String fingerPrint, final Observer sucessObs)
	{
		sendMessageAsync(activity, 6, friendUID, new Gson().toJson(fm), fingerPrint, sucessObs);
	}
	/**
	 * 专用异步线程中为指定好友发送消息
	 */
	private static void sendMessageAsync(final Activity activity, final int typeu, final String friendUID, final String message, final String fingerPrint, final Observer observer)
	{
		// Null or empty content is dropped silently: no task is started, the observer is never
		// notified and no error toast appears.
		if (message != null && message.length() > 0)
		{
			// The observer travels as the execute argument and is read back in doInBackground, so
			// it is available in onPostExecute on the UI thread.
			new AsyncTask<Object, Integer, Integer>()
			{
				private Observer sucessObs = null;
				@Override
				protected Integer doInBackground(Object... params)
				{
					if (params != null)
						this.sucessObs = (Observer) params[0];

					// The sender uid is read from AIMManager's local user at send time, so a local
					// user must be set before calling.
					MsgBody4Friend msg = MsgBody4Friend.constructFriendChatMsgBody(
							AIMManager.getInstance().getLocalUserInfo().getUser_uid(), friendUID, message, typeu);
					// The int result is boxed, so onPostExecute always receives a non-null code.
					return sendChatMessage(activity, friendUID, msg, fingerPrint);
				}

				@Override
				protected void onPostExecute(Integer code)
				{
					if (code == 0)
					{
						// Only a default branch exists, so every type code takes the same success
						// path of notifying the observer with null arguments.
						switch (typeu)
						{
							default:
							{
								if (this.sucessObs != null)
									this.sucessObs.update(null, null);// 没想好第一个参数写什么:-( null就null吧
								break;
							}
						}
					}
					else
					{
						// Any non-zero code is logged and shown as an error toast on the activity
						// that started the send.
						Log.e(TAG, "网络发送数据失败，错误码：code=" + code);
						ToastUtils.showToast(activity, activity.getString(R.string.chat_message_send_error), ToastUtils.ToastType.ERROR);
					}
				}
			}.execute(observer);
		}
	}


	/**
	 * 专用于给特定的人发送聊天消息
	 */
	public static int sendChatMessage(final Context context, final String friendUID, MsgBody4Friend o, String fingerPrint)
	{
		// The whole MsgBody4Friend, including its own type code, becomes the JSON content; the
		// transport type passed below is 3 for every chat message regardless of media type.
		final String parcelContent = new Gson().toJson(o);

		return SendDataHelper.sendMessageImpl(
				context
				, friendUID
				, parcelContent
				, true, fingerPrint, 3);
	}

	/**
	 * 发送检测本地用户的加好友请求给服务器
	 *
	 * @param context          上下文对象
	 * @param cmdBodyAddFriend 用户好友添加请求的内容
	 */
	public static int sendAddFriendRequestToServerMessage(final Context context, final CMDBody4AddFriendRequest cmdBodyAddFriend)
	{
		// Friend-request commands are addressed to uid "0" rather than to a user, with transport
		// type 5 and a fingerprint generated inside SendDataHelper because QoS is on.
		String parcelContent = new Gson().toJson(cmdBodyAddFriend);
		return SendDataHelper.sendMessageImpl(
				context
				, "0"
				, parcelContent
				, true, 5);
	}

	/**
	 * 发送检测本地用户的加好友请求给服务器
	 *
	 * @param desc      消息描述
	 */
	public static int sendAddFriendRequestToServerMessage(final Context context, final String friendUid, final String desc)
	{
		// Builds the request with the local user's uid as sender, so AIMManager must already hold
		// a local user.
		CMDBody4AddFriendRequest cmdBodyAddFriend = new CMDBody4AddFriendRequest();
		cmdBodyAddFriend.setLocalUserUid(AIMManager.getInstance().getLocalUserInfo().getUser_uid());
		cmdBodyAddFriend.setFriendUserUid(friendUid);
		cmdBodyAddFriend.setDesc(desc);

		return sendAddFriendRequestToServerMessage(context, cmdBodyAddFriend);
	}
	/**
	 * 发送服务端加好友的同意信息给服务端
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(final Context context, final CMDBody4ProcessFriendRequest data)
	{
		// The agree and reject replies share the payload shape and the "0" target, and differ only
		// in transport type: 8 here and 9 for reject.
		String parcelContent = new Gson().toJson(data);
		return SendDataHelper.sendMessageImpl(
				context
				, "0"
				, parcelContent
				, true, 8);
	}

	/**
	 * 发送服务端加好友的拒绝信息给服务端
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(final Context context, final CMDBody4ProcessFriendRequest data)
	{
		String parcelContent = new Gson().toJson(data);
		return SendDataHelper.sendMessageImpl(
				context
				, "0"
				, parcelContent
				, true, 9);
	}

	/**
	 * 发送结束音视频通话消息
	 */
	public static int sendVideoAndVoice$EndChatting_from$a(final Context context
			, final String from_user_uid
			, String content)
	{
		// The content string is sent as given, without wrapping or serialization, to the supplied
		// uid under transport type 14; the call-control senders below follow the same pattern with
		// types 15 to 20.
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, content
				, true, 14);
	}

	/**
	 * 发送音视频通话切换为仅语音通话的消息
	 */
	public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(final Context context, final String from_user_uid, String content)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, content
				, true, 15);
	}

	/***
	 * 发送切换回音视频通话模式的消息
	 */
	public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(final Context context
			, final String from_user_uid
			, String content)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, content
				, true, 16);
	}


	/**
	 * B给A发送音视频请求
	 */
	public static int sendVideoAndVoiceRequest$Requestting_from$a(final Context context, final String from_user_uid, String object)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, object
				, true, 17);
	}

	/**
	 * A给B发送直接挂断音视频请求
	 */
	public static int sendVideoAndVoiceRequest$Abort_from$a(final Context context, final String from_user_uid, String object)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, object
				, true, 18);
	}

	/**
	 * A收到请求B的允许转发给B消息提示
	 */
	public static int sendVideoAndVoiceRequest$Accept_to$a(final Context context, final String from_user_uid, String object)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, object
				, true, 19);
	}

	/**
	 * A收到请求B的不允许转发给B后消息提示
	 */
	public static int sendVideoAndVoiceRequest$Reject_to$a(final Context context, final String from_user_uid, String object)
	{
		return SendDataHelper.sendMessageImpl(
				context
				, from_user_uid
				, object
				, true, 20);
	}


	/**
	 * A接收到了B的音视频聊天请求
	 */
	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String message)
	{
		// The incoming call-control payload is returned unchanged; this and the following parse
		// methods do no decoding.
		return message;
	}

	/**
	 * 音视频挂断消息解析
	 */
	public static String pareseVideoAndVoice$EndChatting_from$a(String message)
	{
		return message;
	}

	/**
	 * 切换为仅语音通话消息解析
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String message)
	{
		return message;
	}

	/**
	 * 切换回音视频通话消息解析
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String message)
	{
		return message;
	}


	/**
	 * A收到B的请求不接受，此命令将服务器转发给B
	 */
	public static String pareseVideoAndVoiceRequest$Reject_to$a(String message)
	{
		return message;
	}

	/**
	 * 解析B收到的A的音视频取消请求
	 */
	public static String pareseVideoAndVoiceRequest$Abort_from$a(String message)
	{
		return message;
	}

	/**
	 * A收到请求B的允许转发给B消息提示
	 */
	public static String pareseVideoAndVoiceRequest$Accept_to$a(String message)
	{
		return message;
	}

}
