package com.privelor.go7.entity;

/**
 * help/userManual and equi/getDevicePictures: an address to show.
 */
public class RespUserManual {

    private String url;

    public String getUrl() {
        return url;
    }
}
