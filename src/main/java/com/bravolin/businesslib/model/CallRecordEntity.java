package com.bravolin.businesslib.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One call of the app (table CALL_RECORD_ENTITY). The field order is the table's column order,
 * which CallRecordDaoManager reads by index from "select *".
 * callType: 1 incoming, 2 outgoing, 3 missed, 4 forwarded, 5 forwarded and missed.
 * date is the day ("yyyy-MM-dd"); startDate/endDate are epoch milliseconds; count is filled by the
 * grouped queries.
 */
@Entity
public class CallRecordEntity {
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private String number;
    private String phone;
    private long startDate;
    private long endDate;
    private String date;
    private long duration;
    private Integer callType;
    private int isread;
    private Integer count;
    private String name;
    private String pwdName;

    @Generated(hash = 1539426562)
    public CallRecordEntity(Long id, String userId, String number, String phone, long startDate,
            long endDate, String date, long duration, Integer callType, int isread, Integer count,
            String name, String pwdName) {
        this.id = id;
        this.userId = userId;
        this.number = number;
        this.phone = phone;
        this.startDate = startDate;
        this.endDate = endDate;
        this.date = date;
        this.duration = duration;
        this.callType = callType;
        this.isread = isread;
        this.count = count;
        this.name = name;
        this.pwdName = pwdName;
    }

    @Generated(hash = 1611094418)
    public CallRecordEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Integer getCallType() {
        return this.callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }

    public int getIsread() {
        return this.isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwdName() {
        return this.pwdName;
    }

    public void setPwdName(String pwdName) {
        this.pwdName = pwdName;
    }
}
