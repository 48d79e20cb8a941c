/*
 * ARouter provider contract for the sign-in module. It covers locale, the guest check, the current
 * user, server login and registration, saving and updating the local user, and logout from an
 * Activity with a request code.
 */
package com.bravolin.businesslib.interfere;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.UserEntity;

public interface SignArouterService extends IProvider {
    String getLocaleCountry();//获取当前语言
    boolean isGuest();//是否游客登录(手机)
    UserEntity getUserEntity();//获取个人信息
    void proLogin(String uid);//链接服务器
    void proRegister(String uid,String password,String nameR,String surnameR,String mobile,String phone,String email);
    void insertUser(UserEntity userEntity);//保存个人信息
    void updateUser(UserEntity userEntity);//更新个人信息
    void logOut(Activity activity,int requestCode);//注销
}
