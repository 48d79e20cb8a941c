/*
 * Keeps an in-memory cache of inner-call users: one tablet entry, a handset list, an inner-user
 * list, a separately held list of locally added handsets, and several status flags. addUserInfos
 * and addHandsetInfos append to the lists, and clear empties them. The plain getters return copies
 * of the two main lists, while the local handset list is handed out and replaced by reference.
 * Most lookups by user id, binding id or IM id check the tablet first, then handsets, then inner
 * users, and return the first match. Search methods match the name case-insensitively or the phone
 * as a case-sensitive substring.
 */
package com.bravolin.internalcall.model;

import android.text.TextUtils;
import android.util.Log;

import com.bravolin.businesslib.model.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 平板、子机和内呼用户数据model
 */
public class GenInnerUsersModel{
    public static String INNER_USERS = "INNER_USERS";

    private static GenInnerUsersModel self;

    /**
     * 内呼用户信息集合
     */
    private List<UserEntity> mlstInnerUsers = new ArrayList<>();

    /**
     * 子机集合
     */
    private List<UserEntity> mlstHandset = new ArrayList<>();

    /**
     * 本地增加的子机集合
     */
    private List<UserEntity> mLocalHandset = new ArrayList<>();


    /**
     * 平板数据
     */
    private UserEntity mProInfo = null;

    //平板状态
    private int proTableStatus = 1;

    /**
     * 内呼状态
     */
    private int innerCallStatus = 0;

    /**
     * 内呼发起者IMid
     */
    private String callerImId = "";

    /**
     * 用户是否登陆
     */
    private boolean isLogin = true;

    /**
     * 用户是内呼用户还是pro平板
     */
    private boolean isProTablet = false;

    /**
     * 本地平板信息
     */
    private UserEntity localProInfo = null;

    /**
     * Creates the single instance on first use; all callers share its lists and flags.
     */
    public static GenInnerUsersModel getInstance(){
        if(self == null){
            self = new GenInnerUsersModel();
        }
        return self;
    }

    /**
     * Leaves mLocalHandset, localProInfo and every status flag untouched.
     */
    public void clear(){
        mlstInnerUsers.clear();
        mlstHandset.clear();
        mProInfo = null;
    }

    public List<UserEntity> getInnerUsers(){
        // Returns a new list so callers can reorder or remove without changing the cache; the
        // UserEntity objects themselves are shared.
        return new ArrayList<>(mlstInnerUsers);
    }

    public void addUserInfos(List<UserEntity> dataList){
        // Appends without removing duplicates, so adding the same list twice doubles its entries;
        // call clear first to replace the data.
        mlstInnerUsers.addAll(dataList);
    }

    public List<UserEntity> getHandsets(){
        return new ArrayList<>(mlstHandset);
    }

    public void addHandsetInfos(List<UserEntity> dataList){
        mlstHandset.addAll(dataList);
    }

    public void clearMlstHandset(){
        mlstHandset.clear();
    }

    public List<UserEntity> getmLocalHandset() {
        // Returns the live list, so changes made by a caller show up in the cache.
        return mLocalHandset;
    }

    public void setmLocalHandset(List<UserEntity> mLocalHandset) {
        // Stores the given reference as is, including null.
        this.mLocalHandset = mLocalHandset;
    }

    public void setProInfo(UserEntity proInfo){
        mProInfo = proInfo;
    }

    /**
     * 依照用户昵称和手机号搜索子机
     *
     * @param searchStr
     * @return 匹配的子机列表
     */
    public List<UserEntity> getHandsets(String searchStr) {
        List<UserEntity> userEntities;
        // An empty or null search string returns a full copy of the handsets.
        if (!TextUtils.isEmpty(searchStr)) {
            userEntities = new ArrayList<>();
            for (UserEntity mUser : mlstHandset) {
                // The continue stops a user whose name and phone both match from being added
                // twice.
                if (!TextUtils.isEmpty(mUser.getUsername()) && mUser.getUsername().toUpperCase().contains(searchStr.toUpperCase())) {
                    userEntities.add(mUser);
                    continue;
                }
                if (!TextUtils.isEmpty(mUser.getPhone()) && mUser.getPhone().contains(searchStr)) {
                    userEntities.add(mUser);
                }
            }
        } else {
            userEntities = getHandsets();
        }
        return userEntities;
    }

