/*
 * Offers the same prompt as InputDialog but sizes its panel from the screen. It has a title,
 * optional message, one field, a forgot link and up to three buttons. initUI inflates the view and
 * stores the fields. It also installs a watcher that resets the text color and enables the third
 * button only for non-blank text. Finally it sets the panel width to three quarters of the display
 * width. Setters without null checks depend on initUI having filled the fields, and each setter
 * returns this for chaining.
 */
package com.bravolin.base.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.core.ApplicationContext;

public class PadInputDialog extends BaseDialog {
    private TextView tvTitle, tvContent;
    private TextView tvForgot;
    private EditText etInput;
    private TextView tvBtn1, tvBtn2, tvBtn3;
    private View viewGap;
    /**
     * The default display from the window service, read in initUI to size the panel.
     */
    private Display display;
    private RelativeLayout rl_lLayout_bg;

    public PadInputDialog(Activity context) {
        super(context, R.style.OptionDialog);
    }

    public PadInputDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    private Animation shakeAnimation;


    /**
     * The given color shows until the next edit, when afterTextChanged restores input_true. With
     * isEdittext true the field also shakes and the cursor moves to the end.
     */
    public PadInputDialog setAnswerWrongEtStatus(int color, boolean isEdittext) {
        etInput.setTextColor(color);
        if (isEdittext) {
            etInput.startAnimation(shakeAnimation);
            etInput.setSelection(etInput.getText().toString().length());
        }
        return this;

    }

    public PadInputDialog deleteInput() {
        // Fires the watcher, which disables button 3 and resets the text color.
        etInput.setText("");
        return this;
    }

    /**
     * @param length 0-➨30　quality， 1-➨20,　phone number
     */
    public PadInputDialog setInputLengthLimit(int length) {
        // Replaces all filters with a single cap: 30 for code 0 or 20 for code 1. There is no
        // 16-character case here, so code 2 or any other value leaves the filters as they were.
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
        }
        return this;
    }

    @Override
    protected void initUI(Context context) {
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //加载动画
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pad_input, null);
        tvTitle = view.findViewById(R.id.tv_inputDialog_title);
        tvContent = view.findViewById(R.id.tv_inputDialog_Content);
        etInput = view.findViewById(R.id.et_inputDialog_input);
        tvForgot = view.findViewById(R.id.tv_inputDialog_forgot);
        tvBtn1 = view.findViewById(R.id.tv_inputDialog_button0);
        tvBtn2 = view.findViewById(R.id.tv_inputDialog_button1);
        tvBtn3 = view.findViewById(R.id.tv_inputDialog_button2);
        viewGap = view.findViewById(R.id.view_inputDialog_gap2);
        rl_lLayout_bg = ((RelativeLayout) view.findViewById(R.id.rl_lLayout_bg));
        // The initial state of button 3 follows the layout's own text. afterTextChanged repeats
        // this test for every later edit.
        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
            tvBtn3.setEnabled(false);
            tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_disable));
        } else {
            tvBtn3.setEnabled(true);
            tvBtn3.setTextColor(ApplicationContext.getColor(R.color.input_btn_enable));
        }
        setContentView(view);
        // The window is centered, and neither back nor an outside touch can cancel it.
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
                // Whitespace-only input trims to empty, so button 3 stays disabled for it.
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
        // The width is 75 percent of the display width and the minimum height is half that width.
        // On a 1200-pixel-wide display this gives a panel 900 wide and at least 450 high. The
        // params type assumes the panel sits inside a FrameLayout.
        rl_lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
        rl_lLayout_bg.setMinimumHeight((int) (0.75 * display.getWidth() / 2));
    }

    public PadInputDialog setInputType(int inputType) {
        etInput.setInputType(inputType);
        return this;
    }

    public PadInputDialog setTitleAndForgotContent(String title, String content, String forgotContent) {
        // Null content keeps the message's current text. The title and forgot text are always
        // replaced.
        tvTitle.setText(title);
        tvForgot.setText(forgotContent);
        if (content != null) {
            tvContent.setText(content);
        }
        return this;
    }

    public PadInputDialog setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
        return this;
    }

    public PadInputDialog setBtnNum(int btnNum) {
        // 2 hides button 2, its gap and the message, and 3 shows them again. Other values change
        // nothing, and buttons 1 and 3 are never touched.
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
        // Returns the text trimmed the same way the button-enable check trims it.
        return etInput.getText().toString().trim();

    }

    public PadInputDialog setOnClickListener(View.OnClickListener forgetPasswordClickListener, View.OnClickListener btn1clickListener,
                                             View.OnClickListener btn2clickListener, View.OnClickListener btn3clickListener) {
        // Null listeners are skipped, so each view keeps whatever listener it had before.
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
