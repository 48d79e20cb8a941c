package com.privelor.go7.entity;

/**
 * user/selectTableStatusByMac: the home device's state. result "0" off the dock, "1" normal,
 * "2" phone line disconnected, "3" busy (occupier is on a call), "4" offline; phLineStatus "0"/"1".
 */
public class RespSelectTableStatusByMac {

    private String result;
    private String occupier;
    private String phLineStatus;

    public RespSelectTableStatusByMac() {
    }

    public RespSelectTableStatusByMac(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getOccupier() {
        return occupier;
    }

    public String getPhLineStatus() {
        return phLineStatus;
    }
}
