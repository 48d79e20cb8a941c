package com.privelor.sign.service;

import com.bravolin.base.library.entity.ResponseEntity;
import com.privelor.sign.entity.FriendModel;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.entity.SecurityModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 账号接口 (form posts to the app's back end)
 */
public interface MobileSignService {

    /** 单点登录检查 */
    @FormUrlEncoded
    @POST("user/checkSingleRelog")
    Observable<ResponseBody> checkSingleRelog(@FieldMap Map<String, Object> params);

    /** 手机登录 */
    @FormUrlEncoded
    @POST("user/phoneLoginUp")
    Observable<RespUserInfo> phoneLoginUp(@FieldMap Map<String, Object> params);

    /** 获取用户数据 */
    @FormUrlEncoded
    @POST("user/getUserEntity")
    Observable<ResponseBody> getUserEntity(@FieldMap Map<String, Object> params);

    /** 注销 */
    @FormUrlEncoded
    @POST("user/logOut")
    Observable<ResponseEntity> logOut(@FieldMap Map<String, Object> params);

    /** 查询密保问题 */
    @FormUrlEncoded
    @POST("user/getSecuityQuestion")
    Observable<SecurityModel> getSecuityQuestion(@FieldMap Map<String, Object> params);

    /** 修改密保问题 */
    @FormUrlEncoded
    @POST("user/updateSecuityQuestion")
    Observable<ResponseBody> updateSecuityQuestion(@FieldMap Map<String, Object> params);

    /** 注册 */
    @FormUrlEncoded
    @POST("user/registerPhone")
    Observable<RespUserInfo> registerPhone(@FieldMap Map<String, Object> params);

    /** 更新wifi信息 */
    @FormUrlEncoded
    @POST("user/updateWifiInfo")
    Observable<ResponseBody> updateWifiInfo(@FieldMap Map<String, Object> params);

    /** 发送短信验证码 */
    @FormUrlEncoded
    @POST("sms/sendRegister")
    Observable<ResponseEntity> sendRegister(@FieldMap Map<String, Object> params);

    /** 校验短信验证码 */
    @FormUrlEncoded
    @POST("sms/valiCode")
    Observable<ResponseEntity> valiCode(@FieldMap Map<String, Object> params);

    /** 忘记密码(短信验证码) */
    @FormUrlEncoded
    @POST("user/forgetPwd")
    Observable<ResponseEntity> forgetPwd(@FieldMap Map<String, Object> params);

    /** 重置密码 */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<ResponseBody> resetPassword(@FieldMap Map<String, Object> params);

    /** 修改密码 */
    @FormUrlEncoded
    @POST("user/updateUserPwd")
    Observable<ResponseEntity> updateUserPwd(@FieldMap Map<String, Object> params);

    /** 添加朋友或者发送协助请求 */
    @FormUrlEncoded
    @POST("friend/addFriendRequest")
    Observable<ResponseBody> addFriendRequest(@FieldMap Map<String, Object> params);

    /** 消息列表 */
    @FormUrlEncoded
    @POST("friend/getFriendMsgList")
    Observable<FriendModel> getFriendMsgList(@FieldMap Map<String, Object> params);

    /** 朋友列表 */
    @FormUrlEncoded
    @POST("friend/getFriendList")
    Observable<FriendModel> getFriendList(@FieldMap Map<String, Object> params);

    /** 删除朋友 */
    @FormUrlEncoded
    @POST("friend/deleteFriend")
    Observable<ResponseBody> deleteFriend(@FieldMap Map<String, Object> params);

    /** 处理消息 */
    @FormUrlEncoded
    @POST("friend/treatMsg")
    Observable<ResponseBody> treatMsg(@FieldMap Map<String, Object> params);

    /** 求助验证结果 */
    @FormUrlEncoded
    @POST("friend/assVerificate")
    Observable<ResponseBody> assVerificate(@FieldMap Map<String, Object> params);

    /** 删除消息 */
    @FormUrlEncoded
    @POST("friend/deletMsg")
    Observable<ResponseBody> deletMsg(@FieldMap Map<String, Object> params);

    /** 删除所有消息 */
    @FormUrlEncoded
    @POST("friend/deleteAllMsg")
    Observable<ResponseBody> deleteAllMsg(@FieldMap Map<String, Object> params);

    /** 修改个人信息 (multipart: userId, username, sex, birthday, appTypeId, folder, file) */
    @POST("user/updateUserById")
    Call<ResponseBody> updateUserById(@Body MultipartBody body);
}
