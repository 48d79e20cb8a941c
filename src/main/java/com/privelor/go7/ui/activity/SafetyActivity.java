/*
 * Drives the account safety screen. On start it asks SafetyPresenter for the device-lock state and
 * the login history, and spins a scan graphic until a presenter callback arrives. It then shows a
 * risk or no-risk result based on the lock switch. Toggling the switch starts a new scan and sends
 * the new value to the presenter. Tapping the security-question entry asks SignPresenter for the
 * questions, which come back as a sticky EventBus event and open a multi-step InputDialog whose
 * buttons share the step, quesIndex, questions and answers fields.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespHistory;
import com.privelor.go7.presenter.SafetyPresenter;
import com.privelor.go7.ui.adapter.DeviceHistoryAdapter;
import com.privelor.go7.ui.i.ISafetyView;
import com.privelor.sign.entity.SecurityModel;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.SignPresenter;
import com.privelor.sign.util.MD5Utils;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.dialog.InputDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.java.CheckUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for SafetyPresenter through ISafetyView, and handles clicks on the back
 * button and the three account entries through RxClickUtils.
 */
public class SafetyActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View>, ISafetyView {
    private FrameLayout fl_safety_bg; // 安全中安全运行的背景

    private IOSStyleToggle ist_safety_switch; // 安全运行开关
    private ImageView ic_safety_logo; // 总体背景的logo
    private ImageView ic_safety_effect; // 扫描效果图
    private TextView tv_safety_result; // 安全检测结果的详细提示

    private TextView tv_change_password;

    private TextView tv_device_model; // 设备型号
    private TextView tv_safety_history_text; // 设备历史记录
    private RecyclerView rv_device_list; // 历史列表
    private DeviceHistoryAdapter adapter;
    private SafetyPresenter presenter;
    private SignPresenter signPresenter; // 登录模块的提供的逻辑交互类
    /**
     * One rotation is reused for every scan. initListener dereferences it, so initView must create
     * it before then.
     */
    private RotateAnimation rotate;

    private ImageView iv_safety_back;

    private TextView tvAssAccounts, tvModifyQuestions;

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        presenter = new SafetyPresenter(this, this);
        signPresenter = new SignPresenter();
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_safety;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        tvModifyQuestions = findViewById(R.id.tv_Modify_questions);
        tvAssAccounts = findViewById(R.id.tv_Associate_accounts);
        fl_safety_bg = findViewById(R.id.fl_safety_bg);
        iv_safety_back = findViewById(R.id.iv_safety_back);
        ic_safety_logo = findViewById(R.id.ic_safety_logo);
        ic_safety_effect = findViewById(R.id.ic_safety_effect);
        tv_safety_result = findViewById(R.id.tv_safety_result);
        ist_safety_switch = findViewById(R.id.ist_safety_switch);
        tv_change_password = findViewById(R.id.tv_change_password);
        tv_device_model = findViewById(R.id.tv_device_model);
        // Shows the model string reported by the running device.
        tv_device_model.setText(Build.MODEL);
        tv_safety_history_text = findViewById(R.id.tv_safety_history_text);
        rv_device_list = findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new DeviceHistoryAdapter(this);
        rv_device_list.setAdapter(adapter);

