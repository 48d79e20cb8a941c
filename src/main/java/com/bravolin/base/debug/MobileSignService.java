package com.bravolin.base.debug;

import com.bravolin.base.library.entity.ResponseEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 接口定义类
 */
public interface MobileSignService {

    /**
     * 测试接口
     */
    @FormUrlEncoded
    @POST("help/test")
    Observable<ResponseEntity> test(@FieldMap Map<String, Object> params);


    /**
     * 用户手册
     */
    @FormUrlEncoded
    @POST("relation/macBinding")
    Observable<ResponseEntity> userManual(@FieldMap Map<String, Object> params);

}
