/*
 * Drives the sign-up screen. It collects a phone number, a password and its confirmation, keeps
 * the input styling and the submit button's enabled state in step with what is typed, and hands a
 * valid phone and password on to SecProtectVerActivity. Setup runs in three stages: initData
 * builds the captcha and country-code presenters and looks up the device locale's country,
 * initView binds the widgets and shows that country, and initListener wires RxBinding text
 * streams, password-visibility toggles and one shared click handler. Submission goes ahead only
 * when check() accepts the input, and the code countdown on the RecaptchaView is cancelled in
 * onDestroy.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.conntant.SignConstant;
import com.privelor.sign.i.IRegisterView;
import com.privelor.sign.presenter.CountryCodePresenter;
import com.privelor.sign.presenter.RecaptchaViewPresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.common.widget.recaptcha.RecaptchaView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.util.Locale;

/**
 * 注册
 */

@Route(path = "/Sign/com.privelor.sign.activity.RegisterActivity")
public class RegisterActivity extends BaseTitleActivity implements IRegisterView, RxClickUtils.OnClickListener<View> {


    @Override
    public int getContentLayout() {
        return R.layout.activity_register;
    }

    //获取国家码的P层
    private CountryCodePresenter countryCodePresenter;

    private TextView tv_register_country_code;
    private EditText et_register_phone;
    private ImageView iv_register_delete;
    private EditText et_register_code;
    private RecaptchaView rtv_register_code;
    private EditText et_confirm_password;
    private EditText et_register_password;
    private IOSStyleToggle ist_register_switch;
    private IOSStyleToggle ist_register_switchConfirm;
    private TextView tv_register_sure;
    private TextView tv_register_go_sign;

    /*验证码的逻辑*/
    private RecaptchaViewPresenter recaptchaViewPresenter;

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        super.initData(intent, bundle);
        // The activity is passed in as both arguments because it implements IRegisterView; this
        // class keeps the presenter only in this field and never calls it again.
        recaptchaViewPresenter = new RecaptchaViewPresenter(this, this);//初始化验证码

        countryCodePresenter = new CountryCodePresenter();//国家码
        // Locale.getDefault().getCountry() gives the device region as a two-letter code such as
        // "US"; initView reads the lookup result back through getCountryInfo(), so this must have
        // run before the country label is built.
        countryCodePresenter.findByCode(Locale.getDefault().getCountry());
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        tv_register_country_code = findViewById(R.id.tv_register_country_code);
        et_register_phone = findViewById(R.id.et_register_phone);
        et_register_phone.setInputType(InputType.TYPE_CLASS_NUMBER);//可以输入电话号码
        iv_register_delete = findViewById(R.id.iv_register_delete);
        et_register_code = findViewById(R.id.et_register_code);
        rtv_register_code = findViewById(R.id.rtv_register_code);
        et_register_password = findViewById(R.id.et_register_password);
        ist_register_switch = findViewById(R.id.ist_register_switch);
        ist_register_switchConfirm = findViewById(R.id.ist_register_switch_confirm);
        tv_register_sure = findViewById(R.id.tv_register_sure);
        tv_register_go_sign = findViewById(R.id.tv_register_go_sign);
        et_confirm_password = findViewById(R.id.et_register_password_confirm);


