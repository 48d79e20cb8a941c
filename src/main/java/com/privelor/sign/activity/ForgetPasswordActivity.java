/*
 * Handles a forgotten password with two forms. One form takes a phone number, an SMS code and a
 * new password typed twice, and submits through requestForget. The other takes a new password
 * typed twice and resets the account passed in the starting intent. initData picks a default
 * dialing code from the device locale and stores it in ForgetPasswordPresenter; the country picker
 * result can replace it. Text-change streams resize each input, toggle the delete icon and the
 * send-code view, and enable each form's submit button once its fields hold text. Clicks go
 * through onClick, which runs check or check1 before handing off to the presenter, and the
 * presenter's reset-success flag is read in onStop.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.conntant.SignConstant;
import com.privelor.sign.entity.CountryList;
import com.privelor.sign.i.IForgetPasswordView;
import com.privelor.sign.presenter.CountryCodePresenter;
import com.privelor.sign.presenter.ForgetPasswordPresenter;
import com.privelor.sign.presenter.RecaptchaViewPresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.common.widget.recaptcha.RecaptchaView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;

import java.util.Locale;

/**
 * Registered with ARouter under this path, so other modules can open this screen by its path
 * string instead of referencing the class.
 */
@Route(path = "/Sign/com.privelor.sign.activity.ForgetPasswordActivity")
public class ForgetPasswordActivity extends BaseTitleActivity implements IForgetPasswordView, RxClickUtils.OnClickListener<View> {

