/*
 * Requests a verification code by sending a country code and phone number to the sign service, and
 * tells the attached view to start its countdown only when the server accepts. The call runs
 * through TransformerHelper's scheduler switch and a LoadingObserver bound to the activity, which
 * delivers the success and failure callbacks. A failure only shows a centered toast and leaves the
 * view as it was. The request map is created on first use and reused, with both keys overwritten
 * on each call.
 */
package com.privelor.sign.presenter;

import android.view.Gravity;

import com.privelor.sign.R;
import com.privelor.sign.service.MobileSignService;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.common.widget.recaptcha.IRecaptchaView;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RecaptchaViewPresenter {

    private MobileSignService service;
    private IRecaptchaView iView;
    private BaseActivity activity;
    /**
     * Kept between calls and created on the first send; only the two keys put below ever go into
     * it.
     */
    private Map<String, Object> sendRegister;

    public RecaptchaViewPresenter(BaseActivity activity, IRecaptchaView iView) {
        this.activity = activity;
        this.iView = iView;
        this.service = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    public void sendRegister(String countryCode, String phone) {
        if (sendRegister == null)
            sendRegister = new HashMap<>(2);
        sendRegister.put("countryCode", countryCode);
        sendRegister.put("phone", phone);
        TransformerHelper.switchSchedulers(service.sendRegister(sendRegister))
                .subscribe(new LoadingObserver<ResponseEntity>(activity, true) {
                    @Override
                    public void onSuccess(ResponseEntity data) {
                        ToastUtils.show(ApplicationContext.getString(R.string.get_verification_code_success),
                                ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        // Because the countdown starts only in onSuccess, a rejected or failed
                        // send leaves the view free to request again.
                        iView.startCountDownTime();
                    }

                    @Override
                    public void onFailure(int failureCode, String failureMessage) {
                        // The failure code and server message are not shown; the user sees only
                        // the generic failure string.
                        ToastUtils.show(ApplicationContext.getString(R.string.get_verification_code_fail),
                                ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                });
    }
}
