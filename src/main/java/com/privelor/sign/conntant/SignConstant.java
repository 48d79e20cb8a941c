/*
 * Central constants for the sign module, grouped into nested interfaces by purpose: preference
 * keys for the stored login session, numeric event ids, application-level keys, fixed values for a
 * visitor account, activity request codes and input-validation limits. Every field is an implicit
 * public static final, so callers read them directly, as in SignConstant.Rule.SMS_CODE_LENGTH.
 */
package com.privelor.sign.conntant;

import java.util.regex.Pattern;

public interface SignConstant {

  /**
   * 保存在shareperference的一些关键值key
   */
  interface SPKey {

    String USER_ENTITY = "user_entity";
    String PHONE_UUID = "phone_uuid";
    //保存登入的用户信息
    String PREFERENCES_TOKEN = "user_token";
    String PREFERENCES_PHONE = "user_phone";
    String PREFERENCES_USER_ID = "user_id";

    String PREFERENCES_EXIT = "isExit";
  }

  interface GenEventId {
    //从内部进入 出现点击辅助者入口
    int GET_SELECTASSFRIEND_FROM_INNERUSER = 70001;
    //从内部进入 点击选择辅助者
    int SEND_SELECTASSFRIEND_FROM_INNERUSER = 70002;
    //从内部进入 取消出现辅助者
    int NO_SELECTASSFRIEND_FROM_INNERUSER = 70003;
    //从内部进入 取消绑定
    int NO_BIND_FROM_INNERUSER = 70004;
    //从内部进入出现查看自己的绑定按钮
    int ADD_SELF_FROM_INNERUSER = 70005;
  }

  /**
   * application的一些已经定义好的key
   */
  interface Key {

    //国家的名字
    String COUNTRY_EN_NAME = "en_name";
    //国家的自定义码
    String COUNTRY_CODE = "country_code";
    //国家码对象
    String COUNTRY_CODE_DATA = "country_code_data";
    //用户的电话
    String ACCOUNT_PHONE = "account_phone";
    //是否注册用户
    String WHETHER_TO_REGISTER = "whether_to_register";
  }

  /**
   * application的一些固定值
   */
  interface Value {

    /**
     * A visitor is represented by user id 0 together with this placeholder birthday, rather than
     * by null fields.
     */
    int VISITOR_USER_ID = 0;
    String VISITOR_BIRTHDAY = "1900-01-01";
  }

  /**
   * Activity Result 返回Code
   */
  interface RequestCode {

    /**
     * Both request codes must stay distinct so that a result handler can tell which started
     * activity is returning.
     */
    int GET_COUNTRY_CODE = 0x0;
    int ISSET_SECPROTECTVER = 0x1;
  }

  /**
   * 一些规则
   */
  interface Rule {

    int USERNAME_MIN_LENGTH = 1;
    int USERNAME_MAX_LENGTH = 20;
    int MAXIMUM_PASSWORD = 16;
    int MINIMUM_PASSWORD = 8;
    int MINIMUM_PHONE = 1;
    int MAXIMUM_PHONE = 20;
    int SMS_CODE_LENGTH = 6;

    /**
     * The two negative lookaheads reject a match position where the rest of the input is only
     * digits or only letters; the final class then consumes a single ASCII letter or digit.
     */
    Pattern PATTERN_PASSWORD = Pattern.compile("(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]");
  }
}
