/*
 * Reads, adds and deletes inner-call log rows through a shared DaoSession. getInstance creates the
 * single instance and fetches the session. Each data method returns null or false when no session
 * is available. getCallLogs builds a raw SQL string that matches records in either direction
 * between two ids, and maps each cursor row to an InnerCallLog by column position.
 */
package com.bravolin.internalcall.manager;

import android.database.Cursor;
import android.util.Log;

import com.bravolin.businesslib.db.DaoSession;
import com.bravolin.businesslib.db.GreenDaoDBHelper;
import com.bravolin.businesslib.model.InnerCallLog;

import java.util.ArrayList;
import java.util.List;

public class InnerCallLogDaoManager {
    private static InnerCallLogDaoManager Instance;
    private static  DaoSession daoSession;

    /**
     * 单例调用保证只有这一个数据库操作方法
     */
    public static InnerCallLogDaoManager getInstance() {
        if (null == Instance) {
            synchronized (InnerCallLogDaoManager.class) {
                Instance = new InnerCallLogDaoManager();
            }
        }

        // The session is fetched on any getInstance call while it is still null, so a later call
        // can pick it up if an earlier fetch returned null.
        if (null == daoSession) {
            daoSession = GreenDaoDBHelper.getInstance().getDaoSession();
        }

        return Instance;
    }

    /**
     * 获取对话记录
     *
     * @param from_uuid   我的id
     * @param to_uuid 好友id
     * @return 对话记录列表
     */
    public List<InnerCallLog> getCallLogs(int from_uuid, int to_uuid) {
        List<InnerCallLog> data = new ArrayList<>();

        // Matches both directions: for from_uuid 3 and to_uuid 7, rows 3→7 and 7→3 are both
        // returned.
        String sql = "select * from  INNER_CALL_LOG where ( FROM_UUID = '" + from_uuid + "' and TO_UUID = '" + to_uuid +
                "') or ( FROM_UUID ='" + to_uuid + "' and TO_UUID= '" + from_uuid + "')";

        Log.i("InnerCallLogDaoManager", "获取内呼通话记录查询语句:" + sql);
        if (null != daoSession) {
            Cursor cursor = daoSession.getInnerCallLogDao().getDatabase().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                InnerCallLog info = new InnerCallLog();
                // Columns are read by position, so this mapping depends on the table's column
                // order: id, from, to, type, hang-up type, start time, duration.
                info.setId(cursor.getLong(0));
                info.setFromUuid(cursor.getInt(1));
                info.setToUuid(cursor.getInt(2));
                info.setType(cursor.getInt(3));
                info.setHangUpType(cursor.getInt(4));
                info.setStartTime(cursor.getLong(5));
                info.setDuration(cursor.getInt(6));
                info.setIsSelected(false);
                data.add(info);
            }

            cursor.close();
        } else {
            // Returning null lets callers tell "no session" apart from an empty list when no rows
            // match.
            return null;
        }

        return data;
    }

    /**
     * 添加本地通话记录
     */
    public boolean addCallLog(InnerCallLog callLog) {
        boolean isSuccess = false;
        if (null != daoSession) {
            long id = daoSession.getInnerCallLogDao().insert(callLog);
            // The returned row id is narrowed to int before the comparison, and success means that
            // value is positive.
            isSuccess = (int) id > 0;
        } else {
            return false;
        }
        return isSuccess;
    }

    /**
     * 删除本地通话记录
     */
    public boolean delCallLog(InnerCallLog callLog) {
        // Returns false for a null record or a missing session; otherwise it returns true after
        // the delete, without checking whether a row was removed.
        if (null != daoSession && null != callLog && null != daoSession) {
            daoSession.getInnerCallLogDao().delete(callLog);

        } else {
            return false;
        }
        return true;
    }
}
