/*
 * Login screen that collects a phone number and password, validates them and asks SignPresenter to
 * log in, with login outcomes coming back as string events on EventBus. The dialing code starts
 * from the device locale, is replaced by the saved user's code when one exists, and can be picked
 * on CountryCodeActivity. A single reused InputDialog runs the forgot-password flow, with `step`
 * recording the stage. Step 1 takes an account, which the presenter uses to fetch security
 * questions. Their arrival in eventGetSecurityQuestion moves the dialog to step 2, and a correct
 * answer opens ForgetPasswordActivity and resets to step 1.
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
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.conntant.SignConstant;
import com.privelor.sign.entity.CountryList;
import com.privelor.sign.entity.SecurityModel;
import com.privelor.sign.i.ISignView;
import com.privelor.sign.presenter.CountryCodePresenter;
import com.privelor.sign.presenter.SignPresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.InputDialog;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
@Route(path = "/Sign/" + "com.privelor.sign.activity.SignActivity")
public class SignActivity extends BaseTitleActivity implements ISignView, RxClickUtils.OnClickListener<View> {


    private TextView tv_sign_country_code;
    private TextView tv_sign_sure;
    private TextView tv_sign_go_register;
    private TextView tv_sign_forget;
    private EditText et_sign_phone;
    private EditText et_sign_password;
    private IOSStyleToggle ist_sign_switch;
    /**
     * Created in initData with this activity as its view, so it reads the phone and password back
     * through the ISignView getters below.
     */
    private SignPresenter presenter;
    private CountryCodePresenter countryCodePresenter;
    private ImageView iv_sign_delete;
    private InputDialog inputDialog;//验证窗口
    /**
     * Starts at 0 and becomes 1 when the forgot link opens the dialog. eventGetSecurityQuestion
     * sets it to 2, and resetting the dialog or a correct answer sets it back to 1; the button
     * listeners act only on the stage they expect.
     */
    private int step = 0;//流程步骤，1、忘记密码，输入账号 2、答案验证 （forget状态使用）
    /**
     * Shared index into questions and answers, so the question shown and the answer checked always
     * use the same position.
     */
    private int quesIndex = 0;//问题序列
    private Map<String, String> qaMaps = new HashMap<>();
    private String account;
    /**
     * Overwritten by the security event's problem text before it is ever split, and split on "★"
     * by queryProectQA.
     */
    private String quesetionData = "Your father's name?" + ";" + "Your mother's name?" + ";" + "What is your real name?";
    private String answerData = "Bob" + ";" + "Tracy" + ";" + "Jim";
    /**
     * Parallel arrays where answers[i] answers questions[i]; they stay null until queryProectQA
     * first runs.
     */
    private String[] questions;
    private String[] answers;
    /**
     * User id taken from the security event and forwarded to AssVerificationActivity.
     */
    private int userIdAss;


    @Override
    public int getContentLayout() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        presenter = new SignPresenter(this, this);
        countryCodePresenter = new CountryCodePresenter();
        // Looks up country info by the device locale's country so the first visit shows a local
        // dialing code.
        countryCodePresenter.findByCode(Locale.getDefault().getCountry());//首次进入 默认手机当前系统设置的国家区号
        // Read after findByCode so the presenter starts with the dialing code of the locale's
        // country.
        presenter.setCountryCode(countryCodePresenter.getCountryInfo().getDialingCode());
    }

    /**
     * Splits both strings on the same separator; the pairing relies on problem and answer listing
     * their items in the same order.
     */
    private void queryProectQA() {//拆分安全问题与答案
        questions = quesetionData.split("★");
        answers = answerData.split("★");
    }


    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        tv_sign_country_code = findViewById(R.id.tv_sign_country_code);
        et_sign_phone = findViewById(R.id.et_sign_phone_number);
        et_sign_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        iv_sign_delete = findViewById(R.id.iv_sign_delete);
        et_sign_password = findViewById(R.id.et_sign_password);
        ist_sign_switch = findViewById(R.id.ist_sign_switch);
        tv_sign_forget = findViewById(R.id.tv_sign_forget);
        tv_sign_sure = findViewById(R.id.tv_sign_sure);
        tv_sign_go_register = findViewById(R.id.tv_sign_go_register);
        // The dialog is built once and reused for every stage, only having its title, input type
        // and button count changed. The listener fields are initialised at construction, so they
        // already exist here.
        inputDialog = DialogManager.get(this, InputDialog.class)
                .setInputType(InputType.TYPE_CLASS_NUMBER)//只能数字 -- 默认电话
                .setInputLengthLimit(1)
                .setBtnNum(2)
                .setTitleAndForgotContent("Please enter your account to verify.", null, "Forgot account?")
                .setOnClickListener(forgotListener, btn1Listener, btn2Listener, btn3Listener);

        setAppBackOrForeState(false, 0L);//退出应用标志
    }

    @Override
    protected void initListener() {
        super.initListener();
        // skip(1) drops the value RxTextView emits immediately on subscribe. Each subscribe below
        // starts its own subscription, each with its own skip.
        Observable<CharSequence> phoneChangeObservable = RxTextView.textChanges(et_sign_phone).skip(1);
        Observable<CharSequence> passwordChangeObservable = RxTextView.textChanges(et_sign_password).skip(1);
        phoneChangeObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                // Empty input gets the smaller hint-sized text and hides the clear icon; any text
                // enlarges it and shows the icon.
                if (TextUtils.isEmpty(charSequence)) {
                    et_sign_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    iv_sign_delete.setVisibility(View.GONE);
                } else {
                    et_sign_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    iv_sign_delete.setVisibility(View.VISIBLE);
                }
            }
        });
        passwordChangeObservable.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_sign_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_sign_password.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        // combineLatest emits only after both fields have changed at least once. A phone restored
        // from the saved user therefore leaves the button state unchanged until the password is
        // also edited.
        Observable.combineLatest(phoneChangeObservable, passwordChangeObservable, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phone_number, CharSequence password) throws Exception {
                boolean phoneEmpty = TextUtils.isEmpty(phone_number);
                boolean passwordEmpty = TextUtils.isEmpty(password);
                // The button is enabled only when both fields hold text; lengths and format are
                // checked later in check().
                return !phoneEmpty && !passwordEmpty;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enable) throws Exception {
                tv_sign_sure.setEnabled(enable);
            }
        });
        ist_sign_switch.setOnStateChangedListener(new StateChangedListener());
        // All five views route their clicks to onClick(View) below.
        RxClickUtils.setOnClickListeners(this, tv_sign_forget, tv_sign_sure, tv_sign_go_register, tv_sign_country_code, iv_sign_delete);
        //回显已保存的用户信息
        if (presenter.getUser() != null) {
            // The saved user's dialing code is mapped back to country info. If no match is found,
            // the label and the presenter keep their current values.
            CountryList.CountryInfo countryInfo = countryCodePresenter.findByDialingCode(presenter.getUser().getCountryCode());
            if (countryInfo != null) {
                // Label format is "name(+code)", for example a name "France" and code "33" give
                // "France(+33)".
                tv_sign_country_code.setText(String.format("%s(+%s)", countryInfo.getEnName(), countryInfo.getDialingCode()));
                presenter.setCountryCode(countryInfo.getDialingCode());
            }
            et_sign_phone.setText(presenter.getUser().getPhone());
            // Prefills the forgot-password dialog with the same saved phone.
            inputDialog.setInputText(presenter.getUser().getPhone());
            // Places the cursor after the restored number.
            et_sign_phone.setSelection(presenter.getUser().getPhone().length());
        } else {//本地无数据时  默认区号为本地区号
            tv_sign_country_code.setText(String.format("%s(+%s)", countryCodePresenter.getCountryInfo().getEnName(), countryCodePresenter.getCountryInfo().getDialingCode()));
        }
    }

    @Override
    public String getCountryCode() {
        // Returns the visible label such as "France(+33)", not the bare code that was passed to
        // presenter.setCountryCode.
        return tv_sign_country_code.getText().toString().trim();
    }

    @Override
    public String getPhone() {
        return et_sign_phone.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return et_sign_password.getText().toString().trim();
    }

    /**
     * 问题监听
     */
    View.OnClickListener forgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the account stage the link only resets the dialog and shows an informational
            // dialog. The input dialog stays open and step stays 1.
            if (step == 1) {//输入账号
                if (presenter.getUser() != null) inputDialog.setInputText(presenter.getUser().getPhone());
                inputDialog.setTitleAndForgotContent("Please enter your account to verify.", null, "Forgot account?")
                        .deleteInput()
                        .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                        .setBtnNum(2);
                DialogManager.get(SignActivity.this, OneOptionDialog.class).showInfoOnly("Forgot account, if you have bond the tablet, you can check the account information on tablet. If not, please register a new account. ", null, "I know.");
            } else if (step == 2) {//输入答案
                //问答问题
                Intent intent = new Intent(SignActivity.this, AssVerificationActivity.class);
                intent.putExtra("userId", userIdAss);
                intent.putExtra("account", account);
                intent.putExtra("action", 0);
                startActivity(intent);
                //重置为输入账号
                if (presenter.getUser() != null)
                    inputDialog.setInputText(presenter.getUser().getPhone());
                inputDialog.setTitleAndForgotContent("Please enter your account to verify.", null, "Forgot account?")
                        .setInputType(InputType.TYPE_CLASS_PHONE)//只能数字 -- 默认电话
                        .deleteInput()
                        .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                        .setBtnNum(2);
                inputDialog.dismiss();
                // Resetting step here means the next open starts from account entry instead of the
                // stale question.
                step = 1;
            }
        }
    };

    /**
     * 点击第一个按钮回调接口
     */
    View.OnClickListener btn1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts as a cancel in any stage: it restores the account prompt, closes the dialog and
            // sets step to 1.
            if (presenter.getUser() != null) inputDialog.setInputText(presenter.getUser().getPhone());
            inputDialog.setTitleAndForgotContent("Please enter your account to verify.", null, "Forgot account?")
                    .setInputType(InputType.TYPE_CLASS_PHONE)//只能数字 -- 默认电话
                    .deleteInput()
                    .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                    .setBtnNum(2);
            inputDialog.dismiss();
            step = 1;
        }
    };

    /**
     * 点击第二个按钮回调接口
     */
    View.OnClickListener btn2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the answer stage has a second button that cycles questions. With three
            // questions, index 2 increments to 3, equals the length and wraps to 0, so "Question
            // 1" shows again.
            if (step == 2) {//换下一个问题
                quesIndex++;
                if (quesIndex == questions.length) {
                    quesIndex = 0;
                }
                inputDialog.setTitleAndForgotContent("Answer questions", "Question " + (quesIndex + 1) + ": " + questions[quesIndex], "Forgot answer?")
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .deleteInput()//清除之前输入的内容
                        .setInputLengthLimit(0)
                        .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                        .setBtnNum(3);

            }
        }
    };

    /**
     * 点击第三个按钮回调接口
     */
    View.OnClickListener btn3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (step == 1) {//判断账号是否存在，存在进入下一环节
                if (!TextUtils.isEmpty(inputDialog.getInputContent())) {
                    // Accepts 4 to 20 characters inclusive, the same bounds check() applies to the
                    // login phone.
                    if (inputDialog.getInputContent().length() >= 4 && inputDialog.getInputContent().length() <= 20) {
                        // Stored before the request because the questions arrive later through an
                        // event, and this account is then passed to the next screens.
                        account = inputDialog.getInputContent();
                        presenter.getSecuityQuestions(SignActivity.this, inputDialog.getInputContent());//用户名
                    } else {
                        ToastUtils.show(ApplicationContext.getString(R.string.sign_hint_phone_number), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                } else {
                    ToastUtils.show("Please input the telephone number.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }

            } else if (step == 2) {//判断答案是否正确
                if (TextUtils.isEmpty(inputDialog.getInputContent())) {
                    ToastUtils.show("Please enter the secret protection answer.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                } else if (inputDialog.getInputContent().equals(answers[quesIndex])) {
                    if (presenter.getUser() != null)
                        inputDialog.setInputText(presenter.getUser().getPhone());
                    // The dialog is reset to the account prompt and step returns to 1 before
                    // ForgetPasswordActivity starts, so returning to this screen does not reopen a
                    // finished stage.
                    inputDialog.setTitleAndForgotContent("Please enter your account to verify.", null, "Forgot account?")
                            .setInputType(InputType.TYPE_CLASS_NUMBER)//只能数字 -- 默认电话
                            .setInputLengthLimit(1)
                            .deleteInput()
                            .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                            .setBtnNum(2);
                    inputDialog.dismiss();
                    step = 1;

                    Intent intent = new Intent(SignActivity.this, ForgetPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("account", account);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtils.show("Wrong answer", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }
            }
        }
    };

    /**
     * 密码框状态改变监听
     */
    class StateChangedListener implements IOSStyleToggle.OnStateChangedListener {

        @Override
        public void onStateChanged(boolean isOn) {
            // On shows the password as plain text, while off masks it.
            if (isOn) {
                et_sign_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_sign_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end after swapping the transformation method.
            et_sign_password.setSelection(getPassword().length());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tv_sign_country_code) {//选择国家并改变区号
            // Request code 0 is the one onActivityResult checks for the chosen country.
            startActivityForResult(CountryCodeActivity.class, 0);
        } else if (view == tv_sign_forget) {//忘记密码
            if (presenter.getUser() != null) inputDialog.setInputText(presenter.getUser().getPhone());
            // The dialog opens in the account stage; step is set alongside so the buttons treat
            // input as an account.
            inputDialog.showOnly();
            step = 1;
        } else if (view == tv_sign_sure) {//登陆
            if (check()) {
                // Runs only when check() passes; the presenter reads phone and password through
                // the ISignView getters.
                presenter.requestLogin();
            }
        } else if (view == tv_sign_go_register) {//注册
            startActivity(this, RegisterActivity.class, false);
        } else if (view == iv_sign_delete) {//删除号码
            // Clearing the text fires the phone watcher, which shrinks the text and hides this
            // icon again.
            et_sign_phone.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {//区号选择
            // The result code is not checked, so any returned intent carrying a country_code_data
            // entry updates the code.
            if (data != null && data.getExtras() != null) {
                CountryList.CountryInfo countryInfo = (CountryList.CountryInfo) data.getExtras().getSerializable("country_code_data");
                if (countryInfo != null) {
                    tv_sign_country_code.setText(String.format("%s(+%s)", countryInfo.getEnName(), countryInfo.getDialingCode()));
                    presenter.setCountryCode(countryInfo.getDialingCode());
                }
            }
        }
    }

    private boolean check() {
        // Checks run in order and stop at the first failure, each showing one dialog. A phone
        // "123" (3 characters) fails here, and a password "abc" would fail the next check.
        if (!(4 <= getPhone().length() && getPhone().length() <= 20)) {//提交号码校验规则
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.sign_hint_phone_number), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!(8 <= getPassword().length() && getPassword().length() <= 16)) {//提交密码校验规则
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        } else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getPassword()).find()) {//密码格式校验
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }
        return true;
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // Hides the back button and uses a fully transparent background, since the alpha byte is
        // 00.
        titleBarView.setLeftVisible(false).setTitleMainText("").setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Sticky delivery means a matching string posted before this screen registered is still
     * handled once it does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(String event) {
        switch (event) {
            case "20014":
                // On this event the loading dialog is closed, Home is opened through ARouter, and
                // this screen finishes.
                DialogManager.dismissOnly(SignActivity.this, MiniLoadingDialog.class);
                ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity").navigation(this);
                finish();
                break;
            case "40016":
                //跳转到账号校验页面
                Bundle bundle = new Bundle();
                // Passes the bare dialing code held by the presenter, not the label text, together
                // with the trimmed phone.
                bundle.putString("country_code", presenter.getCountryCode());
                bundle.putString("account_phone", getPhone());
                startActivity(PhoneCheckActivity.class, bundle);
                DialogManager.dismissOnly(SignActivity.this, MiniLoadingDialog.class);
                break;
            case "20025":
                DialogManager.dismissOnly(SignActivity.this, MiniLoadingDialog.class);
                break;
            // Switches the dialog's input to its wrong state using colour c16, and the dialog
            // stays open for correction.
            case "ASS_INPUT_ACCOUNT_WRONG":
                inputDialog.setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c16), true);
                break;
            // Any other string event is ignored.
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventGetSecurityQuestion(SecurityModel.Security event) {
        // A missing event or problem leaves the dialog at the account stage with step unchanged.
        if (event == null) return;
        if (event.getProblem() == null) return;
        quesetionData = event.getProblem();
        answerData = event.getAnswer();
        userIdAss = event.getUserId();
        queryProectQA();
        // Each fresh set of questions starts at the first one, shown as "Question 1".
        quesIndex = 0;
        inputDialog.setTitleAndForgotContent("Answer questions", "Question " + (quesIndex + 1) + ": " + questions[quesIndex], "Forgot answer?")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setInputLengthLimit(0)
                .deleteInput()
                .setBtnNum(3)
                .showOnly();
        // Set after the dialog is shown, so later clicks on the second and third buttons handle
        // answers.
        step = 2;
    }

    @Override
    public void onBackPressed() {
        // Back runs quitApp instead of the default finish.
        quitApp();
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }
}