    /**
     * 依照用户昵称和手机号搜索内呼用户
     *
     * @param searchStr
     * @return 匹配的内呼用户列表
     */
    public List<UserEntity> getInnerUsers(String searchStr, UserEntity mAdminInfo) {
        List<UserEntity> usersList;
        if (!TextUtils.isEmpty(searchStr)) {
            usersList = new ArrayList<>();
            UserEntity infoTemp = null;
            for (UserEntity mUser : mlstInnerUsers) {
                if (!TextUtils.isEmpty(mUser.getUsername()) && mUser.getUsername().toUpperCase().contains(searchStr.toUpperCase())) {
                    usersList.add(mUser);
                    continue;
                }
                if (!TextUtils.isEmpty(mUser.getPhone()) && mUser.getPhone().contains(searchStr)) {
                    usersList.add(mUser);
                    continue;
                }
            }
            // Removes the first result whose user id equals mAdminInfo's, so a search for "li"
            // that hits the admin leaves the admin out; mAdminInfo must be non-null whenever
            // searchStr is non-empty.
            for (UserEntity temp : usersList) {
                if (temp.getUserId() == mAdminInfo.getUserId()) {
                    infoTemp = temp;
                    break;
                }
            }
            // If no result matched the admin, infoTemp is still null and remove(null) leaves the
            // list unchanged.
            usersList.remove(infoTemp);
        } else {
            // With no search string, the admin is not removed from the returned copy.
            usersList = getInnerUsers();
        }
        return usersList;
    }

