package com.bravolin.businesslib.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One intercom call (table INNER_CALL_LOG); the field order is the column order that
 * InnerCallLogDaoManager reads by index. isSelected belongs to the delete screen, not the table.
 * getId() gives the id as a primitive (0 before insert) so callers may compare ids with ==.
 */
@Entity
public class InnerCallLog {
    @Id(autoincrement = true)
    private Long id;
    private int fromUuid;
    private int toUuid;
    private Integer type;
    private int hangUpType;
    private long startTime;
    private int duration;
    @Transient
    private boolean isSelected;

    @Generated(hash = 1306532046)
    public InnerCallLog(Long id, int fromUuid, int toUuid, Integer type, int hangUpType, long startTime,
            int duration) {
        this.id = id;
        this.fromUuid = fromUuid;
        this.toUuid = toUuid;
        this.type = type;
        this.hangUpType = hangUpType;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Generated(hash = 1418658298)
    public InnerCallLog() {
    }

    public long getId() {
        return this.id == null ? 0 : this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFromUuid() {
        return this.fromUuid;
    }

    public void setFromUuid(int fromUuid) {
        this.fromUuid = fromUuid;
    }

    public int getToUuid() {
        return this.toUuid;
    }

    public void setToUuid(int toUuid) {
        this.toUuid = toUuid;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getHangUpType() {
        return this.hangUpType;
    }

    public void setHangUpType(int hangUpType) {
        this.hangUpType = hangUpType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
