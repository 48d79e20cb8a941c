/*
 * Reports the user's call status and login status to the server. The one-argument uploadLogStatus
 * sends only when the status differs from the stored user value, and it saves the new value
 * locally after success. The runnable and the two-argument uploadLogStatus form a polling loop on
 * the handler given to setHandler. Each check either uploads or reposts itself, and each upload
 * reschedules the check 1000 ms after it ends. setHandler must be called before the runnable first
 * runs.
 */
package com.privelor.go7.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.privelor.go7.service.MobileService;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.internalcall.model.GenInnerUsersModel;

import java.util.HashMap;
import java.util.Map;

/***
 * 上报通话状态presenter
 */
public class UploadStatusPresenter {
    /**
     * Request maps are created lazily and reused; the logStatus map is shared by both
     * uploadLogStatus overloads.
     */
    private Map<String, Object> updateCallStatus;
    private MobileService mobileService;
    private Map<String, Object> logStatus;
    /**
     * The runnable and the two-argument upload post to this handler without checking it, so it
     * must be set first.
     */
    private Handler mHandler;
    /**
     * Polls whether the app is in the foreground, with one of its own screens on top and the
     * screen unlocked. It uploads only when that differs from the stored logStatus. The
     * two-argument upload reposts this runnable after 1000 ms in onComplete or onError. When the
     * status already matches, nothing is sent and the runnable reposts itself after 1000 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Context context = ApplicationContext.getContext();
            // 前台、顶部为本应用界面且未锁屏时上报1，否则上报0
            if (!AppManager.isAppIsInBackground(context) && (AppStackUtils.getInstance().getTopActivity(context) != null) && AppStackUtils.getInstance().getTopActivity(context).contains("com.privelor") && !AppManager.isLocked(context)) {
                // Status 1 means visible in the foreground and 0 means otherwise. When the stored
                // value already matches, this repost is what keeps the loop alive, because no
                // upload callback will do it.
                if (UserManager.getUser().getLogStatus() != 1) {
                    uploadLogStatus(1, 1);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                if (UserManager.getUser().getLogStatus() != 0)
                    uploadLogStatus(0, 0);
                else
                    mHandler.postDelayed(this, 1000);
            }
        }
    };

    public UploadStatusPresenter() {
        this.mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public UploadStatusPresenter(int unused) {
    }

    public void uploadCallStatus(String callStatus) {
        if (this.updateCallStatus == null) {
            this.updateCallStatus = new HashMap<>(2);
        }
        this.updateCallStatus.put("userId", UserManager.getUser().getUserId());
        this.updateCallStatus.put("callStatus", callStatus);
        TransformerHelper.switchSchedulers(this.mobileService.updateCallStatus(this.updateCallStatus))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        // Success is only logged; failures and errors are left to BaseObserver.
                        LoggerManager.v("\u4e0a\u62a5\u901a\u8bdd\u72b6\u6001\u6210\u529f");
                    }
                });
    }

    /***
     * 上报登录状态，状态未变化时不上报
     */
    public synchronized void uploadLogStatus(final int status) {
        // Calling with 1 while getLogStatus() is already 1 sends nothing. The synchronized
        // modifier covers only building and subscribing; the response arrives later on its own.
        if (UserManager.getUser().getLogStatus() == status) {
            return;
        }
        if (this.logStatus == null) {
            this.logStatus = new HashMap<>(2);
        }
        this.logStatus.put("userId", UserManager.getUser().getUserId());
        this.logStatus.put("logStatus", status);
        TransformerHelper.switchSchedulers(this.mobileService.updLogStatus(this.logStatus))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        // The stored status changes only after the server accepts it, and it is
                        // persisted through UserDao. A failed request keeps the old value, so a
                        // later call with the same status is sent again.
                        UserManager.getUser().setLogStatus(status);
                        new UserDao().update(UserManager.getUser());
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        super.onFailure(error, message);
                        ToastUtils.showFailed(message);
                    }
                });
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Sends status unconditionally, whatever the stored value, and does not update the stored user
     * status itself.
     */
    public void uploadLogStatus(final int status, final int reserve) {
        if (this.logStatus == null) {
            this.logStatus = new HashMap<>(2);
        }
        this.logStatus.put("userId", UserManager.getUser().getUserId());
        this.logStatus.put("logStatus", status);
        TransformerHelper.switchSchedulers(this.mobileService.updLogStatus(this.logStatus))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        Log.e("HomeActivity", "request successful:" + responseEntity.getMessage());
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        super.onFailure(error, message);
                        Log.e("HomeActivity", "request fail:" + message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        Log.e("HomeActivity", "request complete");
                        // Removing before posting leaves at most one pending copy of the runnable,
                        // so repeated completions cannot start parallel loops. onError does the
                        // same because an Observable ends with either onComplete or onError, never
                        // both.
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable, 1000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable, 1000);
                    }

                    @Override
                    public void onNext(ResponseEntity responseEntity) {
                        super.onNext(responseEntity);
                    }
                });
    }

    /**
     * Calls getProInfo on the GenInnerUsersModel singleton with a null argument and returns true
     * in every case.
     */
    public boolean adjustLogStatus(String... information) {
        GenInnerUsersModel.getInstance().getProInfo(null);
        return true;
    }
}
