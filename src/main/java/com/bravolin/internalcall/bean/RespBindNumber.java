package com.bravolin.internalcall.bean;

/**
 * Answer of user/selectRelationProIdByUserId: the id of the device the user is bound to.
 */
public class RespBindNumber {

    private String result;

    public String getResult() {
        return result;
    }
}
