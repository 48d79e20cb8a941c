package com.bravolin.internalcall.model;

/**
 * Answer of user/selectTableStatusByMac: the tablet's dock status (0 off the dock, 3 dock in use,
 * other values usable).
 */
public class RespSelectTableStatusByMac {

    private int result;

    public int getResult() {
        return result;
    }
}
