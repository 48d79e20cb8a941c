package com.bravolin.internalcall.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***
 * 用户内部呼叫的通话记录
 */
public class InnerCallLog {
    private int mId; // 通话ID号(通话计算之间的唯一ID号)
    private int mFromUuid; // 主动呼叫方的ID
    private int mToUuid; // 被动呼叫方的ID
    private long mStartTime; // 通话开始时间
    private int mCallDuration; // 通话时长（秒）

    // 页面使用的字段
    private boolean isSelected = false;

    public InnerCallLog() {

    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getFromUuid() {
        return mFromUuid;
    }

    public void setFromUuid(int fromUuid) {
        this.mFromUuid = fromUuid;
    }

    public int getToUuid() {
        return mToUuid;
    }

    public void setToUuid(int toUuid) {
        this.mToUuid = toUuid;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public int getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(int callDuration) {
        this.mCallDuration = callDuration;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. "HH"
        // is the 0–23 hour, so 15:20 and 03:20 print differently. "yyy" still
        // prints a four-digit year in full.
        SimpleDateFormat formater = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());

        // mStartTime is read as epoch milliseconds. A log that was never given a start time prints
        // the epoch origin in local time.
        return String.format("id=%d, fromuuid=%d, touuid=%d,starttime = %s,duration=%d"
                , mId, mFromUuid, mToUuid, formater.format(new Date(mStartTime)), mCallDuration);
    }
}
