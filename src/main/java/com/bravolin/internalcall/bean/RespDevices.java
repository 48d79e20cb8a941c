/*
 * Plain holder for a device-list response: one UserEntity for the wireless large screen, the
 * merged inner-call device list, and the non-rope device list. Setters store the given references
 * without copying, and fields stay null until set.
 */
package com.bravolin.internalcall.bean;

import com.bravolin.businesslib.model.UserEntity;

import java.util.List;

public class RespDevices {

    private UserEntity proInfo; //无线大屏

    private List<UserEntity> list;//关联用户多个来源合计的内通设备(归一后)

    private List<UserEntity> noRopeMachine;//非绳索设备列表

    public UserEntity getProInfo() {
        return proInfo;
    }

    public void setProInfo(UserEntity proInfo) {
        this.proInfo = proInfo;
    }

    public List<UserEntity> getList() {
        return list;
    }

    public void setList(List<UserEntity> list) {
        this.list = list;
    }

    public List<UserEntity> getNoRopeMachine() {
        return noRopeMachine;
    }

    public void setNoRopeMachine(List<UserEntity> noRopeMachine) {
        this.noRopeMachine = noRopeMachine;
    }
}
