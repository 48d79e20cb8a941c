/*
 * Plain data holder for one association row. Most fields have getters and setters, but msgId,
 * phone, name, isRead and isDelete have only getters. Those fields therefore hold only what
 * deserialisation fills in, or stay at 0 or null.
 */
package com.privelor.sign.entity;

/**
 * One association row of the back end: the request of friendsId to userId (phone, name, photo of
 * userId; friendPhone, friendName, friendPhoto of friendsId), its kind (msgType 0 association,
 * 1 assistance) and its result (msgResult 0 pending, 1 agreed, 2 ignored).
 */
public class Friend {
    /**
     * A long, unlike the int ids, so message ids above 2,147,483,647 still fit.
     */
    private long msgId;
    private int userId;
    private int friendsId;
    private String phone;
    private String name;
    private String photo;
    private String friendPhone;
    private String friendName;
    private String friendPhoto;
    /**
     * A row that omits these reads 0 for both, which under the class comment's codes means an
     * association request that is still pending.
     */
    private int msgType;
    private int msgResult;
    /**
     * isRead and isDelete are int flags that read 0 when the row omits them; nothing here turns
     * them into booleans.
     */
    private int isRead;
    private int isDelete;
    private String msgContent;

    public long getMsgId() {
        return msgId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFriendsId() {
        return friendsId;
    }

    public void setFriendsId(int friendsId) {
        this.friendsId = friendsId;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendPhoto() {
        return friendPhoto;
    }

    public void setFriendPhoto(String friendPhoto) {
        this.friendPhoto = friendPhoto;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgResult() {
        return msgResult;
    }

    public void setMsgResult(int msgResult) {
        this.msgResult = msgResult;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
