/*
 * Decides whether an internal call may start and, if so, starts InternalOutgoingActivity in a new
 * task with the callee's user id under "Caller_Uuid". makeInnerCall dispatches on the caller's
 * account type to proMakeInnerCall or mobileMakeInnerCall. Depending on the account types, these
 * check the network, the dock status from GenInnerUsersModel, and the caller's or callee's login
 * and call status. On the first failed check they show a toast or dialog and return. The class
 * keeps no call state of its own and is reached through a lazily created shared instance.
 */
package com.bravolin.internalcall.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;

import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.net.NetworkUtils;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.model.GenInnerUsersModel;

public class InnernalControlImp {
    private static InnernalControlImp instance;
    private String TAG = "InnernalControlImp";

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static InnernalControlImp getInstance() {
        if (instance == null) {
            synchronized (InnernalControlImp.class) {
                instance = new InnernalControlImp();
            }
        }
        return instance;
    }

    /**
     * 手机或平板内部呼叫入口
     */
    public void makeInnerCall(@NonNull Activity activity, UserEntity callFrom, UserEntity callToUser) {
        // A null user on either side makes the call a no-op; a caller type other than 0 or 1 also
        // does nothing.
        if (callToUser == null || callFrom == null) return;
        if (1 == callFrom.getAccType()) {//平板主控发起内部呼叫
            proMakeInnerCall(activity, callFrom, callToUser);
        } else if (callFrom.getAccType() == 0) {//手机发起内部呼叫
            // Phones need a network before the call rules are checked; without one, a dialog with
            // a single OK button is shown.
            if (!NetworkUtils.isNetworkConnected(activity)) {
                Log.e("aura", " =========makeInnerCall()无网络");
                DialogManager.get(activity, OneOptionDialog.class)
                        .setContentGravity(Gravity.LEFT).showInfoOnly("Network is unavailable, please check your network settings.", null, "OK");
                return;
            }
            mobileMakeInnerCall(activity, callFrom, callToUser);
        }
    }

