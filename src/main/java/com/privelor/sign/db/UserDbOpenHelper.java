/*
 * Opens the user SQLite database through a single lazily created helper and defines the user table
 * schema. The database name and version come from IUserConstant. onCreate builds a table with an
 * autoincrement primary key plus the columns that UserDao reads and writes by name.
 */
package com.privelor.sign.db;

import android.database.sqlite.SQLiteDatabase;

import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.db.BaseDbHelper;

/**
 * 用户模块数据库
 */
public class UserDbOpenHelper  extends BaseDbHelper implements IUserConstant {

  public static UserDbOpenHelper newInstance() {
    return UserDbHelperHolder.instance;
  }

  /**
   * The nested holder class is initialised only on the first newInstance call, and JVM class
   * initialisation guarantees that exactly one helper is created, even across threads.
   */
  private static class UserDbHelperHolder {

    static UserDbOpenHelper instance = new UserDbOpenHelper();
  }

  private UserDbOpenHelper() {
    super(ApplicationContext.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    db.execSQL(String
        .format("create table %s(id integer primary key autoincrement," + "userId integer, "
        + "username varchar(200), password varchar(20), phone varchar(20), "
            + "macAddress varchar(50), email varchar(50), sex integer, "
            + "birthday varchar(50), photo varchar(200), accType integer, "
            + "countryCode varchar(10), imConnect varchar(10), logStatus integer, "
            + "createTime varchar(200), appTypeId integer, callStatus integer, "
            + "token varchar(200), phoneModel varchar(200), "
            + "relationProId integer)", TABLE_NAME));
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
