/*
 * Stores and reads call records in a greenDAO database, and posts the string event 20006 on the
 * default EventBus after each write. Callers go through getInstance, which also lazily fetches the
 * shared DaoSession from GreenDaoDBHelper. Every method checks that session and does nothing when
 * it is missing, returning false or null where it has a return value. Writes use the generated DAO
 * or raw SQL on its database, while list queries run raw SQL and copy cursor columns by position
 * into new CallRecordEntity objects.
 */
package com.bravolin.callrecord.manager;

import android.database.Cursor;
import android.util.Log;

import com.bravolin.businesslib.db.CallRecordEntityDao;
import com.bravolin.businesslib.db.DaoSession;
import com.bravolin.businesslib.db.GreenDaoDBHelper;
import com.bravolin.businesslib.model.CallRecordEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通话记录
 */
public class CallRecordDaoManager {

    private static String TAG = "CallRecordDaoManager";

    private static CallRecordDaoManager Instance;

    /**
     * Shared by all methods; it stays null until getInstance obtains a session, and each later
     * getInstance call tries again while it is null.
     */
    private static DaoSession daoSession;

    /**
     * Creates the singleton with double-checked locking, then fetches the session outside the lock
     * on any call where it is still null, so a session that was unavailable earlier is picked up
     * later.
     */
    public static CallRecordDaoManager getInstance() {
        if (Instance == null) {
            synchronized (CallRecordDaoManager.class) {
                if (Instance == null) {
                    Instance = new CallRecordDaoManager();
                }
            }
        }
        if (daoSession == null) {
            daoSession = GreenDaoDBHelper.getInstance().getDaoSession();
        }
        return Instance;
    }

    public boolean addCallRecord(CallRecordEntity callRecordEntity) {
        if (daoSession != null) {
            // insert returns the new row id; only a positive id counts as success, so the event
            // and true come only after a row was stored.
            long rowID = daoSession.getCallRecordEntityDao().insert(callRecordEntity);
            if (rowID > 0) {
                EventBus.getDefault().post("20006");
                Log.i(TAG, "添加通话记录");
                return true;
            }
        }
        return false;
    }

    public boolean updateCallRecord(CallRecordEntity callRecordEntity) {
        if (daoSession != null) {
            // update gives no row count back, so true here means only that a session existed, not
            // that a matching row changed.
            daoSession.getCallRecordEntityDao().update(callRecordEntity);
            EventBus.getDefault().post("20006");
            Log.i(TAG, "更新通话记录");
            return true;
        }
        return false;
    }

    public boolean detelCallRecord(CallRecordEntity callRecordEntity) {
        if (daoSession != null) {
            // As with update, true is returned and the event is posted even when no row matched
            // the entity's key.
            daoSession.getCallRecordEntityDao().delete(callRecordEntity);
            EventBus.getDefault().post("20006");
            Log.i(TAG, "删除某一条通话记录");
            return true;
        }
        return false;
    }

    public boolean detelAllCallRecord() {
        if (daoSession != null) {
            daoSession.getCallRecordEntityDao().deleteAll();
            EventBus.getDefault().post("20006");
            Log.i(TAG, "删除所有通话记录");
            return true;
        }
        return false;
    }

    //根据类型删除CallRecordEntity
    public void detelAllCallRecordForType(int callType) {
        if (daoSession != null) {
            // Runs one DELETE over every row of the given type; the 'WithoutDetaching' variant
            // leaves entities already cached in the DAO's identity scope attached.
            daoSession.getCallRecordEntityDao().queryBuilder()
                    .where(CallRecordEntityDao.Properties.CallType.eq(callType))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            EventBus.getDefault().post("20006");
            Log.i(TAG, "根据类型删除通话记录");
        }
    }

    //根据号码、时间删除CallRecordEntity
    public void deleteByNumDate(String num, String date) {
        if (daoSession != null) {

            // The two conditions passed to where are ANDed, so only rows matching both number and
            // date go; the event is posted even when nothing matched.
            daoSession.getCallRecordEntityDao().queryBuilder()
                    .where(CallRecordEntityDao.Properties.Number.eq(num),CallRecordEntityDao.Properties.Date.eq(date))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            EventBus.getDefault().post("20006");
            Log.i(TAG, "根据号码、时间删除通话记录");
        }
    }
    //根据号码、时间、类型
    public void deleteByNumDateType(String num, String date, int callType) {
        // callType is an int concatenated into the SQL text, while num and date are bound to the
        // two ? marks in that order.
        String sql = "delete from "+" CALL_RECORD_ENTITY where NUMBER =? and DATE=? and CALL_TYPE="+callType;

        if (daoSession != null) {
            daoSession.getCallRecordEntityDao().getDatabase().execSQL(sql, new Object[]{num, date});

            EventBus.getDefault().post("20006");
            Log.i(TAG, "根据号码，日期，类型删除通话记录");
        }
    }

