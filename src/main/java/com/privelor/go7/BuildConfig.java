package com.privelor.go7;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.privelor.go7";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "2.2.0";
  public static final boolean LOG_DEBUG = false;
  public static final String BASE_URL = "http://203.0.113.10:8095/";
  public static final String DEBUG_URL = "http://192.168.1.222:8095/";
  public static final String BUILD_TIMESTAMP = "2019-12-18";
}
