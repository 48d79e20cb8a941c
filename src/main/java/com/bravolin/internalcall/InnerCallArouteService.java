/*
 * Routed service that exposes inner-call user lookups and call control to other modules. Every
 * lookup goes to the GenInnerUsersModel singleton. Call actions never act directly: they post
 * events on the default EventBus for subscribers to handle. A call request posts GenEvent code 294
 * carrying the target user id, a hang-up posts code 288, and exiting posts the plain string
 * "20027". A static flag records call status and is shared across instances, and missed calls are
 * written through InnerCallLogDaoManager.
 */
package com.bravolin.internalcall;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.internalcall.view.InternalCallInActivity;
import com.bravolin.internalcall.view.InternalOutgoingActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(name = "FCInnerUsersARService", path = "/InternalCall/InnerUsersARService")
public class InnerCallArouteService implements IInnerCallARouterService {
    private Context mContext;

    /**
     * Static, so every instance reads the same value. It starts false and changes only through
     * setInnerCallStatus.
     */
    private static boolean mInnerCallStatus = false;

    /**
     * 通过内部Id获取好友信息
     *
     * @param UserId 用户或者耳机id
     */
    @Override
    public UserEntity findUser(int UserId) {
        return GenInnerUsersModel.getInstance().getInfo(UserId);
    }

    @Override
    public UserEntity findUserByBindId(int bindUuid) {
        return GenInnerUsersModel.getInstance().getInfoByBindId(bindUuid);
    }

    @Override
    public UserEntity findUserByImId(String friendUUId) {
        return GenInnerUsersModel.getInstance().getInfoByImId(friendUUId);
    }

    @Override
    public UserEntity getPadInfo() {
        return GenInnerUsersModel.getInstance().getProInfo(null);
    }

    @Override
    public List<UserEntity> getBindedUsers() {
        return GenInnerUsersModel.getInstance().getInnerUsers();
    }

    @Override
    public List<UserEntity> getHandsets() {
        return GenInnerUsersModel.getInstance().getHandsets();
    }

    @Override
    public boolean makeInnerCallByIMUid(String IMUid) {
        // Resolves the IM uid to a user first. The event is posted and true is returned only when
        // that lookup finds someone, so an unknown uid posts nothing and returns false.
        UserEntity currentUser = GenInnerUsersModel.getInstance().getUserEntityByIMuuid(IMUid);
        if (currentUser != null) {
            // Carries the internal user id, not the IM uid, so subscribers handle the call by
            // internal id.
            EventBus.getDefault().post(new GenEvent(294).setParam(currentUser.getUserId()));
            return true;
        }
        return false;
    }

    @Override
    public boolean makeInnerCallFromHandset(String IMUid) {
        return false;
    }

    @Override
    public boolean makeInnerCallToHandset(String bindUuid) {
        // The bind id arrives as a String and is converted by InnerUsersFragment.StringToInt
        // before the headset lookup. It then posts the same event as makeInnerCallByIMUid.
        UserEntity user = GenInnerUsersModel.getInstance().getHeadsetByBindId(InnerUsersFragment.StringToInt(bindUuid));
        if (user != null) {
            EventBus.getDefault().post(new GenEvent(294).setParam(user.
                    getUserId()));
            return true;
        }
        return false;
    }

    @Override
    public void hangupCurrentInnerCall() {
        // Posts code 288 with no parameter, whether or not a call is active.
        EventBus.getDefault().post(new GenEvent(288));
    }

    @Override
    public boolean setInnerCallFragmentSetting(FragmentSetting fragmentSetting) {
        // Title, right icon and item listener are applied only when the setting object and its
        // fragment are present and the fragment is an InnerUsersFragment; any other fragment is
        // left untouched.
        if (fragmentSetting != null && fragmentSetting.getInnerFragment() != null && fragmentSetting.getInnerFragment() instanceof
                InnerUsersFragment) {
            InnerUsersFragment fragment = (InnerUsersFragment) fragmentSetting.getInnerFragment();
            fragment.setFragmentTitleText(fragmentSetting.getTitleText());
            fragment.setRightButtonIcon(fragmentSetting.getRightIcon());
            fragment.setItemListener(fragmentSetting.getItemListener());
        }
        return false;
    }

    @Override
    public boolean getInnerCallStatus() {
        return mInnerCallStatus;
    }

    @Override
    public void exitInternalCall() {
        // The string event is posted only when an outgoing or incoming inner-call activity is
        // found on the app stack, so calling this with no call screen open does nothing.
        if (AppStackUtils.getInstance().getActivity(InternalOutgoingActivity.class) != null || AppStackUtils.getInstance()
                .getActivity(InternalCallInActivity.class) != null) { //内部通话界面，结束
            EventBus.getDefault().post("20027");
        }
    }

    @Override
    public void addInnerMissCallRecordToDataBase(Long startTime, int fromUuid, int toUuid) {
        // A missed call is stored with duration 0 and not selected; only the start time and the
        // two endpoint uuids come from the caller.
        InnerCallLog mMissCallLog = new InnerCallLog();
        mMissCallLog.setStartTime(startTime);
        mMissCallLog.setFromUuid(fromUuid);
        mMissCallLog.setToUuid(toUuid);
        mMissCallLog.setDuration(0);
        mMissCallLog.setIsSelected(false);
        InnerCallLogDaoManager.getInstance().addCallLog(mMissCallLog);
    }

    /**
     * Static, so the value it sets is what getInnerCallStatus returns on every instance.
     */
    public static void setInnerCallStatus(boolean bOutgoing) {
        mInnerCallStatus = bOutgoing;
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }
}
