/*
 * Declares an ARouter provider contract for reading and changing stored call records. It lists all
 * records, filters by a number together with an imPhone value, and adds, updates or deletes one
 * record or all of them, each write reporting success as a boolean.
 */
package com.bravolin.businesslib.interfere;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.CallRecordEntity;

import java.util.List;

public interface CallRecordArouterService extends IProvider {

    /**
     * 查询通话记录
     *
     * @return
     */
    List<CallRecordEntity> getCallRecordList();

    /**
     * 查询某个通话记录
     *
     * @return
     */
    List<CallRecordEntity> getCallRecordForPhone(String number, String imPhone);

    /**
     * 添加通话记录
     *
     * @param callRecordEntity
     * @return
     */
    boolean addCallRecord(CallRecordEntity callRecordEntity);

    /**
     * 更新某个通话记录
     *
     * @return
     */
    boolean updateCallRecord(CallRecordEntity callRecordEntity);

    /**
     * 删除某个通话记录
     *
     * @return
     */
    boolean detelCallRecord(CallRecordEntity callRecordEntity);

    /**
     * 删除所有通话记录
     */
    boolean detelAllCallRecord();
}
