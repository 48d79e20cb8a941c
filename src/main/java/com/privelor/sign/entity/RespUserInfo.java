package com.privelor.sign.entity;

/**
 * Reply of login and register: the account and its login status (0 = go on, other = the phone must
 * be checked by SMS first).
 */
public class RespUserInfo {
    private UserInfo user;
    private int status;

    public UserInfo getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }
}
