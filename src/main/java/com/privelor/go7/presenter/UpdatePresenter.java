/*
 * Asks the server for version information about this app. The answer is broadcast on the default
 * EventBus rather than returned, so any subscriber for RespSelectVersion can decide whether to
 * offer an update. The package name of the given Activity identifies the app in the request.
 */
package com.privelor.go7.presenter;

import android.app.Activity;

import com.privelor.go7.entity.RespSelectVersion;
import com.privelor.go7.service.MobileService;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UpdatePresenter {

    private Activity activity;
    private MobileService mobileService;
    /**
     * Created on the first checkUpdate call and reused afterwards, with its key overwritten each
     * time.
     */
    private Map<String, Object> selectVersion;

    public UpdatePresenter(Activity activity) {
        this.activity = activity;
        this.mobileService = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public void checkUpdate() {
        if (this.selectVersion == null)
            this.selectVersion = new HashMap<>(1);
        this.selectVersion.put("appPcgName", SystemUtils.getPackageName(activity));
        TransformerHelper.switchSchedulers(this.mobileService.selectVersion(this.selectVersion))
                .subscribe(new BaseObserver<RespSelectVersion>() {
                    // Failures and errors fall to BaseObserver's defaults, and nothing is posted
                    // on the bus in those cases.
                    @Override
                    public void onSuccess(RespSelectVersion respSelectVersion) {
                        //检测版本events
                        EventBus.getDefault().post(respSelectVersion);

                    }
                });
    }

}
