/*
 * Lets the user pick three security questions from a fixed list, answer them, and optionally add a
 * fourth free-text question. The result is sent either as part of sign-up (actionType 0) or as an
 * update of existing questions (actionType 1). Tapping a question field swaps the form for a
 * question list, and a pick writes the text into that field and records its index so no other slot
 * can take it. canDone watches six fields, enables the title bar's right button once all are
 * filled, and snapshots the three pairs into quesAndAnss; the right button joins that map with ★
 * and hands it to a presenter. In modify mode the stored questions are requested during setup and
 * arrive through the event bus to prefill the fields, while a keyboard listener pads and scrolls
 * the form for the lower fields according to which field last reported focus.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.adapter.SelectQuestionAdapter;
import com.privelor.sign.entity.SecurityModel;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.RegisterPresenter;
import com.privelor.sign.presenter.SignPresenter;
import com.privelor.sign.util.CustomEditText;
import com.privelor.sign.util.SoftKeyBoardListener;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/Sign/com.privelor.sign.activity.SecProtectVerActivity")
public class SecProtectVerActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {

    private TextView tvGap;
    private CustomEditText etQues1;
    private CustomEditText etQues2;
    private CustomEditText etQues3;
    private CustomEditText etQues4;
    private CustomEditText etAns4;
    private IOSStyleToggle switchAns1;
    private CustomEditText etAns1;
    private CustomEditText etAns2;
    private CustomEditText etAns3;
    private IOSStyleToggle switchAns2;
    private IOSStyleToggle switchAns3;
    private IOSStyleToggle switchAns4;
    private ListView lvSelectQuestion;
    /**
     * Fixed question list shared with the adapter; the positions in this array are the indices
     * stored in selectedQues and questionsMap.
     */
    private String []questions = new String[]{"What's your father's name?","What's your mother’s name?","What's  your spouse’s name?","What's your real name?","What's your best friend's name?","What's nickname do your parents for you?","What's  your date of birth?","What's your mobile number?"};
    private SelectQuestionAdapter questionAdapter;
    private ScrollView rlBody;
    private LinearLayout llBody;
    /**
     * Slot (0 for question 1, 1 for question 2, and so on) that the next list pick fills; it stays
     * -1 until a slot is chosen, and setQuestionInput ignores values with no matching case.
     */
    private int qaNum = -1;

    /**
     * Indices into questions already taken by some slot; isSelected scans it so that a taken
     * question cannot be picked twice, and the same list is handed to the adapter.
     */
    private List<Integer> selectedQues = new ArrayList<>();
    /**
     * Maps slot number to the question index it currently holds, so that choosing a new question
     * for a slot can release the old index from selectedQues.
     */
    private Map<Integer,Integer> questionsMap = new HashMap<>();
    // 记录已设置的问题-答案
    private Map<String, String> quesAndAnss = new LinkedHashMap<>();

    /**
     * Left title-bar drawable captured in initView before it is cleared; it is shown again while
     * the question list is open.
     */
    private Drawable drawableFinish;

    private RegisterPresenter presenter;
    private SignPresenter signPresenter;

    private boolean isKeyboardShowing;
    private boolean getFocus;

    /**
     * At most one of these flags is true at a time, as set by setFocusState from the focus
     * listeners; the keyboard listener reads them to pick which field to refocus.
     */
    private boolean etQues4Focus = false;
    private boolean etAns1Focus = false;
    private boolean etAns2Focus = false;
    private boolean etAns3Focus = false;
    private boolean etAns4Focus = false;

    @Autowired
    String signPhone;// 注册手机号
    /**
     * 0 means sign-up; any value other than 0 or 1 makes every mode branch a no-op, so no title is
     * set and the right button sends nothing.
     */
    @Autowired
    int actionType = -1;// 1是验证(修改)密保问题
    /**
     * In modify mode this is replaced by the user id carried in the fetched security record before
     * an update is sent.
     */
    @Autowired
    int userId = -1;

    private String signPassword;// 传来注册密码
    private String quesetionData;// 查询密保问题 拼接 字符串 用★分隔
    private String answerData;// 查询密保答案 拼接 字符串 用★分隔
    /**
     * Null until queryProectQA runs on a fetched record.
     */
    private String question1[];// 用★分隔后的密保问题
    private String answers1[];
    int heightDifference = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_sec_protect_ver;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        // presenter handles registration for mode 0, and signPresenter fetches and updates
        // questions for mode 1.
        presenter = new RegisterPresenter();
        signPresenter = new SignPresenter();

        tvGap = findViewById(R.id.tv_setsecprot_gap);
        etQues1 = findViewById(R.id.et_setsecprot_ques1input);
        etQues2 = findViewById(R.id.et_setsecprot_ques2input);
        etQues3 = findViewById(R.id.et_setsecprot_ques3input);
        etQues4 = findViewById(R.id.et_setsecprot_ques4input);

        etAns1 = findViewById(R.id.et_setsecprot_answer1input);
        etAns2 = findViewById(R.id.et_setsecprot_answer2input);
        etAns3 = findViewById(R.id.et_setsecprot_answer3input);
        etAns4 = findViewById(R.id.et_setsecprot_answer4input);

        switchAns1 = findViewById(R.id.switch_setsecprot_answer1);
        switchAns2 = findViewById(R.id.switch_setsecprot_answer2);
        switchAns3 = findViewById(R.id.switch_setsecprot_answer3);
        switchAns4 = findViewById(R.id.switch_setsecprot_answer4);

        rlBody = findViewById(R.id.rl_secprot_body);
        llBody = findViewById(R.id.ll_secprot_body);

        lvSelectQuestion = findViewById(R.id.lv_select_question);
        questionAdapter = new SelectQuestionAdapter(questions, this);
        questionAdapter.setSelectQues(selectedQues);
        lvSelectQuestion.setAdapter(questionAdapter);

        // The right button's label and the title depend on mode; setTitleBar applies the same
        // title choice.
        if (actionType == 0) {
            mTitleBar.setRightText(ApplicationContext.getString(R.string.secprot_Sign_up));
            mTitleBar.setLeftVisible(true).setTitleMainText("Set Password Protection");
            mTitleBar.getTextView(Gravity.CENTER).setTextSize(17);
        } else if (actionType == 1) {
            mTitleBar.setRightText(ApplicationContext.getString(R.string.secprot_done));
            mTitleBar.setLeftVisible(true).setTitleMainText("Modify question");
            mTitleBar.getTextView(Gravity.CENTER).setTextSize(17);
        }
        // Index 0 of getCompoundDrawables is the left drawable; it must be saved here because the
        // next line removes it from the title bar.
        drawableFinish =mTitleBar.getTextView(Gravity.LEFT).getCompoundDrawables()[0];
        mTitleBar.setLeftTextDrawable(null);
        mTitleBar.setLeftText(ApplicationContext.getString(R.string.secprot_cancel));
        // Left text acts as Cancel on the form and as "back to form" while the list is showing,
        // following the same steps as the back key in onKeyDown.
        mTitleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lvSelectQuestion.getVisibility()==View.VISIBLE){
                    lvSelectQuestion.setVisibility(View.GONE);
                    rlBody.setVisibility(View.VISIBLE);
                    mTitleBar.setRightVisible(true);
                    if (actionType == 0) {
                        mTitleBar.setLeftVisible(true).setTitleMainText("Set Password Protection");
                    } else if (actionType == 1) {
                        mTitleBar.setLeftVisible(true).setTitleMainText("Modify question");
                    }
                    setLeftTextDrawable(0);
                }else
                    finish();
            }
        });

        // Done handler: builds ★-joined question and answer strings from quesAndAnss and sends
        // them according to mode.
        mTitleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth pair is optional and is added only when both trimmed texts are
                // non-empty; pressing again re-puts the same key, so it is not duplicated.
                if (!TextUtils.isEmpty(etQues4.getText().toString().trim()) && !TextUtils.isEmpty(etAns4.getText().toString().trim())) {
                    quesAndAnss.put(etQues4.getText().toString().trim(), etAns4.getText().toString().trim());
                }

                StringBuilder SECURITY_QUESTION = new StringBuilder();
                StringBuilder SECURITY_ANSWER = new StringBuilder();

                // LinkedHashMap keeps insertion order, so the questions and answers line up. For
                // example, {A=a, B=b, C=c} gives "A★B★C★" and "a★b★c★" here, and both become
                // "A★B★C" and "a★b★c" after the trailing ★ is removed.
                for (String key : quesAndAnss.keySet()) {
                    SECURITY_QUESTION.append(key + "★");
                    SECURITY_ANSWER.append(quesAndAnss.get(key) + "★");
                }
                // Removes the trailing separator; on an empty map the length is 0, so
                // deleteCharAt(-1) would throw StringIndexOutOfBoundsException.
                SECURITY_QUESTION = SECURITY_QUESTION.deleteCharAt(SECURITY_QUESTION.length() - 1);
                SECURITY_ANSWER = SECURITY_ANSWER.deleteCharAt(SECURITY_ANSWER.length() - 1);

                // Sign-up sends the phone and password taken from the intent; modify mode sends
                // userId as a string.
                if (actionType == 0) {
                    presenter.requestRegister1(SecProtectVerActivity.this, signPhone, signPassword, SECURITY_QUESTION.toString(), SECURITY_ANSWER.toString());
                } else if (actionType == 1) {
                    signPresenter.updateSecuityQuestions(SecProtectVerActivity.this, String.valueOf(userId), SECURITY_QUESTION.toString(), SECURITY_ANSWER.toString());
                }
            }
        });

        // 禁止输入 表情
        etQues1.setEditTextInhibitInputSpaChat(etQues1, 1);
        etQues2.setEditTextInhibitInputSpaChat(etQues2, 1);
        etQues3.setEditTextInhibitInputSpaChat(etQues3, 1);

        // The reply arrives asynchronously through eventGetSecurityQuestion, which fills the
        // fields and updates userId.
        if (actionType == 1) {
            // 添加查密保问题的请求
            signPresenter.getSecuityQuestions(this, UserManager.getUser().getPhone());
        }
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);

        // Re-reads the same extras the router injection fills; actionType and userId fall back to
        // -1 when absent, overwriting any earlier value. initView and setTitleBar branch on
        // actionType, so it must be set before they run.
        signPhone = intent.getStringExtra("signPhone");
        this.signPassword = intent.getStringExtra("signPassword");
        this.actionType = intent.getIntExtra("actionType", -1);
        this.userId = intent.getIntExtra("userId", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        super.initListener();

        // All six views report to onClick, but onClick acts only on the first three question
        // fields; clicks on the other views do nothing there.
        RxClickUtils.setOnClickListeners(this, etQues1,etQues2,etQues3,etAns3,etAns4,etQues4);
        // List picks go to onItemClickListener, which assigns the picked question to the slot
        // stored in qaNum.
        lvSelectQuestion.setOnItemClickListener(onItemClickListener);

        // Each toggle shows the answer as plain text when on and masks it when off. The cursor is
        // then placed at the trimmed length, so for "abc  " (length 5) it lands at 3.
        switchAns1.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    etAns1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etAns1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etAns1.setSelection(etAns1.getText().toString().trim().length());
            }
        });

        switchAns2.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    etAns2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etAns2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etAns2.setSelection(etAns2.getText().toString().trim().length());
            }
        });

        switchAns3.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    etAns3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etAns3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etAns3.setSelection(etAns3.getText().toString().trim().length());
            }
        });

        switchAns4.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean state) {
                if (state){
                    etAns4.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etAns4.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etAns4.setSelection(etAns4.getText().toString().trim().length());
            }
        });

        // 禁止输入 表情
        etQues4.setEditTextInhibitInputSpaChat(etQues4, 1);

        // Must run after the views are bound, since it subscribes to their text changes.
        canDone();

        // The branch taken depends on the focus flags. Answers 1 and 2 are only refocused, while
        // answer 3, answer 4 and question 4 also pad tvGap by the keyboard height and scroll the
        // form to the bottom.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Log.e("SecProtectVerActivity","键盘显示 高度"+height);
                if (etAns1Focus) {
                    if (etAns1 != null) {
                        //让获得焦点，如果输入框已经获得焦点了会不起作用
                        etAns1.setFocusable(true);
                        etAns1.setFocusableInTouchMode(true);
                        etAns1.requestFocus();
                    }
                } else if (etAns2Focus) {
                    if (etAns2 != null) {
                        //让获得焦点，如果输入框已经获得焦点了会不起作用
                        etAns2.setFocusable(true);
                        etAns2.setFocusableInTouchMode(true);
                        etAns2.requestFocus();
                    }
                } else if (etAns3Focus) {
                    if (etAns3 != null) {
                        //让获得焦点，如果输入框已经获得焦点了会不起作用
                        etAns3.setFocusable(true);
                        etAns3.setFocusableInTouchMode(true);
                        etAns3.requestFocus();
                    }
                    tvGap.setPadding(0,0,0, height);
                    rlBody.fullScroll(ScrollView.FOCUS_DOWN);// 滑动到底部
                } else if (etAns4Focus) {
                    if (etAns4 != null) {
                        //让获得焦点，如果输入框已经获得焦点了会不起作用
                        etAns4.setFocusable(true);
                        etAns4.setFocusableInTouchMode(true);
                        etAns4.requestFocus();
                    }
                    tvGap.setPadding(0,0,0, height);
                    rlBody.fullScroll(ScrollView.FOCUS_DOWN);// 滑动到底部
                } else if (etQues4Focus) {
                    if (etQues4 != null) {
                        //让获得焦点，如果输入框已经获得焦点了会不起作用
                        etQues4.setFocusable(true);
                        etQues4.setFocusableInTouchMode(true);
                        etQues4.requestFocus();
                    }
                    tvGap.setPadding(0,0,0, height);
                    rlBody.fullScroll(ScrollView.FOCUS_DOWN);// 滑动到底部
                }
            }

            @Override
            public void keyBoardHide(int height) {
                Log.e("SecProtectVerActivity","键盘隐藏 高度"+height);
                // On hide, the gap padding is reset to whatever height the listener reports.
                tvGap.setPadding(0,0,0,height);
            }
        });

        // 获取最后一个输入框焦点事件
        etQues4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is ignored, so a field losing focus also marks itself; the flags end on
                // whichever field reported last.
                setFocusState(5);
            }
        });

        etAns1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(1);
            }
        });

        etAns2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(2);
            }
        });

        etAns3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(3);
            }
        });

        etAns4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusState(4);
            }
        });

    }

    /**
     * Codes 1 to 4 mark answers 1 to 4 and code 5 marks question 4, each setting exactly one flag
     * true; any other code leaves the flags unchanged.
     */
    private void setFocusState(int temp) {
        switch (temp){
            case 1:etAns1Focus = true;etAns2Focus = false;etAns3Focus = false;etAns4Focus = false;etQues4Focus = false;break;
            case 2:etAns1Focus = false;etAns2Focus = true;etAns3Focus = false;etAns4Focus = false;etQues4Focus = false;break;
            case 3:etAns1Focus = false;etAns2Focus = false;etAns3Focus = true;etAns4Focus = false;etQues4Focus = false;break;
            case 4:etAns1Focus = false;etAns2Focus = false;etAns3Focus = false;etAns4Focus = true;etQues4Focus = false;break;
            case 5:etAns1Focus = false;etAns2Focus = false;etAns3Focus = false;etAns4Focus = false;etQues4Focus = true;break;
        }
    }

    /**
     * The right button starts disabled in color c15 until canDone sees all six fields filled.
     */
    @Override
    public void setTitleBar(TitleBarView mTitleBar) {
        if (actionType == 0) {
            mTitleBar.setLeftVisible(true).setTitleMainText("Set Password Protection");
        } else if (actionType == 1) {
            mTitleBar.setLeftVisible(true).setTitleMainText("Modify question");
        }
        mTitleBar.setRightTextColor(ApplicationContext.getColor(R.color.c15));
        mTitleBar.getTextView(Gravity.RIGHT).setEnabled(false);
        mTitleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c5));
    }

    /**
     * Tapping question 1, 2 or 3 records the slot, hides the form and the right button, and shows
     * the list. The adapter is refreshed so it reflects the current selectedQues, and the left
     * text is swapped for the captured drawable.
     */
    @Override
    public void onClick(View v) {
        if (v == etQues1) {
            qaNum = 0;
            mTitleBar.setTitleMainText("Select question");
            mTitleBar.setRightVisible(false);
            rlBody.setVisibility(View.GONE);
            lvSelectQuestion.setVisibility(View.VISIBLE);
            questionAdapter.notifyDataSetChanged();
            setLeftTextDrawable(1);
        } else if (v == etQues2) {
            qaNum = 1;
            mTitleBar.setTitleMainText("Select question");
            mTitleBar.setRightVisible(false);
            rlBody.setVisibility(View.GONE);
            lvSelectQuestion.setVisibility(View.VISIBLE);
            questionAdapter.notifyDataSetChanged();
            setLeftTextDrawable(1);
        } else if (v == etQues3) {
            qaNum = 2;
            mTitleBar.setTitleMainText("Select question");
            mTitleBar.setRightVisible(false);
            rlBody.setVisibility(View.GONE);
            lvSelectQuestion.setVisibility(View.VISIBLE);
            questionAdapter.notifyDataSetChanged();
            setLeftTextDrawable(1);
        }
    }

    /**
     * 0 restores the "Cancel" text with no drawable, and 1 shows the captured drawable with empty
     * text; other values change nothing.
     */
    private void setLeftTextDrawable(int index) {
        if (index == 0){
            mTitleBar.setLeftTextDrawable(null);
            mTitleBar.setLeftText("Cancel");
        }else if (index == 1) {
            mTitleBar.setLeftTextDrawable(drawableFinish);
            mTitleBar.setLeftText("");
        }
    }

    /**
     * Writes the picked question into the field for slot qaNum and releases the index that slot
     * held before. Because questionsMap.get returns an Integer, remove(Object) deletes that value
     * rather than a position: with [5, 2] and slot 0 holding 5, the result is [2].
     */
    private void setQuestionInput(int position){
        switch (qaNum){
            case 0:
                etQues1.setText(questions[position]);
                if (questionsMap.get(0) != null)
                selectedQues.remove(questionsMap.get(0));
                // The caller has already added position to selectedQues, so after this the slot's
                // new index is the one kept there.
                questionsMap.put(0, position);
                break;
            case 1:
                if (questionsMap.get(1) != null)
                    selectedQues.remove(questionsMap.get(1));
                etQues2.setText(questions[position]);
                questionsMap.put(1,position);
                break;
            case 2:
                if (questionsMap.get(2) != null)
                    selectedQues.remove(questionsMap.get(2));
                etQues3.setText(questions[position]);
                questionsMap.put(2,position);
                break;
            case 3:
                if (questionsMap.get(3) != null)
                    selectedQues.remove(questionsMap.get(3));
                etQues4.setText(questions[position]);
                questionsMap.put(3,position);
                break;
        }

    }

    /**
     * Linear scan of selectedQues; the == compares by value because the Integer is unboxed against
     * the int.
     */
    private boolean isSelected(int n){
        for (int i=0; i<selectedQues.size(); i++){
            if (n == selectedQues.get(i))
                return true;
        }
        return false;
    }

    /**
     * While the list is showing, back returns to the form instead of closing the screen. In both
     * cases the back key is handled here and not passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(lvSelectQuestion.getVisibility()==View.VISIBLE){
                    lvSelectQuestion.setVisibility(View.GONE);
                    rlBody.setVisibility(View.VISIBLE);
                    mTitleBar.setRightVisible(true);
                    if (actionType == 0) {
                        mTitleBar.setLeftVisible(true).setTitleMainText("Set Password Protection");
                    } else if (actionType == 1) {
                        mTitleBar.setLeftVisible(true).setTitleMainText("Modify question");
                    }
                    setLeftTextDrawable(0);
                }else
                    finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A question already taken by any slot, including the current one, is ignored and the list
     * stays open. Otherwise the index is added, and setQuestionInput frees the slot's old index: a
     * slot holding 5 that picks 2 goes [5] to [5, 2] to [2].
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelected(position)){
                return ;
            }
                selectedQues.add(position);
                setQuestionInput(position);
                lvSelectQuestion.setVisibility(View.GONE);
                rlBody.setVisibility(View.VISIBLE);
                mTitleBar.setRightVisible(true);
                if (actionType == 0)
                    mTitleBar.setLeftVisible(true).setTitleMainText("Set Password Protection");
                else if (actionType == 1)
                    mTitleBar.setLeftVisible(true).setTitleMainText("Modify question");
                setLeftTextDrawable(0);
        }
    };

    /**
     * Returns true, opting this screen into event bus delivery, which eventGetSecurityQuestion
     * depends on.
     */
    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * skip(1) drops the initial value textChanges emits on subscribe, and combineLatest waits for
     * every stream, so nothing is emitted until each of the six fields has changed at least once;
     * this includes programmatic setText calls. Question 4 and answer 4 are not watched.
     */
    private void canDone() {
        Observable.combineLatest(RxTextView.textChanges(etQues1).skip(1),
                RxTextView.textChanges(etQues2).skip(1),
                RxTextView.textChanges(etQues3).skip(1),
                RxTextView.textChanges(etAns1).skip(1),
                RxTextView.textChanges(etAns2).skip(1),
                RxTextView.textChanges(etAns3).skip(1),

                new Function6<CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {

                    @Override
                    public Boolean apply(CharSequence trString1, CharSequence trString2, CharSequence trString3,
                                                CharSequence trString4, CharSequence trString5, CharSequence trString6) throws Exception {
                        boolean flag1 = TextUtils.isEmpty(trString1);
                        boolean flag2 = TextUtils.isEmpty(trString2);
                        boolean flag3 = TextUtils.isEmpty(trString3);
                        boolean flag4 = TextUtils.isEmpty(trString4);
                        boolean flag5 = TextUtils.isEmpty(trString5);
                        boolean flag6 = TextUtils.isEmpty(trString6);
                        // True only when all six texts are non-empty; the check uses the untrimmed
                        // text, so a field holding only spaces still counts as filled.
                        boolean flagResult = !flag1 && !flag2 && !flag3 && !flag4 && !flag5 && !flag6;
                        return flagResult;
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // When valid, the button is enabled and the map is rebuilt from the three trimmed
                // pairs; clear() also drops a fourth pair added by an earlier Done press. When
                // invalid, the map keeps its last complete snapshot.
                if (aBoolean) {
                    mTitleBar.getTextView(Gravity.RIGHT).setEnabled(true);
                    mTitleBar.getTextView(Gravity.RIGHT).setTextColor(ApplicationContext.getColor(R.color.c1));
                    quesAndAnss.clear();
                    quesAndAnss.put(etQues1.getText().toString().trim(), etAns1.getText().toString().trim());
                    quesAndAnss.put(etQues2.getText().toString().trim(), etAns2.getText().toString().trim());
                    quesAndAnss.put(etQues3.getText().toString().trim(), etAns3.getText().toString().trim());
                } else {
                    mTitleBar.setRightTextColor(ApplicationContext.getColor(R.color.c15));
                    mTitleBar.getTextView(Gravity.RIGHT).setEnabled(false);
                }
            }
        });
    }

    // 获取密保问题返回 赋值到问答输入框
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventGetSecurityQuestion(SecurityModel.Security bean) {
        // Records with a null problem are ignored; answerData must also be non-null, because
        // queryProectQA splits it.
        if (null != bean && null != bean.getProblem()) {
            this.quesetionData = bean.getProblem();// 查询密保问题
            this.answerData = bean.getAnswer();// 查询密保答案
            this.userId = bean.getUserId();
            queryProectQA();

            // A fourth entry is free text, so it goes straight into question 4 and no list index
            // is recorded for it.
            if (question1.length > 3){
                etQues4.setText(question1[3]);
            }
            // Matches list entries against the first three stored questions, so question1 needs at
            // least three parts. For "A★B★C★D", each list entry equal to A, B or C fills slot 0, 1
            // or 2 through the same add-then-set steps as a list pick. A stored question not in
            // the list leaves its slot empty.
            for (int i=0; i<questions.length; i++){
                if (questions[i].equals(question1[0])){
                    qaNum = 0;
                    selectedQues.add(i);
                    setQuestionInput(i);
                }else if (questions[i].equals(question1[1])){
                    qaNum = 1;
                    selectedQues.add(i);
                    setQuestionInput(i);
                }else if (questions[i].equals(question1[2])){
                    qaNum = 2;
                    selectedQues.add(i);
                    setQuestionInput(i);
                }
            }
        }
    }

    // 密保部分
    private void queryProectQA() {
        // ★ is not a regex metacharacter, so split treats it literally: "A★B★C" gives three parts,
        // and trailing empty parts are dropped.
        question1 = quesetionData.split("★");// 查询密保问题
        answers1 = answerData.split("★");// 查询密保答案
    }
}
