/*
 * Integer codes for real-time audio or video call events (request, cancel, accept, reject and
 * hang-up). MainActivity compares the parsed call-event value against them to update its status
 * text.
 */
package com.bravolin.sdk.av;

public class RealTimeEvent
{
    /**
     * 请求视频（音频）通话
     */
    public final static int RT_EVENT_REQ_ACTION = 0x02;
    /**
     * 取消视频（音频）通话
     */
    public final static int RT_EVENT_CANCEL_REQ = 0x05;
    /**
     * 接受通话
     */
    public final static int RT_EVENT_ACCEPT_ACTION = 0x08;
    /**
     * 拒绝通话
     */
    public final static int RT_EVENT_REJECT_ACTION = 0x0B;
    /**
     * 结束（挂断）通话
     */
    public final static int RT_EVENT_COLSE_ACTION = 0x12;
}
