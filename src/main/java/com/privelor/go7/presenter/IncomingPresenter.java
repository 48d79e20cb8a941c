/*
 * Holds the state of one incoming call and turns it into contact details and a call-log entry. The
 * caller's number must be set first, because setIncomingName and setIncomingAvatar look it up
 * through the contacts service. getFromName and addCallRecord find the bound user from the proId
 * string through the inner-call service. The three services are fetched from ARouter once, in the
 * constructor, and reused by every lookup. addCallRecord writes through the call-record service
 * unless setAddCallRecord(false) was called first.
 */
package com.privelor.go7.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.interfere.CallRecordArouterService;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.businesslib.model.UserEntity;

public class IncomingPresenter {

    private String incomingNumber;
    private String incomingName;
    private Bitmap incomingAvatar;
    private String incomingIMUser;
    private String incomingProId;
    private int incomingType;
    private String ring;
    /**
     * Defaults to true, so a record is written unless a caller turns this off before addCallRecord
     * runs.
     */
    private boolean isAddCallRecord = true;
    private ContactsArouterService contactsArouterService;
    private IInnerCallARouterService innerCallARouterService;
    private CallRecordArouterService callRecordArouterService;

    public IncomingPresenter() {
        contactsArouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
        innerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        callRecordArouterService = ARouter.getInstance().navigation(CallRecordArouterService.class);
    }

    public boolean isRing() {
        // True only for the exact string "0"; null or any other value, such as "1", gives false.
        return TextUtils.equals("0", ring);
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getIncomingNumber() {
        return incomingNumber;
    }

    public void setIncomingNumber(String incomingNumber) {
        this.incomingNumber = incomingNumber;
    }

    public String getIncomingName() {
        return incomingName;
    }

    public void setIncomingName() {
        // Looks up the contact name for the current number twice and stores "" instead of a null
        // or empty result. setIncomingNumber must run first.
        this.incomingName = TextUtils.isEmpty(contactsArouterService.getContactNameForNumber(ApplicationContext.getContext(), getIncomingNumber())) ? "" : contactsArouterService.getContactNameForNumber(ApplicationContext.getContext(), getIncomingNumber());
    }

    public Bitmap getIncomingAvatar() {
        return incomingAvatar;
    }

    public void setIncomingAvatar() {
        // Needs setIncomingNumber first; the service result is stored exactly as returned.
        this.incomingAvatar = contactsArouterService.getImagesByPhone(ApplicationContext.getContext(), getIncomingNumber());
    }

    public String getIncomingIMUser() {
        return incomingIMUser;
    }

    public void setIncomingIMUser(String incomingIMUser) {
        this.incomingIMUser = incomingIMUser;
    }

    public int getIncomingType() {
        return incomingType;
    }

    public void setIncomingType(int type) {
        this.incomingType = type;
    }

    public String getIncomingProId() {
        return incomingProId;
    }

    public void setIncomingProId(String incomingProId) {
        this.incomingProId = incomingProId;
    }

    public String getFromName() {
        // proId must hold a decimal integer string, since Integer.valueOf throws on null or
        // non-numeric text. When no user is bound to that id, the IM user name is returned
        // instead.
        UserEntity user = innerCallARouterService.findUserByBindId(Integer.valueOf(getIncomingProId()));
        if (user == null) {
            return getIncomingIMUser();
        } else {
            return user.getUsername();
        }
    }

    public void exitInternalCall() {
        innerCallARouterService.exitInternalCall();
    }

    public void setAddCallRecord(boolean addCallRecord) {
        isAddCallRecord = addCallRecord;
    }

    public void addCallRecord(int status) {
        if (isAddCallRecord) {
            CallRecordEntity entity = new CallRecordEntity();
            entity.setNumber(getIncomingNumber());
            entity.setPhone(getIncomingNumber());
            // Start and end are both taken from the current clock and the duration is 0, so the
            // entry records a moment rather than a length.
            entity.setStartDate(System.currentTimeMillis());
            entity.setEndDate(System.currentTimeMillis());
            entity.setDuration(0);
            entity.setDate(TimeFormatter.getCurrentTime(TimeFormatter.getDateFormat()));
            // Status 1005 maps to call type 5 and also copies the bound user's id and name, and
            // 1003 maps to 3. Any other status leaves the call type unset, but the record is still
            // saved.
            switch (status) {
                case 1005:
                    entity.setCallType(5);
                    UserEntity user = innerCallARouterService.findUserByBindId(Integer.valueOf(getIncomingProId()));
                    if (user != null) {
                        entity.setUserId(String.valueOf(user.getUserId()));
                        entity.setPwdName(user.getUsername());
                    }
                    break;
                case 1003:
                    entity.setCallType(3);
                    break;
            }
            callRecordArouterService.addCallRecord(entity);
        }
    }
}
