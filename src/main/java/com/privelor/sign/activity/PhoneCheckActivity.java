/*
 * Runs the SMS check for one phone number. initData reads the dialing code and number and creates
 * the code presenter and MobileSignService. initView shows the number in the prompt and requests a
 * code straight away, and the send-code view can request it again with the same two values. The
 * code field enables confirm only at exactly six characters, and confirm sends the code with user
 * and device details to valiCode. The RecaptchaView countdown starts through the
 * startCountDownTime callback and is cancelled in onDestroy.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.RecaptchaViewPresenter;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.common.widget.recaptcha.IRecaptchaView;
import com.bravolin.base.common.widget.recaptcha.RecaptchaView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Verifies the phone number by SMS code. A code is sent when the screen opens. A successful check
 * posts an event, opens the home screen and closes this one.
 */
public class PhoneCheckActivity extends BaseTitleActivity implements IRecaptchaView {


    private TextView tv_phone_check_text;
    private EditText et_phone_check_sms;
    private RecaptchaView rtv_phone_check_code;
    private TextView tv_phone_check_confirm;

    private RecaptchaViewPresenter recaptchaViewPresenter;
    private MobileSignService service;
    /**
     * Dialing code and phone number for every code request; both are set once in initData and not
     * changed afterwards.
     */
    private String countryCode;
    private String phone;

    @Override
    public int getContentLayout() {
        return R.layout.activity_phone_check;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // Both values come from the Bundle received as savedInstanceState, under the keys
        // "country_code" and "account_phone".
        countryCode = savedInstanceState.getString("country_code");
        phone = savedInstanceState.getString("account_phone");
        recaptchaViewPresenter = new RecaptchaViewPresenter(this, this);
        service = RetrofitManager.getInstance().createService(MobileSignService.class);

    }

    @Override
    public void initView(Bundle rootView, View headerView) {
        tv_phone_check_text = findViewById(R.id.tv_phone_check_text);
        // The phone number fills the placeholder in the verfication_code_send_to_phone string.
        tv_phone_check_text.setText((String.format(ApplicationContext.getString(R.string.verfication_code_send_to_phone), phone)));
        et_phone_check_sms = findViewById(R.id.et_phone_check_sms);
        rtv_phone_check_code = findViewById(R.id.rtv_phone_check_code);
        tv_phone_check_confirm = findViewById(R.id.tv_phone_check_confirm);

        // Requests the first code as soon as the views exist, so the user does not have to press
        // the send view.
        recaptchaViewPresenter.sendRegister(countryCode, phone);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // skip(1) drops the text emitted on subscribe, so confirm keeps its initial state until
        // the first edit.
        Observable<CharSequence> codeObservable = RxTextView.textChanges(et_phone_check_sms).skip(1);
        codeObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // An empty field drops to 10sp; any text switches it to 17sp.
                if (TextUtils.isEmpty(charSequence)) {
                    et_phone_check_sms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                } else {
                    et_phone_check_sms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
                // Confirm is enabled only at exactly six characters: "12345" and "1234567" disable
                // it, and "123456" enables it.
                boolean codeEmpty = !TextUtils.isEmpty(charSequence) && charSequence.length() == 6;
                if (codeEmpty) {
                    tv_phone_check_confirm.setEnabled(true);
                } else {
                    tv_phone_check_confirm.setEnabled(false);
                }
            }
        });

        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                if (view == rtv_phone_check_code) {
                    recaptchaViewPresenter.sendRegister(countryCode, phone);
                } else if (view == tv_phone_check_confirm) {
                    // The request body has four entries, hence the initial capacity of 4: the
                    // trimmed code, the signed-in user's id from UserManager, the device model
                    // from Build.MODEL, and DeviceUtils.getUUID().
                    Map<String, Object> map = new HashMap<>(4);
                    map.put("registerCode", et_phone_check_sms.getText().toString().trim());
                    map.put("userId", UserManager.getUser().getUserId());
                    map.put("phoneModel", Build.MODEL);
                    map.put("snNum", DeviceUtils.getUUID());
                    TransformerHelper.switchSchedulers(service.valiCode(map)).subscribe(new LoadingObserver<ResponseEntity>(PhoneCheckActivity.this, true) {
                        @Override
                        public void onSuccess(ResponseEntity responseEntity) {
                            // Posts the string "20014" on the default EventBus, where it reaches
                            // subscribers that accept a String.
                            EventBus.getDefault().post("20014");
                            // The screen that started this one was cleared with its task, so the
                            // checked account goes on to the home screen from here.
                            ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity").navigation(PhoneCheckActivity.this);
                            PhoneCheckActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            // Runs the base failure handling first, then shows the server's
                            // message in a failure toast.
                            super.onFailure(errorCode, message);
                            ToastUtils.showFailed(message);
                        }
                    });
                }
            }
        }, rtv_phone_check_code, tv_phone_check_confirm);
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setTitleMainText(ApplicationContext.getString(R.string.sms_verification_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the send view's countdown when the screen is destroyed.
        rtv_phone_check_code.cancelCountDownTime();
    }

    @Override
    public void startCountDownTime() {
        // IRecaptchaView callback; starts the countdown on the send view.
        rtv_phone_check_code.startCountDownTime();
    }
}
