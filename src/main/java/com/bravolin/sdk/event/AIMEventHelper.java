/*
 * Builds AIMEventMessage objects, posts them on the default EventBus, and decodes them again for
 * subscribers. Each send method pairs one AIMEvent id with a code under EVENT_PARAM_CODE, where 0
 * means success and -1 means failure for result events. Some also add a user id or payload under
 * EVENT_PARAM_MSG. A check method returns true only when the id matches and the code is 0. A parse
 * method returns the stored value, or -1, "0" or null when the id differs or the key is absent.
 * Senders and parsers are tied together only by these shared keys and codes.
 */
package com.bravolin.sdk.event;

import android.os.Bundle;

import com.bravolin.sdk.bean.AIMCustomProtocol;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static and the class keeps no state; its only link to receivers is
 * EventBus.getDefault().
 */
public class AIMEventHelper {

    /**
     * 注册成功事件
     */
    public static void sendRegisterIMSuccess() {
        // EventBus hands the message to subscribers registered for AIMEventMessage, and every
        // subscriber sees every event type. Code 0 marks a successful registration.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_REGISTER)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /**
     * 账号已经存在
     */
    public static void sendRegisterExitsAccount() {
        // Code 1 separates an existing account from a general failure (-1), so subscribers need
        // parseRegisterResult rather than a true/false check.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_REGISTER)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 1)
        );
    }

