package com.bravolin.base.library.entity;

import java.io.IOException;

/**
 * A reply whose msgCode is not the success code, with the server's code and message.
 */
public class ErrorException extends IOException {
    private final int code;
    private final String msg;

    public ErrorException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
