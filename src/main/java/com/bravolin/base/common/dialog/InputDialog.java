/*
 * Shows a centered prompt with a title, optional message, one text field, a forgot link and up to
 * three buttons, and lets callers read back the trimmed text. initUI inflates the layout, stores
 * the views in fields and installs a text watcher. The setters without null checks use those
 * fields directly, so they work only after initUI has run. After every edit the watcher resets the
 * text color and enables the third button only while the trimmed text is non-empty. Each setter
 * returns this so calls can be chained.
 */
package com.bravolin.base.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.core.ApplicationContext;

public class InputDialog extends BaseDialog {
    private TextView tvTitle, tvContent;
    private TextView tvForgot;
    private EditText etInput;
    private TextView tvBtn1, tvBtn2, tvBtn3;
    private View viewGap;

    public InputDialog(Activity context) {
        super(context, R.style.OptionDialog);
    }

    public InputDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Loaded in initUI and replayed by setAnswerWrongEtStatus each time an entry is flagged.
     */
    private Animation shakeAnimation;

    /**
     * Marks a rejected entry: the color applies at once, and with isEdittext true the field also
     * shakes and the cursor moves to the end. The color lasts only until the next edit, because
     * afterTextChanged resets it to input_true.
     */
    public InputDialog setAnswerWrongEtStatus(int color, boolean isEdittext) {
        etInput.setTextColor(color);
        if (isEdittext) {
            etInput.startAnimation(shakeAnimation);
            etInput.setSelection(etInput.getText().toString().length());
        }
        return this;

    }

    public InputDialog deleteInput() {
        // Clearing the text fires the watcher, so this also restores the input_true color and
        // disables the third button.
        etInput.setText("");
        return this;
    }

    /**
     * @param length 0-➨30　quality， 1-➨20,　phone number，　2-➨16　ver code
     */
    public InputDialog setInputLengthLimit(int length) {
        // Each call replaces the whole filter array with one length cap: 0 gives 30 characters, 1
        // gives 20 and 2 gives 16. Any other code leaves the current filters as they were.
        // Example: after setInputLengthLimit(1), typing stops being accepted at 20 characters.
        switch (length) {
            case 0:
                if (etInput != null) {
                    etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
                break;
            case 1:
                if (etInput != null) {
                    etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
                break;
            case 2:
                if (etInput != null) {
                    etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                }
                break;
        }
        return this;
    }

    /**
     * @param type 0 letters and digits only, 1 plain text raw input type
     */
    public InputDialog setInputDigits(int type) {
        switch (type) {
            case 0:
                if (etInput != null) {
                    // The listener accepts only ASCII letters and digits. The raw input type is
                    // then set to text, so a text keyboard is offered while the listener still
                    // does the key filtering.
                    etInput.setKeyListener(DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"));
                    etInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
            case 1:
                if (etInput != null) {
                    // Code 1 changes only the keyboard type, so a key listener set earlier by code
                    // 0 stays in place.
                    etInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
        return this;
    }

    /**
     * @param hideOrShow 0 show        1  hide
     */
    public InputDialog setInputHideOrShow(int hideOrShow) {
        // Code 0 shows characters as typed and code 1 masks them as a password. Other codes keep
        // the current transformation.
        switch (hideOrShow) {
            case 0:
                if (etInput != null) {
                    etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case 1:
                if (etInput != null) {
                    etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
        return this;
    }

    @Override
    protected void initUI(Context context) {
        //加载动画
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        tvTitle = view.findViewById(R.id.tv_inputDialog_title);
        tvContent = view.findViewById(R.id.tv_inputDialog_Content);
        etInput = view.findViewById(R.id.et_inputDialog_input);
        tvForgot = view.findViewById(R.id.tv_inputDialog_forgot);
        tvBtn1 = view.findViewById(R.id.tv_inputDialog_button0);
        tvBtn2 = view.findViewById(R.id.tv_inputDialog_button1);
        tvBtn3 = view.findViewById(R.id.tv_inputDialog_button2);
        viewGap = view.findViewById(R.id.view_inputDialog_gap2);

        // Button 3 starts disabled unless the inflated layout already holds non-blank text.
        // afterTextChanged repeats this test for every later edit.
        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
            tvBtn3.setEnabled(false);
            tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_disable));
        } else {
            tvBtn3.setEnabled(true);
            tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_enable));
        }
        setContentView(view);
        // The window is centered, and neither back nor an outside touch cancels it, so closing is
        // left to the caller.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        //密码输入框文字变化
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the error color set by setAnswerWrongEtStatus, and that
                // includes setInputText and deleteInput. Because of trimming, text such as "   "
                // counts as empty and keeps button 3 disabled.
                etInput.setTextColor(ApplicationContext.getColor(R.color.input_true));
                if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                    tvBtn3.setEnabled(false);
                    tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_disable));
                } else {
                    tvBtn3.setEnabled(true);
                    tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_enable));
                }
            }
        });
    }

    public InputDialog setInputType(int inputType) {
        etInput.setInputType(inputType);
        return this;
    }

    /**
     * A null content keeps whatever the message view already shows. The title and forgot text are
     * always overwritten.
     */
    public InputDialog setTitleAndForgotContent(String title, String content, String forgotContent) {
        tvTitle.setText(title);
        tvForgot.setText(forgotContent);
        if (content != null) {
            tvContent.setText(content);
        }
        return this;
    }

    public InputDialog setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
        return this;
    }

    /**
     * 2 hides the middle button, its gap and the message, and 3 shows them again. Any other value
     * changes nothing, and buttons 1 and 3 are not touched.
     */
    public InputDialog setBtnNum(int btnNum) {
        switch (btnNum) {
            case 2:
                viewGap.setVisibility(View.GONE);
                tvBtn2.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                break;
            case 3:
                tvContent.setVisibility(View.VISIBLE);
                viewGap.setVisibility(View.VISIBLE);
                tvBtn2.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    public String getInputContent() {
        // Strips leading and trailing whitespace, which matches the test that enables button 3.
        return etInput.getText().toString().trim();
    }

    /**
     * The cursor goes after the new text. question must be non-null because its length is read.
     * Setting the text runs the watcher, so button 3 becomes enabled for non-blank text.
     */
    public InputDialog setInputText(String question) {
        etInput.setText(question);
        etInput.setSelection(question.length());
        return this;
    }

    public InputDialog setOnClickListener(View.OnClickListener forgetPasswordClickListener, View.OnClickListener btn1clickListener,
                                          View.OnClickListener btn2clickListener, View.OnClickListener btn3clickListener) {
        // A null argument leaves that view's existing listener in place rather than clearing it.
        if (forgetPasswordClickListener != null) {
            tvForgot.setOnClickListener(forgetPasswordClickListener);
        }
        if (btn1clickListener != null) {
            tvBtn1.setOnClickListener(btn1clickListener);
        }
        if (btn2clickListener != null) {
            tvBtn2.setOnClickListener(btn2clickListener);
        }
        if (btn3clickListener != null) {
            tvBtn3.setOnClickListener(btn3clickListener);
        }
        return this;
    }
}
