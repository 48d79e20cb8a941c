/*
 * Exposes the call record database to other modules as an ARouter service registered at
 * /CallRecord/CallRecordServiceManager, forwarding calls to the CallRecordDaoManager singleton.
 */
package com.bravolin.callrecord.manager;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.businesslib.interfere.CallRecordArouterService;
import com.bravolin.businesslib.model.CallRecordEntity;

import java.util.List;

/**
 * 呼叫
 */
@Route(path = "/CallRecord/CallRecordServiceManager", name = "CallRecordService")
public class CallRecordServiceManager implements CallRecordArouterService
{

    @Override
    public boolean addCallRecord(CallRecordEntity callRecordEntity) {
        return CallRecordDaoManager.getInstance().addCallRecord(callRecordEntity);
    }

    @Override
    public boolean updateCallRecord(CallRecordEntity callRecordEntity) {
        return CallRecordDaoManager.getInstance().updateCallRecord(callRecordEntity);
    }

    @Override
    public boolean detelCallRecord(CallRecordEntity callRecordEntity) {
        return CallRecordDaoManager.getInstance().detelCallRecord(callRecordEntity);
    }

    @Override
    public List<CallRecordEntity> getCallRecordList() {
        // Returns the grouped list with a count per group, not raw rows: type 0 is not 3, so all
        // call types are included.
        return CallRecordDaoManager.getInstance().getCallRecordForType(0);
    }

    @Override
    public List<CallRecordEntity> getCallRecordForPhone(String phone, String userId) {
        // Always returns null; no lookup is performed.
        return null;
    }

    @Override
    public boolean detelAllCallRecord() {
        return CallRecordDaoManager.getInstance().detelAllCallRecord();
    }

    @Override
    public void init(Context context) {

    }

}
