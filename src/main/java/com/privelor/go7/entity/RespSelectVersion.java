package com.privelor.go7.entity;

/**
 * app/selectVersion: the newest version the server offers. mandatoryUpString 0 = must update;
 * describe uses '~' for new lines.
 */
public class RespSelectVersion {

    private int version;
    private int mandatoryUpString;
    private String describe;
    private String versionName;
    private String apkAddress;

    public int getVersion() {
        return version;
    }

    public int getMandatoryUpString() {
        return mandatoryUpString;
    }

    public String getDescribe() {
        return describe;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkAddress() {
        return apkAddress;
    }
}
