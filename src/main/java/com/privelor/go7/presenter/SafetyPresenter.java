/*
 * Presenter for the safety screen. It reads and changes the current user's device-lock setting,
 * and it lists or deletes the user's login history through MobileService. Each request fills its
 * own request map, which is created on first use and kept as a field. The service Observable is
 * wrapped with TransformerHelper.switchSchedulers and subscribed with a BaseObserver whose
 * callbacks report to ISafetyView. After a successful delete, delHistoryById runs
 * selectHistoryByUserId again, so the view receives the new list. All requests except the delete
 * read the user ID from UserManager.getUser(), so a user must be loaded first.
 */
package com.privelor.go7.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.privelor.go7.entity.RespHistory;
import com.privelor.go7.entity.RespSelectDeviceLock;
import com.privelor.go7.entity.RespSelectHistoryByUserId;
import com.privelor.go7.service.MobileService;
import com.privelor.go7.ui.i.ISafetyView;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SafetyPresenter {

    private ISafetyView iView;
    private Activity activity;
    /**
     * One map per endpoint, reused across calls; each call overwrites the same keys with fresh
     * values before subscribing.
     */
    private Map<String, Object> selectDeviceLock;
    private Map<String, Object> updateDev;
    private Map<String, Object> selectHistoryByUserId;
    private Map<String, Object> delHistoryById;
    private MobileService mobileService;

    public SafetyPresenter(Activity activity, ISafetyView view) {
        this.activity = activity;
        this.iView = view;
        // A single service proxy is created per presenter and shared by all four requests.
        this.mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public void selectDeviceLock() {
        if (this.selectDeviceLock == null)
            this.selectDeviceLock = new HashMap<>(1);
        this.selectDeviceLock.put("userId", UserManager.getUser().getUserId());
        // Both failure paths end in checkFaild after the base handling: a server-side failure
        // through onFailure and a thrown error through onError.
        TransformerHelper.switchSchedulers(this.mobileService.selectDeviceLock(this.selectDeviceLock))
                .subscribe(new BaseObserver<RespSelectDeviceLock>(true) {
                    @Override
                    public void onSuccess(RespSelectDeviceLock respSelectDeviceLock) {
                        // Only the result field of the response reaches the view.
                        iView.checkSuccess(respSelectDeviceLock.result);
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        super.onFailure(error, message);
                        iView.checkFaild();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        iView.checkFaild();
                    }
                });
    }

    public void updateDev(int number) {
        if (this.updateDev == null)
            this.updateDev = new HashMap<>(1);
        this.updateDev.put("userId", UserManager.getUser().getUserId());
        // The number is sent unchanged as deviceLock; its range is not checked here.
        this.updateDev.put("deviceLock", number);
        TransformerHelper.switchSchedulers(this.mobileService.updateDev(this.updateDev))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        iView.updateSuccess();
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        super.onFailure(error, message);
                        iView.updateFaild();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        iView.updateFaild();
                    }
                });
    }

    public void selectHistoryByUserId() {
        if (this.selectHistoryByUserId == null)
            this.selectHistoryByUserId = new HashMap<>(1);
        this.selectHistoryByUserId.put("userId", UserManager.getUser().getUserId());
        // Only onSuccess is overridden, so on failure or error the view gets no call beyond what
        // BaseObserver does itself.
        TransformerHelper.switchSchedulers(this.mobileService.selectHistoryByUserId(this.selectHistoryByUserId))
                .subscribe(new BaseObserver<RespSelectHistoryByUserId>() {
                    @Override
                    public void onSuccess(RespSelectHistoryByUserId respSelectHistoryByUserId) {
                        // Entries whose snNum equals this device's UUID are dropped, so the
                        // current device never shows in its own history. For example, a list of A,
                        // this device and B reaches the view as A, B. Iterator.remove is needed
                        // because removing from the list inside a for-each loop would throw
                        // ConcurrentModificationException.
                        Iterator<RespHistory> it = respSelectHistoryByUserId.history.iterator();
                        while (it.hasNext()) {
                            if (TextUtils.equals(it.next().snNum, DeviceUtils.getUUID())) {
                                it.remove();
                            }
                        }
                        iView.setHistory(respSelectHistoryByUserId.history);
                    }
                });
    }

    public void delHistoryById(int id) {
        if (this.delHistoryById == null)
            this.delHistoryById = new HashMap<>(1);
        // Only the history ID is sent; this request carries no user ID.
        this.delHistoryById.put("historyId", id);
        TransformerHelper.switchSchedulers(this.mobileService.delHistoryById(this.delHistoryById))
                .subscribe(new BaseObserver<ResponseEntity>(true) {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        // Reloads the history so the view shows the list without the deleted
                        // entry; a failed delete triggers no reload.
                        selectHistoryByUserId();
                    }
                });
    }
}
