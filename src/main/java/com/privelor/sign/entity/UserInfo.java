package com.privelor.sign.entity;

import com.bravolin.businesslib.model.UserEntity;

/**
 * An account as the back end sends it (data.user): field names are the JSON keys. The same fields as the account
 * other modules see, UserEntity.
 */
public class UserInfo extends UserEntity {

    public UserInfo() {
    }

    public UserInfo(int userId, String username, String password, String phone, String macAddress, String email, int sex, String birthday, String photo, int accType, String countryCode, String imConnect, int logStatus, String createTime, int appTypeId, int callStatus, String token, String phoneModel, Integer relationProId, String bssId, String ssId) {
        super(userId, username, password, phone, macAddress, email, sex, birthday, photo, accType, countryCode, imConnect, logStatus, createTime, appTypeId, callStatus, token, phoneModel, relationProId, bssId, ssId);
    }
}
