package com.bravolin.base.library.entity;

/**
 * The back end's reply envelope: msgCode (1024 = success) and message.
 */
public class ResponseEntity {
    private int msgCode;
    private String message;

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
