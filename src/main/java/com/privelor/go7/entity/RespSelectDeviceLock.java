/*
 * Response body whose single int field carries a device-lock query result.
 */
package com.privelor.go7.entity;

public class RespSelectDeviceLock {

    public int result;
}
