package com.privelor.sign.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of association rows (friends or messages).
 */
public class FriendModel {
    private List<Friend> list = new ArrayList<>();

    public List<Friend> getList() {
        return list;
    }
}
