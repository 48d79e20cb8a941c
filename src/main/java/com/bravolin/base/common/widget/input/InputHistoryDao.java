/*
 * Reads and writes the inputHistory table in the database opened by InputHistoryDbHelper's shared
 * instance, using the db field and transaction methods inherited from BaseDao. Each query method
 * begins a transaction, runs a raw query, copies the content column of every row into a new list
 * and closes the cursor in finally. An SQLException is only printed, so the caller gets an empty
 * or partial list. check reports whether a row with exactly the same type and content exists, and
 * InputHistoryView calls it before insert so each string is stored once per type.
 */
package com.bravolin.base.common.widget.input;

import android.database.Cursor;
import android.database.SQLException;

import com.bravolin.base.library.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class InputHistoryDao extends BaseDao {

    private static final String TABLE_NAME = "inputHistory";
    // DML 插入
    private static String DML_INSERT = String.format("insert into %s (type,content) values (?,?)", TABLE_NAME);
    // DQL 所有查询
    private static String DQL_QUERY_LIST = String.format("select * from %s", TABLE_NAME);
    // DQL 类型查询
    private static String DQL_QUERY_BY_TYPE = String.format("select * from %s where type=?", TABLE_NAME);
    // DQL 内容查询
    private static String DQL_QUERY = String.format("select id as _id, type, content from %s where type=? and content=?", TABLE_NAME);

    public InputHistoryDao() {
        super(InputHistoryDbHelper.newInstance());
    }

    /**
     * 插入数据
     *
     * @param type    类型
     * @param content 内容
     */
    public void insert(int type, String content) {
        try {
            beginTransaction();
            // The int type is bound as an argument and stored in the text column as its string
            // form; a failing insert is printed and the method returns normally without
            // committing.
            db.execSQL(DML_INSERT, new Object[]{type, content});
            commit();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public List<String> quertList() {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = db.rawQuery(DQL_QUERY_LIST, new String[]{});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("content")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询指定 Type 的数据
     */
    public List<String> quertByType(int type) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            // The type is bound as its string form, for example 2 becomes "2", which matches the
            // text value that insert wrote for the same type.
            cursor = db.rawQuery(DQL_QUERY_BY_TYPE, new String[]{String.valueOf(type)});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("content")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 查询指定内容的数据
     */
    public List<String> quertByContent(int type, String content) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            beginTransaction();
            // This is a substring search: content "ab" is bound as "%ab%", so "cab" and "abc" both
            // match, and SQLite's LIKE ignores ASCII case by default. A % or _ in the typed text
            // acts as a wildcard. Rows come back in ascending autoincrement id, which is insertion
            // order.
            cursor = db.rawQuery("select id as _id, type, content from " + TABLE_NAME + " where type " + " =? " + "and content like ?" + " order by id ", new String[]{String.valueOf(type), "%" + content + "%"});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("content")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 插入检查，是否存在
     */
    public boolean check(int type, String content) {
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = db.rawQuery(DQL_QUERY, new String[]{String.valueOf(type), content});
            // moveToNext is true only when at least one row matched exactly; finally still closes
            // the cursor before the value is returned.
            return cursor.moveToNext();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This line is reached only after an SQLException, so a failed lookup reports the content
        // as not stored.
        return false;
    }
}
