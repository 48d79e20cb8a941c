// Stand-in for the EVA framework's HTTP answer (no registry serves it): success flag and return value (JSON text).
package com.eva.framework.dto;

public class DataFromServer {
    private boolean success;
    private Object returnValue;

    public boolean isSuccess() {
        return success;
    }

    public Object getReturnValue() {
        return returnValue;
    }
}
