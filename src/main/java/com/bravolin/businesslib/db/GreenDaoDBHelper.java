package com.bravolin.businesslib.db;

import android.content.Context;

/**
 * Holds the app's one greenDAO session over its database. The Application calls init(Context)
 * once; until then getDaoSession() is null, which the managers treat as "no store".
 */
public class GreenDaoDBHelper {
    private static final String DB_NAME = "go7.db";
    private static volatile GreenDaoDBHelper instance;
    private DaoSession daoSession;

    public static GreenDaoDBHelper getInstance() {
        if (instance == null) {
            synchronized (GreenDaoDBHelper.class) {
                if (instance == null) {
                    instance = new GreenDaoDBHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
