package com.privelor.go7.entity;

import java.util.List;

/**
 * calls/selectCalls: the user's missed calls kept by the server.
 */
public class RespMissCallList {

    private List<RespMissCall> callsList;

    public List<RespMissCall> getCallsList() {
        return callsList;
    }

    /**
     * type 1 phone missed, 2 forwarded missed, 3 intercom missed; callTime in ms as a decimal
     * string; imConnect the caller's user id.
     */
    public static class RespMissCall {
        private int type;
        private String callNumber;
        private String callTime;
        private String imConnect;
        private int userId;

        public int getType() {
            return type;
        }

        public String getCallNumber() {
            return callNumber;
        }

        public String getCallTime() {
            return callTime;
        }

        public String getImConnect() {
            return imConnect;
        }

        public int getUserId() {
            return userId;
        }
    }
}
