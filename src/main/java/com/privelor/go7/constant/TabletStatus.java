/*
 * Login states are int codes 0 to 3, while tablet conditions are digit strings "0" to "4".
 */
package com.privelor.go7.constant;

public interface TabletStatus {

    int LOGSTATES_ONLINE = 1;
    int LOGSTATES_OFFLINE = 0;
    int LOGSTATES_off = 2;
    int LOGSTATES_LOCAL_AREA_NETWORK = 3;
    String TABLET_IS_NORMAL = "1";
    String TABLET_LINE_DISCONNECTED = "2";
    String TABLET_LINE_IS_BUSY = "3";
    String TABLET_IS_OFFLINE = "4";
    String TABLET_IS_OF_THE_DOCK = "0";

}
