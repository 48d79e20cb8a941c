/*
 * Holds the state of one outgoing call and writes its call-log entry when addCallRecord is called.
 * The constructor fetches three services from ARouter and stamps the start time, so the recorded
 * duration runs from construction to addCallRecord. The name and avatar are looked up from the
 * number through the contacts service, with the held Activity as context. The transfer,
 * push-transfer, finish, offline-user, account and IM fields are only stored and returned here;
 * this class never reads them itself.
 */
package com.privelor.go7.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.interfere.CallRecordArouterService;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.businesslib.model.UserEntity;

public class OutgoingPresenter {
    private String number;
    private String name;
    private Bitmap avatar;
    private int outgoingType;
    private long toAccount;
    private String imUser;
    private String proId;
    private String transferImUser;
    private UserEntity offlineUserEntity;

    private boolean isTransfer = false;
    private boolean isPushTransfer = false;
    private boolean isFinish = false;
    private ContactsArouterService arouterService;
    private CallRecordArouterService callRecordArouterService;
    private IInnerCallARouterService innerCallARouterService;
    private Activity activity;

    private long startDate;
    private long endDate;

    public OutgoingPresenter(Activity activity) {
        this.activity = activity;
        arouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
        callRecordArouterService = ARouter.getInstance().navigation(CallRecordArouterService.class);
        innerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        // This is the call's start for the record. An instance built at 10,000 ms and recorded at
        // 40,000 ms logs a duration of 30,000 ms.
        startDate = System.currentTimeMillis();
    }

    private String getContactNameForNumber(String number) {
        return arouterService.getContactNameForNumber(activity, number);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        // An explicitly set name wins. Otherwise the contact name for the number is looked up on
        // every call, and "" is returned when none is found.
        if (TextUtils.isEmpty(name)) {
            return TextUtils.isEmpty(getContactNameForNumber(getNumber())) ? "" : getContactNameForNumber(getNumber());
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar() {
        // Needs setNumber first; the lookup result is stored as returned.
        this.avatar = arouterService.getImagesByPhone(activity, getNumber());
    }

    public int getOutgoingType() {
        return outgoingType;
    }

    public void setOutgoingType(int outgoingType) {
        this.outgoingType = outgoingType;
    }

    public long getToAccount() {
        return toAccount;
    }

    public void setToAccount(long toAccount) {
        this.toAccount = toAccount;
    }

    public String getImUser() {
        return imUser;
    }

    public void setImUser(String imUser) {
        this.imUser = imUser;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public UserEntity getOfflineUserEntity() {
        return offlineUserEntity;
    }

    public void setOfflineUserEntity(UserEntity offlineUserEntity) {
        this.offlineUserEntity = offlineUserEntity;
    }

    public String getTransferImUser() {
        return transferImUser;
    }

    public void setTransferImUser(String transferImUser) {
        this.transferImUser = transferImUser;
    }

    public boolean isPushTransfer() {
        return isPushTransfer;
    }

    public void setPushTransfer(boolean pushTransfer) {
        isPushTransfer = pushTransfer;
    }

    public IInnerCallARouterService getInnerCallARouterService() {
        return innerCallARouterService;
    }

    public void addCallRecord() {
        CallRecordEntity entity = new CallRecordEntity();
        entity.setName(getName());
        entity.setNumber(getNumber());
        entity.setPhone(getNumber());
        entity.setStartDate(startDate);
        // endDate is overwritten each time, so calling addCallRecord twice saves two records, the
        // second with a longer duration.
        endDate = System.currentTimeMillis();
        entity.setEndDate(endDate);
        entity.setDuration(endDate - startDate);
        entity.setDate(TimeFormatter.getCurrentTime(TimeFormatter.getDateFormat()));
        // Outgoing types 1001, 1002 and 1004 map to call types 1, 2 and 4. Any other type leaves
        // the call type unset but still saves the record.
        switch (getOutgoingType()) {
            case 1001:
                entity.setCallType(1);
                break;
            case 1002:
                entity.setCallType(2);
                break;
            case 1004:
                entity.setCallType(4);
                // Only type 1004 parses proId, which throws if it is null or not a decimal
                // integer. When a user is bound to that id, its id and name are added to the
                // record.
                UserEntity user = innerCallARouterService.findUserByBindId(Integer.valueOf(getProId()));
                if (user != null) {
                    entity.setUserId(String.valueOf(user.getUserId()));
                    entity.setPwdName(user.getUsername());
                }
                break;
        }
        callRecordArouterService.addCallRecord(entity);
    }
}
