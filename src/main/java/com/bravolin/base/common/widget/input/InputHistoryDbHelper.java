/*
 * Opens the version-1 database file input_history.db on the application context, creating the
 * inputHistory table with an autoincrement id, a type column and a content column when the file is
 * first made. newInstance hands out one shared helper, created on first call through the holder
 * class's static field, which the JVM initializes once.
 */
package com.bravolin.base.common.widget.input;

import android.database.sqlite.SQLiteDatabase;

import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.db.BaseDbHelper;

public class InputHistoryDbHelper extends BaseDbHelper {

    public InputHistoryDbHelper() {
        super(ApplicationContext.getContext(), "input_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table inputHistory(id integer primary key autoincrement,type text, content text)";
        //执行创建一个表
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static InputHistoryDbHelper newInstance() {
        return InputHistoryDbHelperHolder.instance;
    }

    private static class InputHistoryDbHelperHolder {
        static InputHistoryDbHelper instance = new InputHistoryDbHelper();
    }
}
