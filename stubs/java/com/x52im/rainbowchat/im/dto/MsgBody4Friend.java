// Stand-in for RainbowChat's friend chat message body (no registry serves it).
package com.x52im.rainbowchat.im.dto;

public class MsgBody4Friend extends MsgBodyRoot {
    public static MsgBody4Friend constructFriendChatMsgBody(String fromUid, String toUid, String m, int ty) {
        MsgBody4Friend body = new MsgBody4Friend();
        body.f = fromUid;
        body.t = toUid;
        body.m = m;
        body.ty = ty;
        return body;
    }
}
