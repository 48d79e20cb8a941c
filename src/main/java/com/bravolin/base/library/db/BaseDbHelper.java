/*
 * Hands subclasses one writable database kept in db. beginTransaction and openDb both assign it
 * from getWritableDatabase. commit marks the open transaction on db successful and ends it. All
 * four methods synchronize on the helper instance, so they do not interleave with each other.
 */
package com.bravolin.base.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助基类: 事务的开启/提交, 数据库的打开/关闭
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {
    /**
     * 最近一次 beginTransaction/openDb 得到的数据库
     */
    protected SQLiteDatabase db;

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 开启事务
     */
    public synchronized SQLiteDatabase beginTransaction() {
        db = getWritableDatabase();
        // The transaction stays open until commit is called on this helper.
        db.beginTransaction();
        return db;
    }

    /**
     * 提交事务
     */
    public synchronized void commit() {
        // commit does nothing when no database was taken, the database is closed, or no
        // transaction is open.
        if (db != null && db.isOpen() && db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 打开数据库
     */
    public synchronized SQLiteDatabase openDb() {
        db = getWritableDatabase();
        return db;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDb(SQLiteDatabase database) {
        // Only the database passed in is closed. db keeps its reference.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
