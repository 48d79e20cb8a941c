/*
 * ARouter route paths for the call-record module, each built on the "/CallRecord/" prefix.
 */
package com.bravolin.businesslib.path;

public interface ICallRecordPath {
    String BASE_PATH = "/CallRecord/";
    String ACTIVITY_CALLRECORD_DETAIL = BASE_PATH + "CallRecordDetailActivity";
    String MODEL_CALLRECORD = BASE_PATH + "CallRecordServiceManager";
}