    /**
     * Reached from makeInnerCall for a type 1 caller. A type 2 callee is refused while the dock
     * status is 0 or 3, or while the caller's call status is 1 or 2. A type 0 callee needs a
     * network and is refused when busy, when logged out, or when the dock status is 3. Any other
     * callee type starts nothing.
     */
    public void proMakeInnerCall(@NonNull Activity activity, UserEntity callFrom, UserEntity callToUser) {
        //主控呼叫平板
        if (callToUser != null && 2 == callToUser.getAccType()) {
            if (GenInnerUsersModel.getInstance().getProTableStatus() == 0) {//平板不在底座
                Log.e("InnerUsersFragment", "====mobileMakeInnerCall====平板不在底座");
                ToastUtils.show("Tablet is off the dock", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            if (callFrom != null) {
                if (1 == callFrom.getCallStatus() || 2 == callFrom.getCallStatus()) {//本机处于忙时，则禁止打电话
                    ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
            }
            if (3 == GenInnerUsersModel.getInstance().getProTableStatus()) {//主控正在使用底座
                ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            Log.e(TAG, "proMakeInnerCall===========1");
            activity.startActivity(new Intent(activity, InternalOutgoingActivity.class).putExtra("Caller_Uuid", callToUser.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (callToUser != null && callToUser.getAccType() == 0) {//主控呼叫手机
            if (!NetworkUtils.isNetworkConnected(activity)) {
                Log.e("aura", " =========makeInnerCall()无网络");
                DialogManager.get(activity, OneOptionDialog.class)
                        .setContentGravity(Gravity.LEFT).showInfoOnly("Network is unavailable, please check your network settings.", null, "OK");
                return;
            }
            // The busy test is skipped for login status 0 and 2. A callee with login status 1 and
            // call status 2 gets the busy toast, while one with login status 0 moves on to the
            // next checks and can still be called.
            if (0 != callToUser.getLogStatus() && 2 != callToUser.getLogStatus()) {//目前被呼叫方不是离线状态
                if (1 == callToUser.getCallStatus() || 2 == callToUser.getCallStatus()) {//该用户处于通话状态
                    ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
            }
            // Because status 2 skipped the busy test above, a logged-out callee always reaches
            // this message.
            if (2 == callToUser.getLogStatus()) {//目前被呼叫方是退出登录状态
                ToastUtils.show("Call is unavailable, because this user has logged out.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            if (3 == GenInnerUsersModel.getInstance().getProTableStatus()) {//主控正在使用底座
                ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            activity.startActivity(new Intent(activity, InternalOutgoingActivity.class).putExtra("Caller_Uuid", callToUser.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Reached from makeInnerCall for a type 0 caller; callToUser must not be null, since it is
     * read without a check. An ongoing telephony call blocks every branch first. Type 2 callees
     * need a dock status other than 0 and 3, and the getProInfo user, when one is found, must not
     * have call status 1 or 2. Type 1 callees check the dock for 3, then the callee's busy state.
     * Type 0 callees check logged-out first, then busy. Any other type starts nothing.
     */
    public void mobileMakeInnerCall(@NonNull Activity activity, UserEntity callFrom, UserEntity callToUser) {
        if (SystemUtils.isTelephonyCalling(activity)) {
            ToastUtils.show(R.string.calling_status_busy);
            return;
        }
        // Looked up before the branch but used only for type 2 callees; a null result skips that
        // busy check.
        UserEntity proUser = GenInnerUsersModel.getInstance().getProInfo(null);//主控使用的是平板
        if (2 == callToUser.getAccType()) {
            if (GenInnerUsersModel.getInstance().getProTableStatus() == 0) {//平板不在底座
                Log.e("InnerUsersFragment", "====mobileMakeInnerCall====平板不在底座");
                ToastUtils.show("Tablet is off the dock", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            if (3 == GenInnerUsersModel.getInstance().getProTableStatus()) {//主控正在使用底座
                Log.e("InnerUsersFragment", "====mobileMakeInnerCall====平板底座占用中");
                ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }

            if (proUser != null && (1 == proUser.getCallStatus() || 2 == proUser.getCallStatus())) {//主控本机处于忙时，则禁止打电话
                Log.e("InnerUsersFragment", "====mobileMakeInnerCall====被呼叫方正在内外呼");
                ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            Log.e(TAG, "mobileMakeInnerCall===========1");
            activity.startActivity(new Intent(activity, InternalOutgoingActivity.class).putExtra("Caller_Uuid", callToUser.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (1 == callToUser.getAccType()) {
            if (3 == GenInnerUsersModel.getInstance().getProTableStatus()) {
                ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            // Offline or logged-out type 1 callees skip the busy test and go straight to the
            // outgoing screen.
            if (0 != callToUser.getLogStatus() && 2 != callToUser.getLogStatus()) {//目前被呼叫方不是离线状态和退出登录状态
                if (1 == callToUser.getCallStatus() || 2 == callToUser.getCallStatus()) {//该用户处于通话状态
                    ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
            }
            Log.e(TAG, "mobileMakeInnerCall===========2");
            activity.startActivity(new Intent(activity, InternalOutgoingActivity.class).putExtra("Caller_Uuid", callToUser.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (callToUser.getAccType() == 0) {
            if (2 == callToUser.getLogStatus()) {//目前被呼叫方是退出登录状态
                ToastUtils.show("Call is unavailable, because this user has logged out.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            if (0 != callToUser.getLogStatus() && 2 != callToUser.getLogStatus()) {//目前被呼叫方不是离线状态和退出登录状态
                if (1 == callToUser.getCallStatus() || 2 == callToUser.getCallStatus()) {//该用户处于通话状态
                    ToastUtils.show(R.string.calling_status_busy, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
            }
            Log.e(TAG, "mobileMakeInnerCall===========3");
            activity.startActivity(new Intent(activity, InternalOutgoingActivity.class).putExtra("Caller_Uuid", callToUser.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
