/*
 * Declares the app's HTTP API as a Retrofit service interface, in which each method maps to one
 * POST endpoint path that Retrofit resolves against its base URL. Most calls send form-encoded
 * fields taken from a caller-built map, so the field names and value types are fixed by the
 * callers and not by these signatures. The feedback call instead sends a list of multipart parts,
 * which lets it carry files as well as text fields. Replies come back as RxJava Observables. Most
 * are parsed into response entity types, but the two do-not-disturb calls return the raw response
 * body, which the caller must read itself.
 */
package com.privelor.go7.service;

import com.privelor.go7.entity.RespMissCallList;
import com.privelor.go7.entity.RespProInfoEntity;
import com.privelor.go7.entity.RespSelectDeviceLock;
import com.privelor.go7.entity.RespSelectHistoryByUserId;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.entity.RespSelectVersion;
import com.privelor.go7.entity.RespUserManual;
import com.privelor.go7.entity.TempHumidityModel;
import com.privelor.sign.entity.RespUserInfo;
import com.bravolin.base.library.entity.ResponseEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation of this interface at runtime, so every method needs exactly
 * one HTTP annotation, and form-encoded methods need at least one field. The DEVICE_TYPE and
 * DEVICE_INDEX constants are shared map keys for callers to put into the field maps. With an
 * RxJava call adapter, a request is sent when the returned Observable is subscribed, not when the
 * method is called. The image call alone takes an Integer-valued map, so its fields must be
 * numbers.
 */
public interface MobileService {

    /** 设备类型 */
    String DEVICE_TYPE = "deviceType";
    /** 设备序列号 */
    String DEVICE_INDEX = "index";

    /**
     * 查询未接来电列表
     */
    @FormUrlEncoded
    @POST("calls/selectCalls")
    Observable<RespMissCallList> selectCalls(@FieldMap Map<String, Object> map);

    /**
     * 查询用户设备
     */
    @FormUrlEncoded
    @POST("user/selectUserByMacAddress")
    Observable<RespUserInfo> selectUserByMacAddress(@FieldMap Map<String, Object> map);

    /**
     * 添加来电记录
     */
    @FormUrlEncoded
    @POST("calls/insertCalls")
    Observable<ResponseEntity> insertCalls(@FieldMap Map<String, Object> map);

    /**
     * 更新记录状态
     */
    @FormUrlEncoded
    @POST("user/updLogStatus")
    Observable<ResponseEntity> updLogStatus(@FieldMap Map<String, Object> map);

    /**
     * 用户反馈
     */
    @Multipart
    @POST("feedback/feedbackInfo")
    Observable<ResponseEntity> feedbackInfo(@Part List<MultipartBody.Part> map);

    /**
     * 查询设备锁
     */
    @FormUrlEncoded
    @POST("history/selectDeviceLock")
    Observable<RespSelectDeviceLock> selectDeviceLock(@FieldMap Map<String, Object> map);

    /**
     * 更新来电状态
     */
    @FormUrlEncoded
    @POST("user/updateCallStatus")
    Observable<ResponseEntity> updateCallStatus(@FieldMap Map<String, Object> map);

    /**
     * 查询版本
     */
    @FormUrlEncoded
    @POST("app/selectVersion")
    Observable<RespSelectVersion> selectVersion(@FieldMap Map<String, Object> map);

    /**
     * 查询历史记录
     */
    @FormUrlEncoded
    @POST("history/selectHistoryByUserId")
    Observable<RespSelectHistoryByUserId> selectHistoryByUserId(@FieldMap Map<String, Object> map);

    /**
     * 删除历史记录
     */
    @FormUrlEncoded
    @POST("history/delHistoryById")
    Observable<ResponseEntity> delHistoryById(@FieldMap Map<String, Object> map);

    /**
     * 按用户查询
     */
    @FormUrlEncoded
    @POST("relation/selectProByUserId")
    Observable<RespUserInfo> selectProByUserId(@FieldMap Map<String, Object> map);

    /**
     * 按MAC查询设备信息
     */
    @FormUrlEncoded
    @POST("equi/selectEquByMac")
    Observable<RespProInfoEntity> selectEquByMac(@FieldMap Map<String, Object> map);

    /**
     * 取消绑定
     */
    @FormUrlEncoded
    @POST("relation/unBinding")
    Observable<ResponseEntity> unBinding(@FieldMap Map<String, Object> map);

    /**
     * 更新设备
     */
    @FormUrlEncoded
    @POST("history/updateDev")
    Observable<ResponseEntity> updateDev(@FieldMap Map<String, Object> map);

    /**
     * 推送通知
     */
    @FormUrlEncoded
    @POST("user/offlinePush")
    Observable<ResponseEntity> offlinePush(@FieldMap Map<String, Object> map);

    /**
     * 获取设备状态
     */
    @FormUrlEncoded
    @POST("user/selectTableStatusByMac")
    Observable<RespSelectTableStatusByMac> selectTableStatusByMac(@FieldMap Map<String, Object> map);

    /**
     * 用户手册详情
     */
    @FormUrlEncoded
    @POST("help/userManual")
    Observable<RespUserManual> userManual(@FieldMap Map<String, Object> map);

    /**
     * 更新推送token
     */
    @FormUrlEncoded
    @POST("user/updatePushToken")
    Observable<ResponseEntity> updatePushToken(@FieldMap Map<String, Object> map);

    /**
     * 设置勿扰模式
     */
    @FormUrlEncoded
    @POST("user/dontDisturb")
    Observable<ResponseBody> setDontDissturb(@FieldMap Map<String, Object> map);
    /**
     * 查询勿扰状态
     */
    @FormUrlEncoded
    @POST("user/selectDisturb")
    Observable<ResponseBody> selectDisturb(@FieldMap Map<String, Object> map);
    /**
     * 温湿度查询
     */
    @FormUrlEncoded
    @POST("equi/temperatureAndHumidiyQuery")
    Observable<TempHumidityModel> temperatureAndHumidiyQuery(@FieldMap Map<String, Object> map);
    /**
     * 温湿度设置
     */
    @FormUrlEncoded
    @POST("equi/temperaTureAndHumiditySet")
    Observable<TempHumidityModel> temperaTureAndHumiditySet(@FieldMap Map<String, Object> map);
    /**
     * 图片显示
     */
    @FormUrlEncoded
    @POST("equi/getDevicePictures")
    Observable<RespUserManual> selectImage(@FieldMap Map<String, Integer> map);

}
