/*
 * ARouter-registered debug implementation of SignArouterService that keeps one static UserEntity.
 * init seeds user id 120 and account type 0. setInfo overwrites the id, IM connect, token and
 * type, and copies the IM uid into AIMManager's local user info. updateUser swaps the entity and
 * posts GenEvent 9901, which DebugInnerCallActivity handles to refill its fields. The remaining
 * methods are empty or return fixed values.
 */
package com.bravolin.internalcall.debug;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.sdk.AIMManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 调试用户
 */
@Route(path = "/InternalCall/TestSignArouterServ", name = "测试服务")
public class TestSignArouterServ implements SignArouterService {
    /**
     * Static, so every instance ARouter creates reads and writes the same entity.
     */
    static UserEntity mUserEntity = InnerUsersFragment.createNullUserEntity();

    @Override
    public void init(Context context) {
        // ARouter calls init when it first creates this provider, so these defaults apply before
        // any setInfo call.
        Log.i("hou", "TestSignArouterServ.init() ");

        mUserEntity.setUserId(120);
        mUserEntity.setAccType(0);
    }

    /***
     * 设置调试用户的信息
     */
    public void setInfo(int atcuuid, int atctype, String imuuid, String impassword) {
        Log.i("hou", "setInfo() " + atcuuid + " type=" + atctype + " imuuid=" + imuuid);

        mUserEntity.setUserId(atcuuid);
        mUserEntity.setImConnect(imuuid);
        mUserEntity.setToken(impassword);
        mUserEntity.setAccType(atctype);

        AIMManager.getInstance().getLocalUserInfo().setUser_uid(imuuid);
    }

    @Override
    public UserEntity getUserEntity() {
        Log.i("hou", "getUserEntity() " + mUserEntity);
        return mUserEntity;
    }

    @Override
    public void updateUser(UserEntity userEntity) {
        Log.i("hou", "updateUser()");
        // Replaces the reference, so an entity returned earlier by getUserEntity no longer
        // receives later setInfo writes.
        mUserEntity = userEntity;
        EventBus.getDefault().post(new GenEvent(9901));
    }

    @Override
    public void logOut(Activity act, int type) {

    }

    @Override
    public boolean isGuest() {
        return false;
    }

    @Override
    public String getLocaleCountry() {
        return null;
    }

    @Override
    public void insertUser(UserEntity user) {

    }

    @Override
    public void proRegister(String atcName, String atcPassword, String areaIndex, String acountry, String allRemark, String server, String imserver) {

    }

    @Override
    public void proLogin(String uuidOrName) {

    }


}