    /**
     * 根据relation_pro_id查询子机信息
     *
     * @param proId
     * @return 对应的子机，没有时为null
     */
    public UserEntity getHeadsetByBindId(int proId) {
        // Returns the first handset whose relation pro id equals proId.
        for (UserEntity entity : mlstHandset) {
            if (entity.getRelationProId() == proId) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 获取平板信息
     * @return 平板信息，有搜索条件且不匹配时为null
     */
    public UserEntity getProInfo(String searchStr) {
        // Returns null when no tablet is cached or a non-empty search matches neither its name nor
        // its phone.
        if (mProInfo != null) {
            if (!TextUtils.isEmpty(searchStr)) {
                if (!TextUtils.isEmpty(mProInfo.getUsername()) && mProInfo.getUsername().toUpperCase().contains(searchStr.toUpperCase())) {
                    return mProInfo;
                }
                if (!TextUtils.isEmpty(mProInfo.getPhone()) && mProInfo.getPhone().contains(searchStr)) {
                    return mProInfo;
                }
                return null;
            } else {
                return mProInfo;
            }
        } else {
            return mProInfo;
        }
    }

    /**
     * 根据手机userId查询用户信息
     *
     * @param userId
     * @return 对应的用户，没有时为null
     */
    public UserEntity getInfo(int userId) {
        // Checks the tablet, then handsets, then inner users, so an id present in several places
        // resolves to the earliest one.
        if (null != mProInfo && mProInfo.getUserId() == userId) {
            return mProInfo;
        }
        for (UserEntity infoTemp : mlstHandset) {
            if (userId == infoTemp.getUserId()) {
                return infoTemp;
            }
        }
        for (UserEntity infoTemp : mlstInnerUsers) {
            if (userId == infoTemp.getUserId()) {
                return infoTemp;
            }
        }
        return null;
    }

    /**
     * type 0 sets the login status and type 1 the call status; other types change nothing. A match
     * on the tablet updates the tablet and every handset and returns true. Otherwise every inner
     * user with that IM id is updated, and the method returns false when none matched or the list
     * is empty.
     */
    public boolean updateUserEntity(String imId, int type, int Status) {
        if (null != mProInfo && TextUtils.equals(mProInfo.getImConnect(), imId)) {
            if (type == 0) {
                mProInfo.setLogStatus(Status);
            } else if (1 == type) {
                mProInfo.setCallStatus(Status);
            }
            // Handsets receive the tablet's status, whatever their own IM ids are.
            if (mlstHandset != null && mlstHandset.size() > 0) {
                for (int i = 0; i < mlstHandset.size(); i++) {
                    if (type == 0) {
                        mlstHandset.get(i).setLogStatus(Status);
                    } else if (1 == type) {
                        mlstHandset.get(i).setCallStatus(Status);
                    }
                }
                Log.e("aura", "updateUserEntity====更新子机成功");
            }
            Log.e("aura", "updateUserEntity====更新平板成功");
        } else if (mlstInnerUsers != null && mlstInnerUsers.size() > 0) {
            // Set by any matching inner user, so several users sharing the same IM id are all
            // updated.
            boolean matched = false;
            for (int i = 0; i < mlstInnerUsers.size(); i++) {
                if (imId.equals(mlstInnerUsers.get(i).getImConnect())) {
                    matched = true;
                    if (type == 0) {
                        mlstInnerUsers.get(i).setLogStatus(Status);
                    } else if (1 == type) {
                        mlstInnerUsers.get(i).setCallStatus(Status);
                    }
                }
            }
            if (!matched) {
                return false;
            }
            Log.e("aura", "updateUserEntity====更新用户成功");
        } else {
            return false;
        }
        return true;
    }

    /**
     * 根据手机relation_pro_id查询用户信息
     *
     * @param proId
     * @return 对应的用户，没有时为null
     */
    public UserEntity getInfoByBindId(int proId) {
        if (null != mProInfo && mProInfo.getRelationProId() == proId) {
            return mProInfo;
        }
        for (UserEntity infoTemp : mlstHandset) {
            if (proId == infoTemp.getRelationProId()) {
                return infoTemp;
            }
        }
        for (UserEntity infoTemp : mlstInnerUsers) {
            if (proId == infoTemp.getRelationProId()) {
                return infoTemp;
            }
        }
        return null;
    }

    /**
     * 根据IMuuid查询手机设备信息
     *
     * @param IMuuid
     * @return 对应的用户，没有时为null
     */
    public UserEntity getInfoByImId(String IMuuid) {
        // TextUtils.equals accepts null, so a null IMuuid matches the first entry whose IM id is
        // also null.
        if (null != mProInfo && TextUtils.equals(mProInfo.getImConnect(), IMuuid)) {
            return mProInfo;
        }
        for (UserEntity info : mlstHandset) {
            if (TextUtils.equals(IMuuid, info.getImConnect())) {
                return info;
            }
        }
        for (UserEntity info : mlstInnerUsers) {
            if (TextUtils.equals(IMuuid,info.getImConnect())) {
                return info;
            }
        }
        return null;
    }

    /**
     * 根据IMuuid查询用户信息
     *
     * @param IMuuid
     * @return 对应的用户，没有时为null
     */
    public UserEntity getUserEntityByIMuuid(String IMuuid) {
        // Unlike getInfoByImId, this skips handsets and calls equals on IMuuid, so IMuuid must not
        // be null.
        if (null != mProInfo && IMuuid.equals(mProInfo.getImConnect())) {
            return mProInfo;
        }
        for (UserEntity infoTemp : mlstInnerUsers) {
            if (IMuuid.equals(infoTemp.getImConnect())) {
                return infoTemp;
            }
        }

        return null;
    }

    /**
     * proTableStatus starts at 1 and innerCallStatus at 0; these fields are only read and written
     * through their accessors.
     */
    public int getProTableStatus() {
        return proTableStatus;
    }

    public void setProTableStatus(int proTableStatus) {
        this.proTableStatus = proTableStatus;
    }

    public int getInnerCallStatus() {
        return innerCallStatus;
    }

    public void setInnerCallStatus(int innerCallStatus) {
        this.innerCallStatus = innerCallStatus;
    }

    public String getCallerImId() {
        return callerImId;
    }

    public void setCallerImId(String callerImId) {
        this.callerImId = callerImId;
    }

    /**
     * isLogin starts as true until setLogin changes it.
     */
    public boolean getLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isProTablet() {
        return isProTablet;
    }

    public void setProTablet(boolean proTablet) {
        isProTablet = proTablet;
    }

    /**
     * localProInfo is kept apart from mProInfo: clear and the lookup methods never read it.
     */
    public UserEntity getLocalProInfo() {
        return localProInfo;
    }

    public void setLocalProInfo(UserEntity localProInfo) {
        this.localProInfo = localProInfo;
    }

    /**
     * Private so that the single instance comes only from getInstance.
     */
    private GenInnerUsersModel(){

    }
}
