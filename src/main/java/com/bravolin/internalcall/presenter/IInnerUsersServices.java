/*
 * Retrofit interface for the backend's form-encoded POST endpoints, each taking a field map and
 * returning an RxJava Observable of the parsed response type. The string constants are the form
 * keys that callers put into those maps, so client and server agree on names only through these
 * values. The presenter uses some of these constants and writes literal keys for the offline push
 * and call report requests.
 */
package com.bravolin.internalcall.presenter;

import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.internalcall.bean.RespBindNumber;
import com.bravolin.internalcall.bean.RespDevices;
import com.bravolin.internalcall.bean.RespHandsetInfo;
import com.bravolin.internalcall.model.RespSelectTableStatusByMac;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IInnerUsersServices {
    String BASE_URL = "http://192.168.1.222:8095/";

    /**
     * SRB_USERID, SRPROID_USERID and UCS_USERID all hold the same key "userId"; they are separate
     * names for the field as used by different endpoints.
     */
    String SRB_USERID = "userId";
    String SRB_ACC_TYPE = "accType";
    String SRPROID_USERID = "userId";
    String PAD_MAC = "macAddress";
    String ACR_TOID = "callTo";
    String ACR_FROMID = "callFrom";
    String ACR_CALLTYPE = "callType";
    String ACR_START_TIME = "startTime";
    String ACR_END_TIME = "endTime";
    String ACR_TYPE = "IncomingOutgoing";
    String UCS_USERID = "userId";
    String UCS_STATUS = "callStatus";

    @FormUrlEncoded
    @POST("relation/selectRelationByUserId")
    Observable<RespDevices> selectRelationByUserId(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("relation/selectProRelationNoRopeMachine")
    Observable<RespHandsetInfo> selectProRelationNoRopeMachine(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("call/addCallAccount")
    Observable<ResponseEntity> addCallAccount(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("user/updateCallStatus")
    Observable<ResponseEntity> updateCallStatus(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("user/selectRelationProIdByUserId")
    Observable<RespBindNumber> selectRelationProIdByUserId(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("user/offlinePush")
    Observable<ResponseEntity> offlinePush(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("user/selectTableStatusByMac")
    Observable<RespSelectTableStatusByMac> selectTableStatusByMac(@FieldMap Map<String, Object> maps);

    /**
     * Receives the seven fields the presenter's insertCalls puts into the map, a mix of Integer
     * and String values that are all sent as text.
     */
    @FormUrlEncoded
    @POST("calls/insertCalls")
    Observable<ResponseEntity> insertCalls(@FieldMap Map<String, Object> maps);

}
