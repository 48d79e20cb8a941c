/*
 * Stores inner-call records in a local SQLite table through a nested helper, with the singleton
 * model forwarding every operation to one DBHelper. Each helper method calls beginTransaction,
 * runs a bound statement or raw query on the base helper's db, then commits. A SQLException is
 * printed and swallowed, so callers get an empty list or null instead of an exception. addCallLog
 * inserts a record, then reads back the row with the highest id as its result. getCallLogs turns
 * non-positive ids into the text "*" before querying both call directions.
 */
package com.bravolin.internalcall.model;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.db.BaseDbHelper;
import com.bravolin.internalcall.bean.InnerCallLog;

import java.util.ArrayList;
import java.util.List;

public class GenInnerCallLogModel {
    private static GenInnerCallLogModel self;
    /**
     * One helper per model instance, created together with the singleton; it opens the database
     * file named below.
     */
    private DBHelper mDbHelper = new DBHelper();

    public static GenInnerCallLogModel getInstance(){
        if(self == null){
            self = new GenInnerCallLogModel();
        }
        return self;
    }

    /**
     * 新增通话记录
     *
     * @param callLog
     * @return 最新插入的通话记录
     */
    public InnerCallLog addCallLog(InnerCallLog callLog) {
        mDbHelper.insert(callLog);
        // quertNew returns the row with the largest id; it returns null if the table is empty or
        // the query throws.
        return mDbHelper.quertNew();
    }

    /**
     * 更新通话时长
     *
     * @param id
     * @param duration
     */
    public void updateCallLogDuration(int id, int duration) {
        // Looking the row up first means an unknown id leaves the table untouched; otherwise the
        // whole row is rewritten with the new duration.
        InnerCallLog callLog = mDbHelper.quertById(id);
        // 更新通话时长
        if(callLog != null){
            callLog.setCallDuration(duration);
            mDbHelper.update(callLog);
        }
    }

    /**
     * 更新通话记录
     *
     * @param callLog
     */
    public void updateCallLog(InnerCallLog callLog) {
        // Every column is overwritten from the values in callLog, and the row is matched by its
        // id.
        mDbHelper.update(callLog);
    }

    /**
     * 删除通话记录
     *
     * @param id
     */
    public void deleteCallLog(int id) {
        mDbHelper.delete(id);
    }

    /**
     * 获取通话记录
     *
     * @param fromuuid 通话发起者id
     * @param touuid 通话接收者id
     */
    public List<InnerCallLog> getCallLogs(int fromuuid, int touuid) {
        // A non-positive id is replaced by "*", so getCallLogs(0, 5) passes "*" and "5" to quert
        // as bound text values.
        String fromuuidStr = "*";
        String touuidStr = "*";
        if(fromuuid > 0){
            fromuuidStr = String.valueOf(fromuuid);
        }
        if(touuid > 0){
            touuidStr = String.valueOf(touuid);
        }
        return mDbHelper.quert(fromuuidStr, touuidStr);
    }

    /**
     * Private so that instances only come from getInstance.
     */
    private GenInnerCallLogModel(){

    }

    /**
     * Non-static inner helper that owns the schema and every SQL statement for the call_log table.
     */
    class DBHelper extends BaseDbHelper {

        private static final String DATABASE_NAME = "aura_inner_call_log.db";

        private static final int DATABASE_VERSION = 1;

        private static final String TABLE_NAME = "call_log";

        /**
         * 执行插入的sql
         */
        private final String DML_INSERT = String.format(
                "insert into %s (fromuuid, touuid, starttime, duration) values(?,?,?,?)", TABLE_NAME);

        /**
         * 执行更新的sql
         */
        private final String DML_UPDATE = String.format(
                "update %s set fromuuid=?,touuid=?,starttime=?,duration=? where id = ?", TABLE_NAME);

        /**
         * 执行删除的sql
         */
        private final String DML_DELETE = String.format(
                "delete from %s where id = ?", TABLE_NAME);

        /**
         * 执行查询的sql
         */
        private final String DQL_QUERY_LIST = String.format("select * from %s where " +
                " (fromuuid=? and touuid=?) or (fromuuid=? and touuid=?) ORDER BY starttime ASC", TABLE_NAME);

