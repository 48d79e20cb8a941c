/*
 * Route paths for the sign module's provider and activities. Each one is "/Sign/" followed by a
 * fully qualified class name, where ISettingPath uses short route names instead.
 */
package com.bravolin.businesslib.path;

public interface ISignPath {
    String BASE_PATH = "/Sign/";
    String IMPL_SIGN = BASE_PATH + "com.privelor.sign.impl.SignImpl";
    String ACTIVITY_SIGN = BASE_PATH + "com.privelor.sign.activity.SignActivity";
    String ACTIVITY_REGISTER = BASE_PATH + "com.privelor.sign.activity.RegisterActivity";
    String ACTIVITY_USER_INFO = BASE_PATH + "com.privelor.sign.activity.UserInfoActivity";
    String ACTIVITY_RESET_PASSWORD = BASE_PATH + "com.privelor.sign.activity.ResetPasswordActivity";
    String ACTIVITY_FORGET_PASSWORD = BASE_PATH + "com.privelor.sign.activity.ForgetPasswordActivity";
    String ACTIVITY_COUNTRY_CODE = BASE_PATH + "com.privelor.sign.activity.CountryCodeActivity";
}