    /**
     * 注册失败
     */
    public static void sendRegisterFailEvent() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_REGISTER)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /**
     * * 0=注册成功  1= 账号已经存在  其他错误=注册失败
     */
    public static int parseRegisterResult(AIMEventMessage message) {
        // Any other event id yields -1, the same value as a failed registration.
        if (message.getEvent() == AIMEvent.EVENT_RESULT_REGISTER) {
            // This assumes extras exist, which addInteger in the register senders guarantees; a
            // missing code key falls back to -1.
            return message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1);
        }
        return -1;
    }

    //==============================================================

    /**
     * 登陆app server成功事件
     */
    public static void sendLoginSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_LOGINIM)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /**
     * 登陆app server失败事件
     */
    public static void sendLoginFailEvent() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_LOGINIM)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /**
     * 登陆app server结果回报
     */
    public static boolean checkLoginResult(AIMEventMessage message) {
        // The id is tested first, so && skips reading extras for other events, and a missing code
        // counts as failure.
        return (message.getEvent() == AIMEvent.EVENT_RESULT_LOGINIM && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }


    /**
     * 连接IMMange服务成功
     */
    public static void sendConnectIMSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CONNECT_IM)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /**
     * 连接IMMange服务失败
     */
    public static void sendConnectIMFail() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CONNECT_IM)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /**
     * 连接IMMange服务结果回报
     */
    public static boolean checkConnectIMResult(AIMEventMessage message) {
        // Same pattern as checkLoginResult: the AIMBaseEventListener login callback posts 0 or -1
        // under this id.
        return (message.getEvent() == AIMEvent.EVENT_RESULT_CONNECT_IM && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }


    /**
     * 链接后台后断开连接,当网络不好的情况下会断开或者后台异常导致
     */
    public static void sendIMLinkClose() {
        // This event carries no extras, so getExtras() returns null for it and subscribers should
        // read only its id.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_REPORT_LINK_CLOSE)
        );
    }

    /**
     * 退出IMServer 成功
     */
    public static void sendLogoutSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_LOGOUT)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /**
     * 退出IMServer 失败
     */
    public static void sendLogoutFailEvent() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_LOGOUT)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }


    /**
     * 退出IMServer 结果回报
     */
    public static boolean checkLogoutEvent(AIMEventMessage message) {
        return (AIMEvent.EVENT_RESULT_LOGOUT == message.getEvent() && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }


    /*** 发送文本成功事件 */
    public static void sendAIMTextSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_SEND_AIM_TEXT)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /*** 发送文本失败 */
    public static void sendAIMTextFailEvent() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_SEND_AIM_TEXT)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /**
     * 发送文本消息回报
     */
    public static boolean checkAIMTextEvent(AIMEventMessage message) {
        return (AIMEvent.EVENT_RESULT_SEND_AIM_TEXT == message.getEvent() && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }

    /**
     * 用户上线事件
     */
    public static void sendUserOnLineEvent(String uId) {
        // The user id goes under EVENT_PARAM_MSG, next to code 0 for online.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_REPORT_USER_STATUS)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
                        .addString(AIMEvent.EVENT_PARAM_MSG, uId)
        );
    }

    /**
     * 用户下线事件
     */
    public static void sendUserOffLineEvent(String uId) {
        // Code -1 means offline, so parseUserLineStatus returns -1 both for offline users and for
        // messages of another type.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_REPORT_USER_STATUS)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
                        .addString(AIMEvent.EVENT_PARAM_MSG, uId)

        );
    }

    /**
     * 用户上线 == 0  用户下线 == -1
     */
    public static int parseUserLineStatus(AIMEventMessage message) {
        if (AIMEvent.EVENT_REPORT_USER_STATUS == message.getEvent()) {
            return message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1);
        }
        return -1;
    }

    /**
     * 用户上线成功获取用户id
     */
    public static String parseLineStatusChangUid(AIMEventMessage message) {
        if (AIMEvent.EVENT_REPORT_USER_STATUS == message.getEvent()) {
            // Bundle.getString with a default returns "0" when the key is missing or holds null;
            // for example, sendUserOnLineEvent(null) parses back to "0".
            return message.getExtras().getString(AIMEvent.EVENT_PARAM_MSG, "0");
        }
        return "0";
    }

    /*** 发送自定义协议实时数据成功事件 */
    public static void sendAIMProtocolSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CUSTOM_PROTOCOL)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /*** 发送自定义协议实时数据失败事件 */
    public static void sendAIMProtocolFailEvent() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CUSTOM_PROTOCOL)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /*** 发送自定义协议实时数据是否成功 */
    public static boolean checkAIMProtocolResult(AIMEventMessage message) {
        return (AIMEvent.EVENT_RESULT_CUSTOM_PROTOCOL == message.getEvent() && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }

    /*** 发送自定义协议实时数据事件 */
    public static void sendReportCustomProtocolEvnet(AIMCustomProtocol aimCustomProtocol) {
        // A fresh Bundle is used because the payload is Serializable rather than an int or String.
        // No code is stored, so checkAIMProtocolResult does not apply to this event.
        Bundle bundle = new Bundle();
        bundle.putSerializable(AIMEvent.EVENT_PARAM_MSG, aimCustomProtocol);
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_REPORT_CUSTOM_PROTOCOL)
                        .setExtras(bundle)
        );
    }

    public static AIMCustomProtocol parseReportCustomProtocol(AIMEventMessage event) {
        AIMCustomProtocol aimCustomProtocol = null;
        if (AIMEvent.EVENT_REPORT_CUSTOM_PROTOCOL == event.getEvent()) {
            // Unlike the other parse methods, this one checks extras for null. It returns null
            // both for other event ids and for a missing payload.
            if (event.getExtras() != null) {
                // The cast assumes the value was stored by sendReportCustomProtocolEvnet as an
                // AIMCustomProtocol.
                aimCustomProtocol = (AIMCustomProtocol) event.getExtras().getSerializable(AIMEvent.EVENT_PARAM_MSG);
            }
        }
        return aimCustomProtocol;
    }

    /**
     * 连接AVMange服务成功
     */
    public static void sendConnectAVSuccess() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CONNECT_AV)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, 0)
        );
    }

    /**
     * 连接AVMange服务失败
     */
    public static void sendConnectAVFail() {
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_RESULT_CONNECT_AV)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, -1)
        );
    }

    /**
     * 连接AVMange服务结果回报
     */
    public static boolean checkConnectAVResult(AIMEventMessage message) {
        return (message.getEvent() == AIMEvent.EVENT_RESULT_CONNECT_AV && message.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1) == 0);
    }

    /**
     * 服务器转发对讲语音实时数据通知
     *
     * @param value 1 开始  2.停止
     */
    public static void sendRTAudioEvent(int value, String uid) {
        // value is passed through unchanged (1 start, 2 stop per the javadoc), so a parsed -1 can
        // only mean a wrong id or a missing key.
        EventBus.getDefault().post(
                new AIMEventMessage(AIMEvent.EVENT_REPORT_RT_AUDIO_EVENT)
                        .addInteger(AIMEvent.EVENT_PARAM_CODE, value)
                        .addString(AIMEvent.EVENT_PARAM_MSG, uid)
        );
    }

    /**
     * 解析服务器转发对讲语音数据通知 1 开始  2.停止
     */
    public static int parseRTAudioEventValue(AIMEventMessage event) {
        if (event.getEvent() == AIMEvent.EVENT_REPORT_RT_AUDIO_EVENT) {
            // Returns -1 for other event ids.
            return event.getExtras().getInt(AIMEvent.EVENT_PARAM_CODE, -1);
        }
        return -1;

    }

    /**
     * 解析谁发送过来
     */
    public static String parseRTAudioEventFromUid(AIMEventMessage event) {
        if (event.getEvent() == AIMEvent.EVENT_REPORT_RT_AUDIO_EVENT) {
            // As in parseLineStatusChangUid, a missing or null uid comes back as "0".
            return event.getExtras().getString(AIMEvent.EVENT_PARAM_MSG, "0");
        }
        return "0";

    }

    /**
     * 发送udp 数据错误事件
     */
    public static void sendSendUDPErrorEvent(int connectIndex){
        // EVENT_PARAM_CODE here carries connectIndex instead of a result code, so subscribers read
        // it directly with getExtras().getInt rather than through a check method.
        EventBus.getDefault().post(new AIMEventMessage(AIMEvent.EVENT_ERROR_SENDUDP).addInteger(AIMEvent.EVENT_PARAM_CODE,connectIndex));
    }

}
