/*
 * Unbinds the current user's device through the MobileService API. On success it clears the bind
 * flag and relation pro id, saves the user through UserDao, and posts "20016" on the EventBus so
 * other screens can react. It also holds an isSkip flag that starts true and is only read and
 * written through its accessors.
 */
package com.privelor.go7.presenter;

import android.app.Activity;

import com.privelor.go7.service.MobileService;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceManagerPresenter {

    private Activity activity;
    private UserDao userDao;
    private MobileService mobileService;
    private Map<String,Object> unBinding;
    private boolean isSkip = true;

    public DeviceManagerPresenter(Activity activity) {
        this.activity = activity;
        userDao = new UserDao();
        mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public void unBinding() {
        // The request map is created lazily once and then reused, so each call simply overwrites
        // its single "userId" entry.
        if (unBinding == null) {
            unBinding = new HashMap<>(1);
        }

        unBinding.put("userId",UserManager.getUser().getUserId());
        TransformerHelper.switchSchedulers(mobileService.unBinding(unBinding))
                .subscribe(new BaseObserver<ResponseEntity>(true) {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        // Local state is cleared only after the server confirms the unbind. The
                        // updated user is saved before the event is posted, so subscribers read
                        // the new state.
                        UserManager.getInstance().setBind(false);
                        UserManager.getUser().setRelationProId(0);
                        userDao.update(UserManager.getUser());
                        EventBus.getDefault().post("20016");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure the user's bind state is left untouched and the server
                        // message is shown as a toast.
                        super.onFailure(code, msg);
                        ToastUtils.showFailed(msg);
                    }
                });
    }


    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }


}