        // Builds a label such as "Canada(+1)" from the English name and dialing code; it relies on
        // initData having already created countryCodePresenter, otherwise this dereference throws.
        tv_register_country_code.setText(
                String.format("%s(+%s)", countryCodePresenter.getCountryInfo().getEnName(),
                        countryCodePresenter.getCountryInfo().getDialingCode()));

    }

    @Override
    protected void initListener() {
        super.initListener();
        //edit变化时的监听
        Observable<CharSequence> obPhone = RxTextView.textChanges(et_register_phone).skip(1);
        //edit变化时的监听
        Observable<CharSequence> obPassword_confirm = RxTextView.textChanges(et_confirm_password).skip(1);
        //edit变化时的监听
        Observable<CharSequence> obPassword_new = RxTextView.textChanges(et_register_password).skip(1);

        //obPhone通知的处理
        obPhone.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                //如果obPhone内没有字符，则edit的文字大小为14号，否则为17号。同时iv_register_delete的显示与隐藏展示也由obPhone决定。
                if (TextUtils.isEmpty(charSequence)) {
                    et_register_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    iv_register_delete.setVisibility(View.GONE);
                } else {
                    et_register_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    iv_register_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        //passord confirm通知的处理
        obPassword_confirm.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                //如果没有字符，则edit的文字大小为14号，否则为17号。
                if (TextUtils.isEmpty(charSequence)) {
                    et_confirm_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_confirm_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        //passord通知的处理 new
        obPassword_new.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                //如果没有字符，则edit的文字大小为14号，否则为17号。
                if (TextUtils.isEmpty(charSequence)) {
                    et_register_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_register_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });

        //如果3个输入框动态改变，则进行更新
        Observable.combineLatest(obPhone, obPassword_confirm, obPassword_new, new Function3<CharSequence, CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(@NonNull CharSequence phone, @NonNull CharSequence password_confirm, @NonNull CharSequence password_new) throws Exception {
                boolean phoneEmpty = TextUtils.isEmpty(phone);
                boolean passwordEmpty_confirm = TextUtils.isEmpty(password_confirm);
                boolean passwordEmpty_new = TextUtils.isEmpty(password_new);
                //首先判断三者都不能为空
                //最终确定完成 tv_register_sure 的 可用性。
                return !(phoneEmpty || passwordEmpty_new) && !passwordEmpty_confirm;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                //使能注册按钮
                tv_register_sure.setEnabled(aBoolean);
            }
        });

        //点击按钮的监听
        ist_register_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    // HideReturnsTransformationMethod shows the plain text when the toggle is on,
                    // and PasswordTransformationMethod masks it again when off.
                    et_register_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    et_register_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method re-applies the text, so the caret is put back
                // at the end; getPassword() trims, so the position is the trimmed length, which
                // never exceeds the text length.
                et_register_password.setSelection(getPassword().length());
            }
        });
        ist_register_switchConfirm.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Same caret placement as for the main password field, with the trimmed length
                // computed inline from the confirmation text.
                et_confirm_password.setSelection(et_confirm_password.getText().toString().trim().length());
            }
        });

        //点击事件的监听
        RxClickUtils.setOnClickListeners(this,
                this.tv_register_country_code,
                this.rtv_register_code,
                this.tv_register_sure,
                this.iv_register_delete,
                this.tv_register_go_sign);
    }

    @Override
    public String getPhone() {
        // Returned untrimmed, unlike the passwords, so check() counts any spaces toward the 4 to
        // 20 character limit.
        return et_register_phone.getText().toString();
    }

    @Override
    public String getPhoneCode() {
        // Raw text of the verification-code field; neither onClick nor check() in this class reads
        // it.
        return et_register_code.getText().toString();
    }

    @Override
    public String getPassword() {
        // Trimmed, so leading or trailing spaces are neither counted by the 8 to 16 length rule
        // nor seen by the pattern.
        return et_register_password.getText().toString().trim();
    }
    @Override
    public String getConfirmPassword() {
        return et_confirm_password.getText().toString().trim();
    }
    @Override
    public void startCountDownTime() {
        // Starts the RecaptchaView's countdown; onDestroy cancels it.
        rtv_register_code.startCountDownTime();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity against a field bound in initView.
        if (v == tv_register_country_code) {
            //进入选择国家界面
            startActivityForResult(CountryCodeActivity.class,0);
        } else if (v == rtv_register_code) {
            //验证码控件自行处理点击
        } else if (v == tv_register_sure) {
            //完成注册
            if (check()) {
                // Reached only when check() passes. The trimmed phone and password go as
                // "signPhone" and "signPassword" with actionType 0, and this activity stays on the
                // back stack.
                Intent intent = new Intent(RegisterActivity.this, SecProtectVerActivity.class);
                intent.putExtra("signPhone", et_register_phone.getText().toString().trim());
                intent.putExtra("signPassword", et_register_password.getText().toString().trim());
                intent.putExtra("actionType",0);
                startActivity(intent);
            }
        } else if (v == iv_register_delete) {
            // Clearing the text fires the phone stream, which hides this icon and sets the size
            // back to 14sp. Once all three streams have emitted, it also disables the submit
            // button.
            et_register_phone.setText("");
        }else if (v == tv_register_go_sign) {
            // Closes the sign-up screen, returning to whichever activity opened it.
            this.finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查部分
     */
    private boolean check(){
        // Rules are tried in order and only the first failure shows its dialog: phone length 4 to
        // 20, password length 8 to 16, PATTERN_PASSWORD found in the password, then an exact match
        // with the confirmation. For example, a 7-character password stops at the second rule even
        // when it matches the confirmation.
        if (4 > getPhone().length() || getPhone().length() > 20) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.sign_hint_phone_number), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (8 > getPassword().length() || getPassword().length() > 16) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getPassword()).find()) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }else if(!et_confirm_password.getText().toString().trim().equals(et_register_password.getText().toString().trim())){
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule_checksame), null, ApplicationContext.getString(R.string.OK));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the activity is destroyed.
        rtv_register_code.cancelCountDownTime();
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // Shows the back button with an empty title on a fully transparent bar ("#00000000" has
        // alpha 0), so the layout shows through behind it.
        titleBar.setLeftVisible(true)
                .setTitleMainText("")
                .setBackgroundColor(Color.parseColor("#00000000"));
    }
}
