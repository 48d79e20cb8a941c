/*
 * Stores user records in a local SQLite table and reads them back, using a DAO built on a shared
 * helper singleton. insert and update bind the UserInfo getters positionally into prepared SQL,
 * while the query methods rebuild UserInfo objects column by column by name. Every method wraps
 * its statement in beginTransaction()/commit() from the base class. SQLException is printed and
 * swallowed, so callers see an empty list, null or false instead of an exception. replace is the
 * upsert entry point: it opens the database, checks for an existing userId, then calls update or
 * insert, and closes it.
 */
package com.privelor.sign.db;

import android.database.Cursor;
import android.database.SQLException;

import com.privelor.sign.entity.UserInfo;
import com.bravolin.base.library.db.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao implements IUserConstant {

  /**
   * The column list and the 19 placeholders must stay in the same order as the argument array
   * built in insert. The autoincrement id column is left out so SQLite assigns it.
   */
  private static String DML_INSERT = String.format("insert into %s (userId, username, password, "
      + "phone, macAddress, email, sex, birthday, photo, accType, countryCode, "
      + "imConnect, logStatus, createTime, appTypeId, callStatus, token, phoneModel, relationProId)"
      + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", TABLE_NAME);

  private static String DQL_QUERY_LIST = String.format("select * from %s", TABLE_NAME);

  /**
   * Nineteen SET placeholders plus the WHERE placeholder make 20 bind arguments, so update passes
   * getUserId() twice, first as the new value and last as the match key.
   */
  private static String DML_UPDATE = String.format("update %s set userId=?,username=?,password=?,"
      + "phone=?,macAddress=?,email=?,sex=?,birthday=?,photo=?,accType=?,countryCode=?,"
      + "imConnect=?,logStatus=?,createTime=?,appTypeId=?,callStatus=?,token=?, "
      + "phoneModel=?, relationProId=? where userId = ?", TABLE_NAME);

  /**
   * userId has no unique constraint in the schema, so this can return several rows for one id.
   */
  private static String DQL_QUERY = String.format("select * from %s where userId=?", TABLE_NAME);

  /**
   * Every UserDao shares the single UserDbOpenHelper instance, so all DAOs work on the same
   * database file.
   */
  public UserDao() {
    super(UserDbOpenHelper.newInstance());
  }

  /**
   * Adds a new row without checking for an existing userId; calling it twice for the same user
   * leaves duplicate rows, which is why replace checks first.
   */
  public void insert(UserInfo userInfo) {
    try {
      beginTransaction();
      db.execSQL(DML_INSERT,
          new Object[]{userInfo.getUserId(),userInfo.getUsername(),userInfo.getPassword(),
              userInfo.getPhone(),userInfo.getMacAddress(),userInfo.getEmail(),
              userInfo.getSex(),userInfo.getBirthday(),userInfo.getPhoto(),
              userInfo.getAccType(),userInfo.getCountryCode(),userInfo.getImConnect(),
          userInfo.getLogStatus(),userInfo.getCreateTime(),userInfo.getAppTypeId(),
          userInfo.getCallStatus(),userInfo.getToken(),userInfo.getPhoneModel(),
          userInfo.getRelationProId()
          });
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      // commit() runs in finally, so it is reached whether or not execSQL threw.
      commit();
    }
  }

  /**
   * Reads every row of the table into a new UserInfo each; on an empty table or a caught
   * SQLException it returns the list built so far, possibly empty, and never null.
   */
  public List<UserInfo> queryList() {
    List<UserInfo> userInfos = new ArrayList<>();
    Cursor cursor = null;
    try {
      beginTransaction();
      cursor = db.rawQuery(DQL_QUERY_LIST, new String[]{});
      // Columns are looked up by name, not position, so the SELECT * column order does not matter
      // here.
      while (cursor.moveToNext()) {
        int userId = cursor.getInt(cursor.getColumnIndex("userId"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String macAddress = cursor.getString(cursor.getColumnIndex("macAddress"));
        String email= cursor.getString(cursor.getColumnIndex("email"));
        int sex = cursor.getInt(cursor.getColumnIndex("sex"));
        String birthday= cursor.getString(cursor.getColumnIndex("birthday"));
        int accType = cursor.getInt(cursor.getColumnIndex("accType"));
        String photo= cursor.getString(cursor.getColumnIndex("photo"));
        int logStatus = cursor.getInt(cursor.getColumnIndex("logStatus"));
        String countryCode= cursor.getString(cursor.getColumnIndex("countryCode"));
        int appTypeId = cursor.getInt(cursor.getColumnIndex("appTypeId"));
        String imConnect= cursor.getString(cursor.getColumnIndex("imConnect"));
        int callStatus = cursor.getInt(cursor.getColumnIndex("callStatus"));
        String createTime= cursor.getString(cursor.getColumnIndex("createTime"));
        String token= cursor.getString(cursor.getColumnIndex("token"));
        String phoneModel= cursor.getString(cursor.getColumnIndex("phoneModel"));
        int relationProId = cursor.getInt(cursor.getColumnIndex("relationProId"));
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        userInfo.setUsername(username);
        userInfo.setPassword(password);
        userInfo.setPhone(phone);
        userInfo.setMacAddress(macAddress);
        userInfo.setEmail(email);
        userInfo.setSex(sex);
        userInfo.setBirthday(birthday);
        userInfo.setAccType(accType);
        userInfo.setPhoto(photo);
        userInfo.setLogStatus(logStatus);
        userInfo.setCountryCode(countryCode);
        userInfo.setAppTypeId(appTypeId);
        userInfo.setImConnect(imConnect);
        userInfo.setCallStatus(callStatus);
        userInfo.setCreateTime(createTime);
        userInfo.setToken(token);
        userInfo.setPhoneModel(phoneModel);
        userInfo.setRelationProId(relationProId);
        userInfos.add(userInfo);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      commit();
    }
    return userInfos;
  }

  /**
   * Returns null when no row matches. If several rows share the id, the loop overwrites userInfo
   * on each pass, so the last row read is returned.
   */
  public UserInfo quertByID(String userId){
    Cursor cursor = null;
    UserInfo userInfo = null;
    try {
      beginTransaction();
      cursor = db.rawQuery(DQL_QUERY, new String[]{userId});
      if (cursor != null) {
        while (cursor.moveToNext()) {
          int userID= cursor.getInt(cursor.getColumnIndex("userId"));
          String username = cursor.getString(cursor.getColumnIndex("username"));
          String password = cursor.getString(cursor.getColumnIndex("password"));
          String phone = cursor.getString(cursor.getColumnIndex("phone"));
          String macAddress = cursor.getString(cursor.getColumnIndex("macAddress"));
          String email= cursor.getString(cursor.getColumnIndex("email"));
          int sex = cursor.getInt(cursor.getColumnIndex("sex"));
          String birthday= cursor.getString(cursor.getColumnIndex("birthday"));
          int accType = cursor.getInt(cursor.getColumnIndex("accType"));
          String photo= cursor.getString(cursor.getColumnIndex("photo"));
          int logStatus = cursor.getInt(cursor.getColumnIndex("logStatus"));
          String countryCode= cursor.getString(cursor.getColumnIndex("countryCode"));
          int appTypeId = cursor.getInt(cursor.getColumnIndex("appTypeId"));
          String imConnect= cursor.getString(cursor.getColumnIndex("imConnect"));
          int callStatus = cursor.getInt(cursor.getColumnIndex("callStatus"));
          String createTime= cursor.getString(cursor.getColumnIndex("createTime"));
          String token= cursor.getString(cursor.getColumnIndex("token"));
          String phoneModel= cursor.getString(cursor.getColumnIndex("phoneModel"));
          int relationProId = cursor.getInt(cursor.getColumnIndex("relationProId"));
          userInfo = new UserInfo();
          userInfo.setUserId(userID);
          userInfo.setUsername(username);
          userInfo.setPassword(password);
          userInfo.setPhone(phone);
          userInfo.setMacAddress(macAddress);
          userInfo.setEmail(email);
          userInfo.setSex(sex);
          userInfo.setBirthday(birthday);
          userInfo.setAccType(accType);
          userInfo.setPhoto(photo);
          userInfo.setLogStatus(logStatus);
          userInfo.setCountryCode(countryCode);
          userInfo.setAppTypeId(appTypeId);
          userInfo.setImConnect(imConnect);
          userInfo.setCallStatus(callStatus);
          userInfo.setCreateTime(createTime);
          userInfo.setToken(token);
          userInfo.setPhoneModel(phoneModel);
          userInfo.setRelationProId(relationProId);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }finally {
      if (cursor != null) {
        cursor.close();
      }
      commit();
    }
    // Null here means either no matching row or a swallowed SQLException; callers cannot
    // distinguish the two.
    return userInfo;
  }

  /**
   * Existence is decided only by the row count of the userId query; no columns are read.
   */
  public boolean checkByID(String userId){
    Cursor cursor = null;
    boolean isExist = false;
    try {
      beginTransaction();
      cursor = db.rawQuery(DQL_QUERY, new String[]{userId});
      if (cursor!=null&&cursor.getCount()>0){
        isExist = true;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }finally {
      if (cursor != null) {
        cursor.close();
      }
      commit();
    }
    return isExist ;
  }

  /**
   * Overwrites every column of all rows whose userId matches, including userId itself with the
   * same value; a user with no row is left untouched and no row is added.
   */
  public void update(UserInfo userInfo){
    try {
      beginTransaction();
      db.execSQL(DML_UPDATE,
          new Object[]{userInfo.getUserId(),userInfo.getUsername(),userInfo.getPassword(),
              userInfo.getPhone(),userInfo.getMacAddress(),userInfo.getEmail(),
              userInfo.getSex(),userInfo.getBirthday(),userInfo.getPhoto(),
              userInfo.getAccType(),userInfo.getCountryCode(),userInfo.getImConnect(),
              userInfo.getLogStatus(),userInfo.getCreateTime(),userInfo.getAppTypeId(),
              userInfo.getCallStatus(),userInfo.getToken(),userInfo.getPhoneModel(),
              userInfo.getRelationProId(), userInfo.getUserId()
          });
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      commit();
    }
  }

  //已存在则更新，否则插入
  public void replace(UserInfo userInfo) {
    // openDb is called before the check and the write so that both nested calls run on an open
    // database, and closeDb is called after whichever branch ran.
    openDb();
    // The int id is turned into the string bind argument, for example 42 becomes "42", because
    // checkByID takes a String.
    if (checkByID(String.valueOf(userInfo.getUserId()))) {
      update(userInfo);
    } else {
      insert(userInfo);
    }
    closeDb();
  }
}