    //根据号码、时间、类型、用户id删除CallRecordEntity
    public void deleteByNumDateTypeId(String num, String date, int callType, String userId) {
        String sql = "delete from "+" CALL_RECORD_ENTITY where NUMBER =? and USER_ID=? and DATE=? and CALL_TYPE="+callType;

        if (daoSession != null) {
            // Bind values must follow the placeholder order NUMBER, USER_ID, DATE, which is why
            // userId sits between num and date.
            daoSession.getCallRecordEntityDao().getDatabase().execSQL(sql, new Object[]{num, userId, date});

            EventBus.getDefault().post("20006");
            Log.i(TAG, "根据号码，日期，类型，用户id删除通话记录");
        }
    }

    public List<CallRecordEntity> getCallRecordList() {
        if (daoSession != null) {
            // Returns every stored row, ungrouped and without a count.
            return daoSession.getCallRecordEntityDao().loadAll();
        }
        return null;
    }

    //根据类型查询CallRecordEntity
    public List<CallRecordEntity> getCallRecordForType(int callType) {

        String sql;
        // Type 3 selects CALL_TYPE 3 and 5 together; any other value applies no type filter and
        // returns all types, which the service's getCallRecordList relies on by passing 0.
        if (3==callType) {
            // Grouping by PWD_NAME, NUMBER, CALL_TYPE and DATE folds repeated calls into one row
            // whose tenth column is the group size; for example, three rows with the same number,
            // type, date and PWD_NAME come back as one entity with count 3.
            sql = "select NAME,USER_ID,NUMBER,PHONE,CALL_TYPE,DATE,START_DATE,END_DATE,PWD_NAME,count(*) from CALL_RECORD_ENTITY where CALL_TYPE=3  or CALL_TYPE=5 " +
                    "group by PWD_NAME,NUMBER,CALL_TYPE,DATE order by _id desc";
        }else {
            sql = "select NAME,USER_ID,NUMBER,PHONE,CALL_TYPE,DATE,START_DATE,END_DATE,PWD_NAME,count(*) from CALL_RECORD_ENTITY " +
                    "group by PWD_NAME,NUMBER,CALL_TYPE,DATE order by _id desc";
        }

        if (daoSession != null) {
            List<CallRecordEntity> list = new ArrayList<>();
            CallRecordEntity recordEntity;
            Cursor c = daoSession.getCallRecordEntityDao().getDatabase().rawQuery(sql, null);
            // Cursor indexes 0 to 9 follow the select list order, so changing that list means
            // changing these reads too.
            while (c.moveToNext()) {
                recordEntity = new CallRecordEntity();
                recordEntity.setName(c.getString(0));
                recordEntity.setUserId(c.getString(1));
                recordEntity.setNumber(c.getString(2));
                recordEntity.setPhone(c.getString(3));
                recordEntity.setCallType(c.getInt(4));
                recordEntity.setDate(c.getString(5));
                recordEntity.setStartDate(c.getLong(6));
                recordEntity.setEndDate(c.getLong(7));
                recordEntity.setPwdName(c.getString(8));
                recordEntity.setCount(c.getInt(9));
                list.add(recordEntity);
            }
            // No matching rows give an empty list, while a missing session gives null, so callers
            // must handle both.
            c.close();
            return list;
        }
        return null;
    }

