/*
 * Changes the logged-in user's password on the server, then stores the new hash locally and logs
 * the user out through the routed SignArouterService. Both passwords are sent as MD5 hashes,
 * together with the current user's id from UserManager, so a user must be present before
 * updateUserPwd runs. The local copy changes only after the server reports success. On failure the
 * base observer's handling runs first and then the server message is shown.
 */
package com.privelor.sign.presenter;

import android.app.Activity;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.MD5Utils;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.interfere.SignArouterService;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordPresenter {
    private MobileSignService mobileService;
    private Activity activity;
    /**
     * Created on first use and reused; all four keys are overwritten on each call.
     */
    private Map<String, Object> updateUserPwd;

    public ResetPasswordPresenter(Activity activity){
        this.activity = activity;
        this.mobileService = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    public void updateUserPwd(String oldPwd, String newPwd) {
        if (updateUserPwd == null)
            updateUserPwd = new HashMap<>(4);
        updateUserPwd.put("userId", UserManager.getUser().getUserId());
        updateUserPwd.put("oldPassword", MD5Utils.md5Encode(oldPwd));
        updateUserPwd.put("newPassword", MD5Utils.md5Encode(newPwd));
        updateUserPwd.put("appTypeId", "0");
        Log.e("updateUserPwd", String.valueOf(UserManager.getUser().getUserId()));
        TransformerHelper.switchSchedulers(mobileService.updateUserPwd(updateUserPwd))
                .subscribe(new LoadingObserver<ResponseEntity>(activity, true) {
                    @Override
                    public void onSuccess(ResponseEntity data) {
                        // The in-memory user gets the new hash first, so the replace call below
                        // writes the record with it.
                        UserManager.getUser().setPassword(MD5Utils.md5Encode(newPwd));
                        UserDao dao = new UserDao();
                        dao.replace(UserManager.getUser());
                        // Logs out with the same user id that was sent in the request, after the
                        // local record is saved.
                        ARouter.getInstance().navigation(SignArouterService.class).logOut(activity,UserManager.getUser().getUserId());
                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        super.onFailure(failureCode, failureMessage);
                        ToastUtils.showFailed(failureMessage);
                    }
                });
    }



}
