/*
 * Response wrapper listing the history records returned for a user.
 */
package com.privelor.go7.entity;

import java.util.List;

public class RespSelectHistoryByUserId {

    public List<RespHistory> history;

}
