package com.privelor.sign.db;

/**
 * 用户数据库的常量
 */
public interface IUserConstant {

  //数据库名称
  String DATABASE_NAME = "aura_user.db";
  //数据库版本
  int DATABASE_VERSION = 1;

  //表名
  String TABLE_NAME = "user";

}
