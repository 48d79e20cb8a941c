/*
 * Base class for data access objects: it hands opening, closing and transactions to a BaseDbHelper
 * and keeps the SQLiteDatabase it returns in db for subclasses.
 */
package com.bravolin.base.library.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 抽象Dao
 *
 */
public abstract class BaseDao {

	protected SQLiteDatabase db;

	public BaseDao(BaseDbHelper helper) {
		this.helper = helper;
	}

	private BaseDbHelper helper;

	/**
	 * 开启事务
	 */
	public void beginTransaction() {
		// Replaces db with the handle the helper returns, so subclasses write through the
		// transaction.
		db = helper.beginTransaction();
	}

	/**
	 * 提交事务
	 */
	public void commit() {
		helper.commit();
	}

	/**
	 * 打开数据库
	 */
	public void openDb() {
		db = helper.openDb();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		helper.closeDb(db);
	}
}
