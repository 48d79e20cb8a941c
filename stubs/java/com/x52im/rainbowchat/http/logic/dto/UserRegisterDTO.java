// Stand-in for RainbowChat's register DTO (no registry serves it): the form the chat server's register takes.
package com.x52im.rainbowchat.http.logic.dto;

public class UserRegisterDTO {
    private String nickname;
    private String user_mail;
    private String user_psw;
    private String user_sex;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUser_mail(String user_mail) {
        this.user_mail = user_mail;
    }

    public void setUser_psw(String user_psw) {
        this.user_psw = user_psw;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }
}