    //根据用户id,类型查询CallRecordEntity
    public List<CallRecordEntity> getCallRecordForTypeAndUserId(int callType, String userId) {

        String sql;
        // As in getCallRecordForType, type 3 here matches CALL_TYPE 3 and 5. Any other
        // value filters by user id alone.
        if (3==callType) {
            sql = "select NAME,USER_ID,NUMBER,PHONE,CALL_TYPE,DATE,START_DATE,END_DATE,PWD_NAME,count(*) from CALL_RECORD_ENTITY where (CALL_TYPE=3 or CALL_TYPE=5) and USER_ID=? " +
                    "group by PWD_NAME,NUMBER,CALL_TYPE,DATE order by _id desc";
        }else {
            sql = "select NAME,USER_ID,NUMBER,PHONE,CALL_TYPE,DATE,START_DATE,END_DATE,PWD_NAME,count(*) from CALL_RECORD_ENTITY where USER_ID=? " +
                    "group by PWD_NAME,NUMBER,CALL_TYPE,DATE order by _id desc";
        }

        if (daoSession != null) {
            List<CallRecordEntity> list = new ArrayList<>();
            CallRecordEntity recordEntity;
            // String.valueOf binds a null userId as the text null rather than as SQL NULL.
            Cursor c = daoSession.getCallRecordEntityDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(userId)});
            while (c.moveToNext()) {
                recordEntity = new CallRecordEntity();
                recordEntity.setName(c.getString(0));
                recordEntity.setUserId(c.getString(1));
                recordEntity.setNumber(c.getString(2));
                recordEntity.setPhone(c.getString(3));
                recordEntity.setCallType(c.getInt(4));
                recordEntity.setDate(c.getString(5));
                recordEntity.setStartDate(c.getLong(6));
                recordEntity.setEndDate(c.getLong(7));
                recordEntity.setPwdName(c.getString(8));
                recordEntity.setCount(c.getInt(9));
                list.add(recordEntity);
            }
            c.close();
            return list;
        }
        return null;
    }

    //根据号码、日期查询CallRecordEntity多条
    public List<CallRecordEntity> getCallRecordForNumDate(String num,String date) {
        // select * returns the table's columns in schema order, so the indexes below depend on
        // that order; this query fills neither name nor PWD_NAME and returns raw rows without
        // grouping or count.
        String sql = "select * from  CALL_RECORD_ENTITY where NUMBER=? AND DATE=? order by _id desc";

        if (daoSession != null) {
            List<CallRecordEntity> list = new ArrayList<>();
            CallRecordEntity recordEntity;
            Cursor c = daoSession.getCallRecordEntityDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(num), String.valueOf(date)});
            while (c.moveToNext()) {

                recordEntity = new CallRecordEntity();
                recordEntity.setId(c.getLong(0));
                recordEntity.setUserId(c.getString(1));
                recordEntity.setNumber(c.getString(2));
                recordEntity.setPhone(c.getString(3));
                recordEntity.setStartDate(c.getLong(4));
                recordEntity.setEndDate(c.getLong(5));

                recordEntity.setDate(c.getString(6));
                recordEntity.setDuration(c.getLong(7));
                recordEntity.setCallType(c.getInt(8));
                recordEntity.setIsread(c.getInt(9));

                list.add(recordEntity);
            }
            c.close();
            return list;
        }
        return null;
    }

    //根据号码、日期、类型查询CallRecordEntity多条
    public List<CallRecordEntity> getCallRecordForNumDateType(String num,String date, int callType) {
        // Like getCallRecordForNumDate, but filtered by an int type concatenated into the SQL; it
        // also reads columns 11 and 12 as name and PWD_NAME, while column 10 is not read.
        String sql = "select * from  CALL_RECORD_ENTITY where CALL_TYPE="+callType+" AND NUMBER=? AND DATE=? order by _id desc";

        if (daoSession != null) {
            List<CallRecordEntity> list = new ArrayList<>();
            CallRecordEntity recordEntity;
            Cursor c = daoSession.getCallRecordEntityDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(num), String.valueOf(date)});
            while (c.moveToNext()) {

                recordEntity = new CallRecordEntity();
                recordEntity.setId(c.getLong(0));
                recordEntity.setUserId(c.getString(1));
                recordEntity.setNumber(c.getString(2));
                recordEntity.setPhone(c.getString(3));
                recordEntity.setStartDate(c.getLong(4));
                recordEntity.setEndDate(c.getLong(5));

                recordEntity.setDate(c.getString(6));
                recordEntity.setDuration(c.getLong(7));
                recordEntity.setCallType(c.getInt(8));
                recordEntity.setIsread(c.getInt(9));
                recordEntity.setName(c.getString(11));
                recordEntity.setPwdName(c.getString(12));

                list.add(recordEntity);
            }
            c.close();
            return list;
        }
        return null;
    }

}
