package com.privelor.sign.service;

import com.privelor.sign.entity.RespUserInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 平板(pro)账号接口
 */
public interface ProSignService {

    /** 平板登录 (by its mac address) */
    @FormUrlEncoded
    @POST("user/proLoginUp")
    Observable<RespUserInfo> proLoginUp(@FieldMap Map<String, Object> params);

    /** 注册平板设备 */
    @FormUrlEncoded
    @POST("equi/registerEqui")
    Observable<RespUserInfo> registerEqui(@FieldMap Map<String, Object> params);
}
