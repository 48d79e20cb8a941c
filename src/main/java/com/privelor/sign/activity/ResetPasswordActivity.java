/*
 * Lets a signed-in user change their password, or answer security questions if the old one is
 * forgotten. In the change path, both password fields stream their edits and the confirm button is
 * enabled once both hold text. A click then runs check() before passing the old and new passwords
 * to ResetPasswordPresenter. In the recovery path, the forget link asks SignPresenter for the
 * current user's questions, and eventGetSecurityQue, an EventBus handler on the main thread,
 * splits the received data into parallel question and answer arrays. It shows them one at a time
 * in an InputDialog whose listeners lead to ForgetPasswordActivity on a correct answer or to
 * AssVerificationActivity through its forgot option.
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
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.conntant.SignConstant;
import com.privelor.sign.entity.SecurityModel;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.ResetPasswordPresenter;
import com.privelor.sign.presenter.SignPresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.InputDialog;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/Sign/com.privelor.sign.activity.ResetPasswordActivity")
public class ResetPasswordActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {


    private EditText et_reset_password_old_pwd;
    private IOSStyleToggle ist_old_password_switch;
    private EditText et_reset_password_new_pwd;
    private IOSStyleToggle ist_new_password_switch;
    private TextView tv_reset_sure;
    private TextView tv_reset_forget;
    private ResetPasswordPresenter presenter;
    private SignPresenter signPresenter;

    //密保问题相关
    private String quesetionData = ""; //问题们
    /**
     * Each holds one string whose entries are separated by '★' as received in the last security
     * event; queryProectQA splits them into questions and answers.
     */
    private String answerData = "";
    /**
     * Position of the question currently shown in questions and of its expected reply in answers;
     * it is reset to 0 for each new event and wrapped by btn2Listener.
     */
    private  int quesIndex = 0;

    /**
     * Both stay null until the first security event with questions arrives, and they pair up only
     * by index.
     */
    private String questions[];
    private String answers[];

    /**
     * Stays -1 until a security event supplies the real id, which forgotListener forwards as
     * "userId".
     */
    private int userId = -1;

    @Override
    public int getContentLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        signPresenter = new SignPresenter();
        et_reset_password_old_pwd = findViewById(R.id.et_reset_password_old_pwd);
        ist_old_password_switch = findViewById(R.id.ist_old_password_switch);
        et_reset_password_new_pwd = findViewById(R.id.et_reset_password_new_pwd);
        ist_new_password_switch = findViewById(R.id.ist_new_password_switch);
        tv_reset_sure = findViewById(R.id.tv_reset_sure);
        tv_reset_forget = findViewById(R.id.tv_reset_forget);
        presenter = new ResetPasswordPresenter(this);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // Only the forget link and the confirm button go through the shared onClick; the toggles
        // use their own listeners below.
        RxClickUtils.setOnClickListeners(this, tv_reset_forget, tv_reset_sure);
        //密码的隐藏点击
        ist_old_password_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    et_reset_password_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    et_reset_password_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method re-applies the text, so the caret is moved
                // back to the end of the trimmed password, as the new-password toggle also does.
                et_reset_password_old_pwd.setSelection(getOldPassword().length());
            }
        });
        ist_new_password_switch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    et_reset_password_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    et_reset_password_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_reset_password_new_pwd.setSelection(getNewPassword().length());
            }
        });
        //界面文字的修改
        //edit变化时的监听
        Observable<CharSequence> obOldpassword = RxTextView.textChanges(et_reset_password_old_pwd).skip(1);

        //edit变化时的监听
        Observable<CharSequence> obNewpassword = RxTextView.textChanges(et_reset_password_new_pwd).skip(1);

        //oldpassord通知的处理
        obOldpassword.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_reset_password_old_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_reset_password_old_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        //newpassord通知的处理
        obNewpassword.subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(charSequence)) {
                    et_reset_password_new_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    et_reset_password_new_pwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }
        });
        // combineLatest waits until both fields have been edited at least once; until then the
        // confirm button keeps its layout-defined enabled state.
        Observable.combineLatest(obOldpassword, obNewpassword, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence charSequence, CharSequence charSequence2) throws Exception {
                boolean passwordEmpty_old = TextUtils.isEmpty(charSequence);
                boolean passwordEmpty_new = TextUtils.isEmpty(charSequence2);
                //新旧密码都不为空时 tv_reset_sure 可用
                return !passwordEmpty_old && !passwordEmpty_new;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                //使能确认按钮
                tv_reset_sure.setEnabled(aBoolean);
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setTitleMainText(ApplicationContext.getString(R.string.change_password));
    }


    @Override
    public void onClick(View v) {
        if (v == tv_reset_forget) {
            // Only starts the security-question lookup; the dialog is opened later by
            // eventGetSecurityQue, not here.
            getDialogWithSecurityQues();
        } else if (v == tv_reset_sure) {
            if (check()) {
                // Reached only after check() passes; the presenter receives both passwords
                // trimmed.
                presenter.updateUserPwd(getOldPassword(), getNewPassword());
            }
        }
    }

    private void getDialogWithSecurityQues(){
        // Needs UserManager.getUser() to return a user, since its phone number is the account the
        // questions are requested for.
        signPresenter.getSecuityQuestions(this,UserManager.getUser().getPhone());
    }

    /**
     * Assigned only in eventGetSecurityQue; the four listeners below are attached to that dialog
     * and use this field to update or dismiss it.
     */
    private InputDialog inputDialog;
    /**
     * Opens AssVerificationActivity with the userId from the last security event, the user's phone
     * as "account" and action 0. It then closes the dialog, while this activity stays open
     * underneath.
     */
    View.OnClickListener forgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //前往密保验证界面
            Intent intent = new Intent(ResetPasswordActivity.this, AssVerificationActivity.class);
            intent.putExtra("userId",userId);
            intent.putExtra("account",UserManager.getUser().getPhone());
            intent.putExtra("action",0);
            startActivity(intent);
            if (inputDialog!=null){
                inputDialog.dismiss();
            }
        }
    };
    /**
     * Closes the dialog without other changes; a later event resets quesIndex anyway.
     */
    View.OnClickListener btn1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inputDialog!=null){
                inputDialog.dismiss();
            }
        }
    };
    View.OnClickListener btn2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves to the next question and wraps to the first. With three questions, index 2
            // becomes 3, which equals the length and is reset to 0, so the title shows "Question
            // 1" again.
            quesIndex++;
            if (quesIndex == questions.length) {
                quesIndex = 0;
            }
            // Rebuilds the dialog for the new question with the same title, input setup and button
            // count used when it was first shown.
            inputDialog.setTitleAndForgotContent("Answer questions", "Question " +(quesIndex + 1)+": "+ questions[quesIndex], "Forgot answer?")
                    .setInputType(1)
                    .deleteInput()
                    .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5),false)
                    .setBtnNum(3);
        }
    };
    View.OnClickListener btn3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty input only shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(inputDialog.getInputContent())) {
                ToastUtils.show("请输入密保答案!", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            } else if (inputDialog.getInputContent().equals(answers[quesIndex]) ){
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
                // On a correct answer, the user's phone goes as "account" to
                // ForgetPasswordActivity and this activity finishes, so back navigation skips it.
                Intent intent = new Intent(ResetPasswordActivity.this, ForgetPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("account", UserManager.getUser().getPhone());
                intent.putExtras(bundle);
                startActivity(intent);
                ResetPasswordActivity.this.finish();
            } else {
                ToastUtils.show("Wrong answer", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        }
    };

    private boolean check(){
        // Both fields face the same rules in order, stopping at the first failure: a trimmed
        // length of 8 to 16, then PATTERN_PASSWORD found somewhere in the text. Every failure
        // shows the same password_rule dialog.
        if (8 > getOldPassword().length() || getOldPassword().length() > 16) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getOldPassword()).find()) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }else if (8 > getNewPassword().length() || getNewPassword().length() > 16) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }else if (!SignConstant.Rule.PATTERN_PASSWORD.matcher(getNewPassword()).find()) {
            DialogManager.get(this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.password_rule), null, ApplicationContext.getString(R.string.OK));
            return false;
        }
        return true;
    }

    private String getOldPassword() {
        return et_reset_password_old_pwd.getText().toString().trim();
    }
    private String getNewPassword() {
        return et_reset_password_new_pwd.getText().toString().trim();
    }

    @Override
    public boolean isEventBusEnable() {
        // Enables EventBus for this activity; eventGetSecurityQue below is its only @Subscribe
        // method.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventGetSecurityQue(SecurityModel.Security security) {
        // A null event or one without questions is ignored, and no dialog appears.
        if (security == null || security.getProblem() == null) {
        } else {
            userId = security.getUserId();
            quesetionData = security.getProblem();
            answerData = security.getAnswer();
            // The split has to happen before the dialog below reads questions[quesIndex].
            queryProectQA();//取出QA的内容分别存到questions和answers中
            // Reset so every newly received set of questions starts at the first one.
            quesIndex = 0;
            // The listeners are passed in a fixed order (forgot, then btn1, btn2, btn3), and the
            // dialog is kept in inputDialog so they can change or dismiss it later.
            inputDialog =
                    DialogManager.get(this, InputDialog.class).setTitleAndForgotContent("Answer questions",
                            "Question "+ (quesIndex + 1) +": " + questions[quesIndex],
                            "Forgot answer?")
                    .setInputType(1)
                    .deleteInput()
                    .setBtnNum(3)
                    .setOnClickListener(forgotListener, btn1Listener, btn2Listener, btn3Listener);
            inputDialog.showOnly();
        }
    }

    private void queryProectQA() {
        // String.split drops trailing empty strings, so "Q1★Q2★" yields two questions, and answers
        // are matched to questions only by position.
        questions = quesetionData.split("★");
        answers =  answerData.split("★");
    }
}
