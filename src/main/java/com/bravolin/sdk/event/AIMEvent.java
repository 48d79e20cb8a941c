/*
 * Holds the integer event ids that AIMEventMessage carries, plus the two Bundle keys under which
 * AIMEventHelper stores a result code and a message, user id or payload. Receivers tell events
 * apart only by comparing these ids with ==.
 */
package com.bravolin.sdk.event;

/**
 * 事件类，定义了事件的所有名称
 */
public final class AIMEvent {
    //登陆事件
    public static final int EVENT_NONE = 0x0000;//空事件
    /**
     * The ids run from 0x2711 to 0x271c and are declared out of numeric order. A new id must not
     * reuse an existing value, or the check and parse methods would accept the wrong event.
     */
    public static final int EVENT_RESULT_REGISTER = 0x2711;// 注册用户数据
    public static final int EVENT_RESULT_LOGINIM = 0x2712;//登陆app server

    public static final int EVENT_REPORT_USER_STATUS = 0x2717;//用户状态改变

    public static final int EVENT_RESULT_CUSTOM_PROTOCOL = 0x2718;//自定义数据实时发送结果

    public static final int EVENT_REPORT_CUSTOM_PROTOCOL = 0x2719;//自定义数据接收到通知

    public static final int EVENT_RESULT_CONNECT_IM = 0x2713;//连接IM服务器

    public static final int EVENT_RESULT_LOGOUT = 0x2715;//退出IM服务器

    public static final int EVENT_RESULT_SEND_AIM_TEXT = 0x2716;//发送文本状态反馈

    public static final int EVENT_REPORT_LINK_CLOSE = 0x2714;//网络不好,后台诊断异常

    public static final int EVENT_RESULT_CONNECT_AV = 0x271a;//连接AV服务器

    public static final int EVENT_REPORT_RT_AUDIO_EVENT = 0x271b;//服务器转发网络语音数据通知

    public static final int EVENT_ERROR_SENDUDP = 0x271c;//发送UDP数据错误

    //=============AIMEvent Params================
    //用户信息
    public static final String EVENT_PARAM_MSG = "_error_message_";
    //错误码
    public static final String EVENT_PARAM_CODE = "_error_code_";
}