    private LinearLayout llbody1;
    /**
     * Account name from the starting intent's "account" extra; only the second form's reset
     * request uses it.
     */
    private String account;
    private TextView tv_forget_password_country_code;
    private EditText et_forget_password_phone;
    private RecaptchaView rtv_forget_password_code;
    private EditText et_forget_password_new_pwd;
    private IOSStyleToggle ist_forget_password_switch;
    private EditText et_forget_password_confirm_pwd;
    private IOSStyleToggle ist_forget_password_confirm_switch;
    private TextView tv_forget_password_sure;
    private LinearLayout llbody2;
    private EditText etNewPassword;
    private EditText etConfirmAgain;
    private IOSStyleToggle ist_new_password_switch;
    private IOSStyleToggle ist_new_password_confirm_switch;
    private TextView tvRestSure;
    private EditText et_forget_code;
    private ImageView iv_forget_password_delete;
    /**
     * Holds the selected dialing code and the reset-success flag, and carries out both
     * requestForget and resetPassword.
     */
    private ForgetPasswordPresenter presenter;
    private RecaptchaViewPresenter recaptchaViewPresenter;
    private CountryCodePresenter countryCodePresenter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // Intent.getExtras() returns null when the intent carries no extras, so this screen must
        // be started with the "account" extra present.
        account = intent.getExtras().getString("account");
        presenter = new ForgetPasswordPresenter(this, this);
        recaptchaViewPresenter = new RecaptchaViewPresenter(this, this);
        countryCodePresenter = new CountryCodePresenter();
        // Looks up the country for the device locale's region code, for example "US" under an
        // English-US locale, and the match becomes the presenter's starting dialing code, which
        // onClick later passes to sendRegister.
        countryCodePresenter.findByCode(Locale.getDefault().getCountry());
        presenter.setCountryCode(countryCodePresenter.getCountryInfo().getDialingCode());


    }


    @Override
    public void initView(Bundle rootView, View headerView) {
        llbody1 = findViewById(R.id.ll_forget_password_body1);
        tv_forget_password_country_code = findViewById(R.id.tv_forget_password_country_code);
        // Reads countryCodePresenter, so initData must already have run; the label shows the
        // English name followed by the dialing code, e.g. "Canada" and "1" give "Canada(+1)".
        tv_forget_password_country_code.setText(String.format("%s(+%s)", countryCodePresenter.getCountryInfo().getEnName(),
                countryCodePresenter.getCountryInfo().getDialingCode()));
        et_forget_password_phone = findViewById(R.id.et_forget_password_phone);
        et_forget_code = findViewById(R.id.et_forget_code);
        iv_forget_password_delete = findViewById(R.id.iv_forget_password_delete);
        rtv_forget_password_code = findViewById(R.id.rtv_forget_password_code);
        et_forget_password_new_pwd = findViewById(R.id.et_forget_password_new_pwd);
        ist_forget_password_switch = findViewById(R.id.ist_forget_password_switch);
        et_forget_password_confirm_pwd = findViewById(R.id.et_forget_password_confirm_pwd);
        ist_forget_password_confirm_switch = findViewById(R.id.ist_forget_password_confirm_switch);
        tv_forget_password_sure = findViewById(R.id.tv_forget_password_sure);
        etNewPassword = findViewById(R.id.et_reset_password_pwd);
        etConfirmAgain = findViewById(R.id.et_reset_password_pwd_confirm);
        ist_new_password_switch = findViewById(R.id.ist_password_switch);
        ist_new_password_confirm_switch = findViewById(R.id.ist_pwd_confirm_switch);
        tvRestSure = findViewById(R.id.tv_reset_sure);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // skip(1) drops the current text that RxTextView emits on subscribe, so the handlers below
        // react only to edits. Each subscribe on these streams attaches its own text watcher, so
        // every field feeds both its own handler and the combined check further down.
        Observable<CharSequence> phoneObservable = RxTextView.textChanges(et_forget_password_phone).skip(1);
        Observable<CharSequence> codeObservable = RxTextView.textChanges(et_forget_code).skip(1);
        Observable<CharSequence> pwdObservable = RxTextView.textChanges(et_forget_password_new_pwd).skip(1);
        Observable<CharSequence> confirmPwdObservable = RxTextView.textChanges(et_forget_password_confirm_pwd).skip(1);
        phoneObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // An empty field drops to 14sp and hides the delete icon; any text switches it to
                // 17sp and shows the icon.
                if (TextUtils.isEmpty(charSequence)) {
                    et_forget_password_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    iv_forget_password_delete.setVisibility(View.GONE);
                } else {
                    et_forget_password_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    iv_forget_password_delete.setVisibility(View.VISIBLE);

                }
                // The send-code view's enabled state follows whether a phone number has been
                // typed, so a code can only be requested once the field holds text.
                if (!TextUtils.isEmpty(charSequence)) {
                    rtv_forget_password_code.setEnabled(true);
                } else {
                    rtv_forget_password_code.setEnabled(false);
                }
            }
        });
        codeObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_forget_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_forget_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        pwdObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_forget_password_new_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_forget_password_new_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        confirmPwdObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_forget_password_confirm_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_forget_password_confirm_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });

        // combineLatest emits only after each of the four streams has emitted once, so the submit
        // button keeps its initial state until every field has been edited at least once; after
        // that it is recomputed on every change.
        Observable.combineLatest(phoneObservable, codeObservable, pwdObservable, confirmPwdObservable, new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(@NonNull CharSequence phone, @NonNull CharSequence code, @NonNull CharSequence pwd, @NonNull CharSequence confirmPwd) throws Exception {
                // phoneEmpty is true for an empty phone, while the other three flags are true when
                // their field has text, so the result is true only when all four fields hold text:
                // phone "5551234", code "123456" and both passwords typed give true, and clearing
                // the code gives false.
                boolean phoneEmpty = TextUtils.isEmpty(phone);
                boolean codeEmpty = !TextUtils.isEmpty(code);
                boolean pwdEmpty = !TextUtils.isEmpty(pwd);
                boolean confirmPwdEmpty = !TextUtils.isEmpty(confirmPwd);
                return !phoneEmpty && codeEmpty && pwdEmpty && confirmPwdEmpty;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                tv_forget_password_sure.setEnabled(aBoolean);
            }
        });

        ist_forget_password_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                //设置密码class为可见密码
                if (state) {
                    //设置成可见
                    et_forget_password_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    //设置成隐藏
                    et_forget_password_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the trimmed text after the switch, so with
                // trailing spaces it lands before them.
                et_forget_password_new_pwd.setSelection(getPassword().length());
            }
        });
        ist_forget_password_confirm_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {
                    //设置成可见
                    et_forget_password_confirm_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    //设置成隐藏
                    et_forget_password_confirm_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_forget_password_confirm_pwd.setSelection(getConfirmPassword().length());
            }
        });

        // All five views share onClick, which tells them apart by object identity.
        RxClickUtils.setOnClickListeners(this, tv_forget_password_country_code, rtv_forget_password_code,
                tv_forget_password_sure, iv_forget_password_delete, tvRestSure);
        // Streams for the second form, built the same way as above: only edits count, not the text
        // present at subscribe time.
        Observable<CharSequence> observable1 = RxTextView.textChanges(etNewPassword).skip(1);
        Observable<CharSequence> observable2 = RxTextView.textChanges(etConfirmAgain).skip(1);
        observable1.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    etNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    etNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        observable2.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    etConfirmAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    etConfirmAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        // Same rule for the second form: true only when both fields hold text, and only after both
        // have been edited once.
        Observable.combineLatest(observable1, observable2, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence charSequence, CharSequence charSequence2) throws Exception {
                boolean pwdEmpty = TextUtils.isEmpty(charSequence);
                boolean confirmPwdEmpty = !TextUtils.isEmpty(charSequence2);
                return !pwdEmpty && confirmPwdEmpty;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                tvRestSure.setEnabled(aBoolean);
            }
        });

        ist_new_password_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {//设置密码class为可见密码
                    //设置成可见
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    //设置成隐藏
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Cursor goes to the trimmed length, as with the first form's toggles.
                etNewPassword.setSelection(etNewPassword.getText().toString().trim().length());
            }
        });

        ist_new_password_confirm_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state) {
                    //设置成可见
                    etConfirmAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    //设置成隐藏
                    etConfirmAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etConfirmAgain.setSelection(etConfirmAgain.getText().toString().trim().length());
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setTitleMainText(R.string.forgot_password);
    }


    @Override
    public String getPhone() {
        // Leading and trailing whitespace never counts, so "  12345678  " is read as eight
        // characters by check.
        return et_forget_password_phone.getText().toString().trim();
    }

    @Override
    public String getPhoneCode() {
        return et_forget_code.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Also used by the visibility toggle to place the cursor after switching.
        return et_forget_password_new_pwd.getText().toString().trim();
    }

    @Override
    public String getConfirmPassword() {
        return et_forget_password_confirm_pwd.getText().toString().trim();
    }

    @Override
    public void startCountDownTime() {
        // View callback from IForgetPasswordView; starts the countdown on the send-code view.
        rtv_forget_password_code.startCountDownTime();
    }


    @Override
    public void onClick(View view) {
        if (view == tv_forget_password_country_code) {
            // Request code 0 is the one onActivityResult checks to read the picked country.
            startActivityForResult(CountryCodeActivity.class, 0);
        } else if (view == rtv_forget_password_code) {
            // Sends the code request with the presenter's dialing code, which is the locale
            // default or the last country picked.
            recaptchaViewPresenter.sendRegister(presenter.getCountryCode(), getPhone());
        } else if (view == tv_forget_password_sure) {
            if (check()) {
                // Submits only when check passes; on failure check has already shown its own
                // dialog.
                presenter.requestForget();
            }
        } else if (view == iv_forget_password_delete) {
            et_forget_password_phone.setText("");
        } else if (view == tvRestSure) {
            if (check1()) {
                // check1 has confirmed both fields are equal, so the confirm field's text is the
                // new password.
                presenter.resetPassword(account, etConfirmAgain.getText().toString().trim());
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The toast appears when this screen stops after the presenter has flagged a successful
        // reset, and the flag is cleared so that one success produces one toast.
        if (presenter.getIsRestSuccess()) {
            ToastUtils.show("Reset successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            presenter.setIsRestSuccess(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing extra leaves data or its extras null, and the current
        // country stays unchanged.
        if (requestCode == 0) {//手机号区号
            if (data != null && data.getExtras() != null) {
                CountryList.CountryInfo countryInfo = (CountryList.CountryInfo)
                        data.getExtras().getSerializable("country_code_data");
                if (countryInfo != null) {
                    tv_forget_password_country_code.setText(String.format("%s(+%s)", countryInfo.getEnName(),
                            countryInfo.getDialingCode()));
                    // Later sendRegister calls read this dialing code through
                    // presenter.getCountryCode().
                    presenter.setCountryCode(countryInfo.getDialingCode());
                }
            }
        }
    }

    //验证码与密码格式验证
    private boolean check() {
        // Rules run in order and stop at the first failure, each showing a one-button dialog. The
        // code must be exactly 6 characters, the new password 8 to 16 characters and matching
        // PATTERN_PASSWORD, the confirm password 8 to 16 characters, and both passwords must be
        // equal. find() passes if any part of the password matches the pattern. E.g. code "12345"
        // fails at the first step, and a 20-character password fails at the length step.
        if (6 != getPhoneCode().length()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.incorrect_verification), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (8 > getPassword().length() || 16 < getPassword().length()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getPassword()).find()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (8 > getConfirmPassword().length() || 16 < getConfirmPassword().length()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getPassword()).find()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.two_password_not_match), null, ApplicationContext.getString(R.string.OK));
            return false;
        }
        return true;
    }

    //密码格式验证
    private boolean check1() {
        // Both fields must be 8 to 16 characters after trimming and equal; "abcd1234" against
        // "abcd1235" passes both length checks and then shows the mismatch dialog.
        if (8 > etNewPassword.getText().toString().trim().length() || 16 < etNewPassword.getText().toString().trim().length()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (8 > etConfirmAgain.getText().toString().trim().length() || 16 < etConfirmAgain.getText().toString().trim().length()) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!TextUtils.equals(etNewPassword.getText().toString().trim(), etConfirmAgain.getText().toString().trim())) {
            DialogManager.get(this, OneOptionDialog.class)
                    .showInfo(ApplicationContext.getString(R.string.two_password_not_match), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the send-code view's countdown when the screen is destroyed.
        rtv_forget_password_code.cancelCountDownTime();
    }
}