        // Turns a full circle about the image centre every 500 ms. Its repeat count of -1 means it
        // never ends on its own; stop() is what clears it.
        rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(500);
        rotate.setRepeatCount(-1);
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);
        // The rotation is attached rather than started, so the scan spins once the view is drawn
        // and covers the wait for the lock query below.
        ic_safety_effect.setAnimation(rotate);

        // The first call is answered through checkSuccess or checkFaild, the second through
        // setHistory.
        presenter.selectDeviceLock();
        presenter.selectHistoryByUserId();
    }


    @Override
    protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(this, iv_safety_back, tv_change_password, tvAssAccounts, tvModifyQuestions);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs when the scan rotation ends. By then a presenter callback has already set
                // the switch, so its position picks the result: a c1 background and no-risk text
                // when on, risk styling when off.
                ic_safety_effect.setVisibility(View.GONE);
                if (ist_safety_switch.isOn()) {
                    fl_safety_bg.setBackgroundColor(ApplicationContext.getColor(R.color.c1));
                    ic_safety_logo.setImageResource(R.drawable.ic_safety);
                    tv_safety_result.setText(ApplicationContext.getString(R.string.no_risk_found));
                } else {
                    // The risk background uses a fixed colour literal rather than a colour
                    // resource.
                    fl_safety_bg.setBackgroundColor(Color.parseColor("#ff8540"));
                    ic_safety_logo.setImageResource(R.drawable.ic_risk);
                    tv_safety_result.setText(ApplicationContext.getString(R.string.risk_found));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ist_safety_switch.setOnPreStateChangedListener(new IOSStyleToggle.OnPreStateChangedListener() {
            @Override
            public boolean beforeStateChanged(boolean state) {
                // stop() cleared the rotation after the previous result, so it is attached and
                // started again for the new scan.
                ic_safety_effect.setAnimation(rotate);
                ic_safety_effect.startAnimation(rotate);
                // The new state is sent as 1 for true and 0 for false. On success updateSuccess
                // inverts the switch itself; on failure updateFaild only shows a toast.
                presenter.updateDev(state ? 1 : 0);
                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<RespHistory>() {
            @Override
            public void onItemClick(View view, RespHistory bean, int position) {
                // Tapping any history row asks the presenter to delete that entry by its
                // historyId.
                presenter.delHistoryById(bean.historyId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the red point on the associated-accounts entry each time the screen returns,
        // using the flag stored in the USERINFO preferences.
        SharedPreferences msgChecked = getSharedPreferences("USERINFO", MODE_PRIVATE);
        // 读取数据
        String rev = msgChecked.getString("msgIsRead", "NULL");
        // Any other stored value, including the "NULL" default when nothing was saved, leaves the
        // current arrow as it is.
        if (rev.equals("EVENT_NEWMSG_UNREAD")) {
            changeTxtRedPointStatus(1, tvAssAccounts);
        } else if (rev.equals("EVENT_NEWMSG_READED")) {
            changeTxtRedPointStatus(0, tvAssAccounts);
        }

    }

    /**
     * Status 0 puts the plain arrow on the right of tv and status 1 puts the red-point arrow
     * there; any other status changes nothing. Both drawables are loaded and sized on every call.
     */
    private void changeTxtRedPointStatus(int status, TextView tv) {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_next);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableRedPoint = getResources().getDrawable(R.drawable.ic_next1);
        drawableRedPoint.setBounds(0, 0, drawableRedPoint.getMinimumWidth(), drawableRedPoint.getMinimumHeight());
        if (status == 0) {
            tv.setCompoundDrawables(null, null, drawable, null);
        } else if (status == 1) {
            tv.setCompoundDrawables(null, null, drawableRedPoint, null);
        }
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // The layout has its own back button, so the base title bar is hidden.
        titleBarView.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls cancel on the same RxJavaManager instance whose timer stop() uses.
        RxJavaManager.getInstance().cancel();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the four views registered in initListener.
        if (v == iv_safety_back) {
            finish();
        } else if (v == tv_change_password) {
            ARouter.getInstance().build("/Sign/com.privelor.sign.activity.ResetPasswordActivity").navigation(this);
        } else if (v == tvAssAccounts) {
            ARouter.getInstance().build("/Sign/com.privelor.sign.activity.AssAccountActivity").navigation(this);
        } else if (v == tvModifyQuestions) {
            getDialogWithSecurityQues();
        }
    }

    private void getDialogWithSecurityQues() {
        // Nothing is returned here; the questions arrive later as a SecurityModel.Security event
        // handled by eventGetSecurityQue.
        signPresenter.getSecuityQuestions(this, UserManager.getUser().getPhone());
    }


    @Override
    public void checkSuccess(int status) {
        // Status 1 means the lock is on, and any other value turns the switch off. stop() then
        // ends the scan so that the end listener shows the matching result.
        ist_safety_switch.setOn(status == 1);
        stop();
    }

    @Override
    public void checkFaild() {
        ist_safety_switch.setOn(false);
        stop();
    }

    @Override
    public void updateSuccess() {
        // The switch is only flipped here, after the server accepted the new value.
        ist_safety_switch.setOn(!ist_safety_switch.isOn());
        stop();
    }

    @Override
    public void updateFaild() {
        ToastUtils.show(ApplicationContext.getString(R.string.update_device_lock_failed), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        stop();
    }

    @Override
    public void setHistory(List<RespHistory> list) {
        // The history header hides when the list is null or empty, but the list is still handed to
        // the adapter so that old rows are replaced.
        if (CheckUtils.isEmpty(list)) {
            tv_safety_history_text.setVisibility(View.GONE);
        } else {
            tv_safety_history_text.setVisibility(View.VISIBLE);
        }
        adapter.set(list);
    }

    private void stop() {
        // Shows the neutral logo for one more second of spinning and then clears the rotation. The
        // animation's end listener then swaps in the result logo.
        ic_safety_logo.setImageResource(R.drawable.ic_safety_logo);
        RxJavaManager.getInstance().timer(1000, new RxJavaManager.RxAction() {
            @Override
            public void action(long number) {
                ic_safety_effect.clearAnimation();
            }
        });
    }

    /**
     * These fields hold the dialog state shared by the listeners below. questions and answers are
     * parallel arrays, so answers[i] is the expected reply to questions[i].
     */
    private InputDialog inputDialog;
    private String quesetionData = "";
    private String answerData = "";
    private String[] questions;
    private String[] answers;
    private int quesIndex = 0;

    /**
     * Because the subscription is sticky, it also receives the last matching event posted before
     * this activity registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventGetSecurityQue(Object msg) {
        if (msg instanceof SecurityModel.Security) {


            if (AppStackUtils.getInstance().getCurrent() != null) {
                // Only the activity on top of the stack opens the dialog, checked by simple class
                // name, so an instance lower in the stack does not react.
                if (AppStackUtils.getInstance().getCurrent().getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
                    SecurityModel.Security data = ((SecurityModel.Security) msg);
                    // Without a problem string there is nothing to split, so no dialog is shown.
                    if (data == null || data.getProblem() == null) {
                        return;
                    }

                    userId = data.getUserId();
                    quesetionData = data.getProblem();
                    answerData = data.getAnswer();
                    queryProectQA();


                    // The dialog always starts at the first question. Its three buttons are wired,
                    // in order, to btn1Listener, btn2Listener and btn3Listener.
                    quesIndex = 0;
                    inputDialog = (InputDialog) DialogManager
                            .get(this, InputDialog.class)
                            .setTitleAndForgotContent(
                                    "Answer questions",
                                    "Question " + (quesIndex + 1) + ": " + questions[quesIndex], "Forgot answer?")
                            .setTitleTextColor(ApplicationContext.getColor(R.color.inputDialogC3))
                            .setInputHideOrShow(0)
                            .setInputLengthLimit(0)
                            .setInputType(1)
                            .deleteInput()
                            .setBtnNum(3)
                            .setOnClickListener(forgotListener, btn1Listener, btn2Listener, btn3Listener);

                    inputDialog.showOnly();
                    // Moves the shared state into question mode, which the forgot, next and
                    // confirm listeners check.
                    step = 1;
                }
            }

        } else if (msg instanceof String) {
            // Only the unread string is handled here; the read state is applied from preferences
            // in onResume.
            switch ((String) msg) {
                case "EVENT_NEWMSG_UNREAD":
                    changeTxtRedPointStatus(1, tvAssAccounts);
                    break;
            }
        }
    }

    private void queryProectQA() {
        // Both strings use the same separator. For example, "Q1★Q2" gives ["Q1","Q2"], and the
        // answers string is split the same way so the indexes line up.
        questions = quesetionData.split("★");
        answers = answerData.split("★");
    }

    /**
     * The value is 0 before any dialog, 1 while answering a question and 2 while verifying with
     * the login password.
     */
    int step = 0;
    /**
     * Holds -1 until a security event supplies the real id, which is then passed on to the
     * verification screen.
     */
    private int userId = -1;
    View.OnClickListener forgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In question mode, the forgot link switches the same dialog into password mode, with
            // two buttons, masked input and the error style reset.
            if (step == 1) {
                inputDialog.setTitleAndForgotContent("please enter your login password to verify.", null, "Forgot password?")
                        .setTitleTextColor(ApplicationContext.getColor(R.color.c5))
                        .setInputHideOrShow(1)
                        .setInputDigits(0)
                        .setInputLengthLimit(2)
                        .deleteInput()
                        .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                        .setBtnNum(2)
                        .showOnly();
                step = 2;

            } else if (step == 2) {
                // In password mode, the forgot link leaves the dialog and opens account
                // verification. It passes the userId taken from the event, action 0 and the phone
                // number as the account.
                ARouter.getInstance()
                        .build("/Sign/com.privelor.sign.activity.AssVerificationActivity")
                        .withInt("userId", userId)
                        .withInt("action", 0)
                        .withString("account", UserManager.getUser().getPhone())
                        .navigation(SafetyActivity.this);

                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
            }
        }
    };


    View.OnClickListener btn1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inputDialog != null) {
                inputDialog.dismiss();
            }
        }
    };

    View.OnClickListener btn2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (step == 1) {
                // The next button cycles through the questions. With three questions, index 2
                // becomes 3, which equals the length, so it wraps to 0 and "Question 1" shows
                // again.
                quesIndex++;
                if (quesIndex == questions.length) {
                    quesIndex = 0;
                }
                inputDialog.setTitleAndForgotContent(
                        "Answer questions",
                        "Question " + (quesIndex + 1) + ": " + questions[quesIndex], "Forgot answer?")
                        .setInputType(1)
                        .deleteInput()
                        .setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c5), false)
                        .setBtnNum(3);
            }
        }
    };

    View.OnClickListener btn3Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (step == 1) {
                // An empty answer only shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(inputDialog.getInputContent())) {
                    ToastUtils.show("Please enter the secret protection answer.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }

                // The input must equal the stored answer exactly, with case and spacing counted.
                // On a match the dialog closes and the security-protection screen opens with
                // actionType 1 and the user's phone and id.
                if (inputDialog.getInputContent().equals(answers[quesIndex])) {
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                    ARouter.getInstance().build("/Sign/com.privelor.sign.activity.SecProtectVerActivity").withInt("actionType", 1).withString("signPhone", UserManager.getUser().getPhone()).withInt("userId", UserManager.getUser().getUserId()).navigation(SafetyActivity.this);
                } else {
                    ToastUtils.show("Wrong answer", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
            } else if (step == 2) {
                // In password mode, empty input is ignored without any message.
                if (!TextUtils.isEmpty(inputDialog.getInputContent())) {
                    // Hashes the typed password with MD5Utils and compares the result with the
                    // password stored on the current user; on a match it opens the same protection
                    // screen as a correct answer does.
                    if (MD5Utils.md5Encode(inputDialog.getInputContent()).equals(UserManager.getUser().getPassword())) {

                        if (inputDialog != null) {
                            inputDialog.dismiss();
                        }
                        ARouter.getInstance().build("/Sign/com.privelor.sign.activity.SecProtectVerActivity").withInt("actionType", 1).withString("signPhone", UserManager.getUser().getPhone()).withInt("userId", UserManager.getUser().getUserId()).navigation(SafetyActivity.this);
                    } else {
                        // A wrong password marks the input with the c16 error style and leaves the
                        // dialog open for another try.
                        inputDialog.setAnswerWrongEtStatus(ApplicationContext.getColor(R.color.c16), true);
                    }
                }
            }

        }
    };

}
