package com.bravolin.internalcall.bean;

import com.bravolin.businesslib.model.UserEntity;

import java.util.List;

/**
 * Answer of relation/selectProRelationNoRopeMachine: the cordless handsets of a device.
 */
public class RespHandsetInfo {

    private List<UserEntity> list;

    public List<UserEntity> getList() {
        return list;
    }
}
