/*
 * Response holder read only through getters; result stays null when the answer lacks it, and
 * actStatus reads 0 when absent.
 */
package com.privelor.go7.entity;

/**
 * equi/selectEquByMac: the home device's record; actStatus 1 = available.
 */
public class RespProInfoEntity {

    private ProInfo result;

    public ProInfo getResult() {
        return result;
    }

    public static class ProInfo {
        private int actStatus;

        public int getActStatus() {
            return actStatus;
        }
    }
}
