/*
 * Holds one in-memory UserInfo for the process and copies it to and from three stores: an Android
 * Bundle, a SharedPreferences editor that takes only a few fields, and PreferencesUtils under
 * "user_entity". Callers reach it through getInstance or the static getUser shortcut. Guest and
 * binding checks read that same object, but the dialpad binding flag lives in a static field
 * outside it. setUserToGuest resets the object in place, so anyone already holding it from getUser
 * sees the reset, while setUserInfo and restore swap in a different object.
 */
package com.privelor.sign.manager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.privelor.sign.entity.UserInfo;
import com.bravolin.base.library.util.storage.PreferencesUtils;

/**
 *
 * 用户信息的管理类<描述>  获取用户信息的类  直接调用 UserManager.getUser是获取用户信息
 */
public class UserManager {
    /**
     * Starts as an empty UserInfo, so getUser returns a usable object before any restore.
     */
    private UserInfo userInfo;

    /**
     * Static and not part of UserInfo, so none of the save or restore methods here write it; only
     * setBind sets it and setUserToGuest clears it.
     */
    private static boolean isDialpadBind;

    private UserManager(){
        userInfo = new UserInfo();
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance once without explicit locking.
     */
    private static class UserManagerHolder{
        static UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManagerHolder.instance;
    }

    /**
     * 获取用户信息
     * @return
     */
    public static UserInfo getUser() {
        return getInstance().getUserInfo();
    }

    private UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 是否为游客
     * @return
     */
    public boolean isGuest(){
        // Only userId 0 counts as a guest; restoreByharedPrefence turns a missing id into -1,
        // which this check treats as a signed-in user.
        return userInfo.getUserId() == 0;
    }

    /**
     * 判断是否绑定了设备
     * @return
     */
    public boolean isBind() {
        // A non-zero relationProId always means bound; null or 0 falls back to the dialpad flag,
        // e.g. relationProId 0 after setBind(true) gives true.
        return (userInfo.getRelationProId() == null || userInfo.getRelationProId() == 0) ? isDialpadBind : true;
    }

    /**
     * 设置绑定设备
     * @param flag
     */
    public void setBind(boolean flag) {
        isDialpadBind = flag;
    }

    /**
     * 重置为游客账号
     */
    public void setUserToGuest(){
        // Overwrites the fields of the current object with fixed defaults and userId 0, so isGuest
        // becomes true; createTime becomes the current time in milliseconds as a string.
        userInfo.setUserId(0);
        userInfo.setUsername("");
        userInfo.setPhone("");
        userInfo.setPassword("");
        userInfo.setMacAddress("");
        userInfo.setBirthday("1900-01-01");
        userInfo.setSex(1);
        userInfo.setEmail("");
        userInfo.setPhoto("");
        userInfo.setAccType(0);
        userInfo.setCountryCode("63");
        userInfo.setImConnect("");
        userInfo.setLogStatus(0);
        userInfo.setCreateTime(String.valueOf(System.currentTimeMillis()));
        userInfo.setAppTypeId(1);
        userInfo.setCallStatus(0);
        userInfo.setToken("");
        // relationProId is not reset above, so isBind still returns true after this if
        // relationProId was non-zero.
        isDialpadBind = false;
    }

    /**
     * 保存
     */
    public void saveByBundle(Bundle bundle){
        // Key names must match restoreByBundle exactly; a key missing on restore comes back as 0
        // for ints and null for strings.
        bundle.putInt("userId", userInfo.getUserId());
        bundle.putString("username", userInfo.getUsername());
        bundle.putString("phone", userInfo.getPhone());
        bundle.putString("password", userInfo.getPassword());
        bundle.putString("macAddress", userInfo.getMacAddress());
        bundle.putString("email", userInfo.getEmail());
        bundle.putInt("sex", userInfo.getSex());
        bundle.putString("birthday", userInfo.getBirthday());
        bundle.putString("photo", userInfo.getPhoto());
        bundle.putInt("accType", userInfo.getAccType());
        bundle.putString("countryCode", userInfo.getCountryCode());
        bundle.putString("imConnect", userInfo.getImConnect());
        bundle.putInt("logStatus", userInfo.getLogStatus());
        bundle.putString("createTime", userInfo.getCreateTime());
        bundle.putInt("appTypeId", userInfo.getAppTypeId());
        bundle.putInt("callStatus", userInfo.getCallStatus());
        bundle.putString("token", userInfo.getToken());
        bundle.putString("phoneModel",userInfo.getPhoneModel());
        // A null relationProId is stored as 0 and read back as 0; isBind treats null and 0 alike,
        // so its result survives the round trip.
        bundle.putInt("relationProId", userInfo.getRelationProId() == null ? 0 : userInfo.getRelationProId());
    }

    public void saveBySharedPrefence(SharedPreferences.Editor editor) {
        // Stores only six fields, and some keys differ from the Bundle ones ("ImConnect",
        // "ImToken"); restoreByharedPrefence must read these same keys.
        editor.putString("phone", userInfo.getPhone());
        editor.putString("password", userInfo.getPassword());
        editor.putString("countryCode", userInfo.getCountryCode());
        editor.putInt("userId", userInfo.getUserId());
        editor.putString("ImConnect", userInfo.getImConnect());
        editor.putString("ImToken", userInfo.getToken());
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public void restoreByharedPrefence(SharedPreferences sp, UserInfo user) {
        // Fills the passed user, not the managed one; absent strings become "" and an absent
        // userId becomes -1.
        user.setPhone(sp.getString("phone", ""));
        user.setPassword(sp.getString("password", ""));
        user.setCountryCode(sp.getString("countryCode", ""));
        user.setUserId(sp.getInt("userId", -1));
        user.setImConnect(sp.getString("ImConnect", ""));
        user.setToken(sp.getString("ImToken", ""));
    }

    public void restoreByBundle(Bundle bundle){
        // Reads back what saveByBundle wrote; any field missing from the bundle becomes 0 or null
        // rather than keeping its old value.
        userInfo.setUserId(bundle.getInt("userId"));
        userInfo.setUsername(bundle.getString("username"));
        userInfo.setPhone(bundle.getString("phone"));
        userInfo.setPassword(bundle.getString("password"));
        userInfo.setMacAddress(bundle.getString("macAddress"));
        userInfo.setEmail(bundle.getString("email"));
        userInfo.setSex(bundle.getInt("sex"));
        userInfo.setBirthday(bundle.getString("birthday"));
        userInfo.setPhoto(bundle.getString("photo"));
        userInfo.setAccType(bundle.getInt("accType"));
        userInfo.setCountryCode(bundle.getString("countryCode"));
        userInfo.setImConnect(bundle.getString("imConnect"));
        userInfo.setLogStatus(bundle.getInt("logStatus"));
        userInfo.setCreateTime(bundle.getString("createTime"));
        userInfo.setAppTypeId(bundle.getInt("appTypeId"));
        userInfo.setCallStatus(bundle.getInt("callStatus"));
        userInfo.setToken(bundle.getString("token"));
        userInfo.setPhoneModel(bundle.getString("phoneModel"));
        userInfo.setRelationProId(bundle.getInt("relationProId"));
    }

    /**
     * 保存
     */
    public void save(){
        // Serialises the whole current object, unlike the six-field SharedPreferences save.
        PreferencesUtils.putObject("user_entity",userInfo);
    }

    /**
     * 恢复
     */
    public void restore(){
        UserInfo user = PreferencesUtils.getObject("user_entity",UserInfo.class);
        // The stored object is adopted only when its phone equals the current one, and
        // TextUtils.equals also counts two nulls as equal. A saved profile for another number is
        // ignored, and the current object is kept.
        if(user != null && TextUtils.equals(user.getPhone(),userInfo.getPhone())){
            userInfo = user;
        }
    }
}
