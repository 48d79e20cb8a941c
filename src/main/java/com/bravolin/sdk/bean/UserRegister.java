/*
 * Holds the four fields of a registration form as plain mutable strings; each setter stores its
 * argument as given and each getter returns it unchecked, so any field reads null until it is set.
 */
package com.bravolin.sdk.bean;

/**
 * 注册信息
 */
public class UserRegister {
    private String nickname;
    private String user_account;
    private String user_psw;
    private String user_sex;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getUser_psw() {
        return user_psw;
    }

    public void setUser_psw(String user_psw) {
        this.user_psw = user_psw;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }
}
