// Stand-in for RainbowChat's chat message body (no registry serves it): sender f, receiver t, content m, type ty.
package com.x52im.rainbowchat.im.dto;

import com.google.gson.Gson;

public class MsgBodyRoot {
    protected String f;
    protected String t;
    protected String m;
    protected int ty;

    public static MsgBodyRoot parseFromSender(String json) {
        return new Gson().fromJson(json, MsgBodyRoot.class);
    }

    public String getF() {
        return f;
    }

    public String getT() {
        return t;
    }

    public String getM() {
        return m;
    }

    public int getTy() {
        return ty;
    }
}
