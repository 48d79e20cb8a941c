/*
 * Holds the state of one call: the hands-free flag, call status, caller uid, pro id, record type,
 * transfer user and start time. When the call ends, addCallRecord turns that state into a
 * CallRecordEntity and hands it to a call-record service obtained through ARouter. The setters
 * must be called during the call, before addCallRecord, because the record reads the stored type
 * and start time.
 */
package com.privelor.go7.presenter;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.CallRecordArouterService;
import com.bravolin.businesslib.model.CallRecordEntity;

public class HandsfreePresenter {

    private boolean isHandsfree = false;
    /**
     * Starts at status 1015 until setCallStatus changes it.
     */
    private int callStatus = 1015;
    private long fromUid;
    private String proId;
    private int callRecordType;
    private int transferUserId;
    private long startDate;
    private CallRecordArouterService callRecordArouterService = ARouter.getInstance().navigation(CallRecordArouterService.class);

    public boolean isHandsfree() {
        return isHandsfree;
    }

    public void setHandsfree(boolean handsfree) {
        isHandsfree = handsfree;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getPadImUser() {
        // Passes an empty string as the fallback, whereas CommunicationManager passes null for the
        // same key.
        return PreferencesUtils.getString("pad_im_user", "");
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        // The uid arrives as text and is parsed with Long.valueOf, so it must be a decimal number;
        // null or non-numeric text throws NumberFormatException.
        this.fromUid = Long.valueOf(fromUid);
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public int getCallRecordType() {
        return callRecordType;
    }

    public void setCallRecordType(int callRecordType) {
        this.callRecordType = callRecordType;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getTransferUserId() {
        return transferUserId;
    }

    public void setTransferUserId(int transferUserId) {
        this.transferUserId = transferUserId;
    }

    public void addCallRecord(String number) {
        CallRecordEntity callRecordEntity = new CallRecordEntity();
        callRecordEntity.setNumber(number);
        callRecordEntity.setPhone(number);
        // The end time is taken at the moment of recording. Durations are end minus startDate: a
        // startDate of 1000 from System.currentTimeMillis and an end of 61000 give 60000 ms.
        long endDate= System.currentTimeMillis();
        callRecordEntity.setEndDate(endDate);
        callRecordEntity.setDate(TimeFormatter.getCurrentTime(TimeFormatter.getDateFormat()));
        switch (getCallRecordType()) {
            case 1001://主动拨打电话
                callRecordEntity.setCallType(1);
                callRecordEntity.setStartDate(getStartDate());
                callRecordEntity.setDuration(endDate - getStartDate());
                break;
            case 1002://接听电话
                callRecordEntity.setCallType(2);
                callRecordEntity.setStartDate(getStartDate());
                callRecordEntity.setDuration(endDate - getStartDate());
                break;
            case 1003://拒绝
                callRecordEntity.setCallType(3);
                // A refused call has no talk time, so its start equals its end and its duration is
                // 0.
                callRecordEntity.setStartDate(endDate);
                callRecordEntity.setDuration(0L);
                break;
            case 1004://转接
                callRecordEntity.setCallType(4);
                // Transfers also record the transfer target's id, converted to a string.
                callRecordEntity.setUserId(String.valueOf(getTransferUserId()));
                callRecordEntity.setStartDate(getStartDate());
                callRecordEntity.setDuration(endDate - getStartDate());
                break;
        }
        // A null or empty number discards the record, so nothing reaches the call-record service.
        if (TextUtils.isEmpty(callRecordEntity.getNumber())) return;
        callRecordArouterService.addCallRecord(callRecordEntity);
    }

}