        /**
         * Uses the application-wide context, so the helper can be built without any Activity.
         */
        public DBHelper() {
            super(ApplicationContext.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names here must match the names that the SQL strings above and the cursor
            // reads below use: id, fromuuid, touuid, starttime, duration.
            String DATABASE_CREATE = String
                    .format("create table %s(id integer primary key autoincrement, fromuuid integer, touuid integer, starttime long, duration integer )", TABLE_NAME);

            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * 插入通话记录
         * @param callLog
         */
        public void insert(InnerCallLog callLog) {
            // The id column is left out so the autoincrement key assigns it; the duration comes
            // from getCallDuration.
            try {
                beginTransaction();
                db.execSQL(DML_INSERT, new Object[] {
                        callLog.getFromUuid(),
                        callLog.getToUuid(),
                        callLog.getStartTime(),
                        callLog.getCallDuration(),
                });
                // Commit is reached only when execSQL did not throw.
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * 更新通话记录
         * @param callLog
         */
        public void update(InnerCallLog callLog) {
            try {
                beginTransaction();
                // The id is the last bind value because it fills the placeholder in the where
                // clause, after the four set columns.
                db.execSQL(DML_UPDATE, new Object[] {
                        callLog.getFromUuid(),
                        callLog.getToUuid(),
                        callLog.getStartTime(),
                        callLog.getCallDuration(),
                        callLog.getId()
                });
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * 删除通话记录
         * @param id
         */
        public void delete(int id) {
            try {
                beginTransaction();
                db.execSQL(DML_DELETE, new Object[] {
                        id
                });
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * 根据fromuuid、touuid查询通话记录
         * @param fromuuid
         * @param touuid
         * @return 双方之间的通话记录列表
         */
        public List<InnerCallLog> quert(String fromuuid, String touuid) {
            Cursor c = null;
            List<InnerCallLog> callLogs = new ArrayList<>();
            try {
                beginTransaction();
                // Arguments go in the order from, to, to, from to fill both direction groups; for
                // ids "3" and "7" this binds 3,7,7,3, and rows come back oldest first by
                // starttime.
                c = db.rawQuery(DQL_QUERY_LIST, new String[] {
                        fromuuid, touuid, touuid, fromuuid
                });
                if (c != null && c.moveToFirst()) {
                    do {
                        InnerCallLog callLog = new InnerCallLog();
                        // Unlike the GreenDao manager, columns are looked up by name, so the
                        // mapping does not depend on column order.
                        callLog.setId(c.getInt(c.getColumnIndex("id")));
                        callLog.setFromUuid(c.getInt(c.getColumnIndex("fromuuid")));
                        callLog.setToUuid(c.getInt(c.getColumnIndex("touuid")));
                        callLog.setStartTime(c.getLong(c.getColumnIndex("starttime")));
                        callLog.setCallDuration(c.getInt(c.getColumnIndex("duration")));
                        callLogs.add(callLog);
                    } while (c.moveToNext());
                }
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the cursor on every exit path, including after a
                // SQLException.
                if (c != null) {
                    c.close();
                }
            }
            return callLogs;
        }

        /**
         *根据主键查询通话数据
         * @param id
         * @return 对应的通话记录，没有时为null
         */
        public InnerCallLog quertById(int id) {
            Cursor c = null;
            InnerCallLog callLog = null;
            try {
                beginTransaction();
                // The int id is turned into a string because rawQuery takes its selection
                // arguments as strings.
                c = db.rawQuery("select * from " + TABLE_NAME + " where " +
                        " id = ?", new String[] {
                        id+""
                });
                if (c != null && c.moveToFirst()) {
                    callLog = new InnerCallLog();
                    callLog.setId(c.getInt(c.getColumnIndex("id")));
                    callLog.setFromUuid(c.getInt(c.getColumnIndex("fromuuid")));
                    callLog.setToUuid(c.getInt(c.getColumnIndex("touuid")));
                    callLog.setStartTime(c.getLong(c.getColumnIndex("starttime")));
                    callLog.setCallDuration(c.getInt(c.getColumnIndex("duration")));
                    // Closing and committing happen before the early return; the finally block
                    // still runs afterwards.
                    c.close();
                    commit();
                    return callLog;
                }
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return callLog;
        }

        /**
         * Returns the row with the largest id, which addCallLog treats as the newly inserted
         * record; null when the table has no rows.
         */
        public InnerCallLog quertNew() {
            Cursor c = null;
            InnerCallLog callLog = null;
            try {
                beginTransaction();
                // The subquery picks max(id), and the argument array is empty because the
                // statement has no placeholders.
                c = db.rawQuery("select * from " + TABLE_NAME + " where" +
                        " id = (select max(id) from " + TABLE_NAME + ")", new String[] {

                });
                if (c != null && c.moveToFirst()) {
                    callLog = new InnerCallLog();
                    callLog.setId(c.getInt(c.getColumnIndex("id")));
                    callLog.setFromUuid(c.getInt(c.getColumnIndex("fromuuid")));
                    callLog.setToUuid(c.getInt(c.getColumnIndex("touuid")));
                    callLog.setStartTime(c.getLong(c.getColumnIndex("starttime")));
                    callLog.setCallDuration(c.getInt(c.getColumnIndex("duration")));
                    c.close();
                    commit();
                    return callLog;
                }
                commit();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return callLog;
        }

    }
}
