// Stand-in for RainbowChat's user DTO (no registry serves it): the chat server's account as login returns it.
package com.x52im.rainbowchat.http.logic.dto;

public class RosterElementEntity {
    private String user_uid;
    private String user_mail;
    private String nickname;
    private String user_sex;
    private String token;

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
