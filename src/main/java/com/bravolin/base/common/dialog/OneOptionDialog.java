/*
 * Presents a single-button message dialog that stays centered and cannot be cancelled by back or
 * an outside touch. Every show method first calls setInfo to fill in the message, button label and
 * click handler, then displays the dialog. showInfo skips show() when the dialog is already
 * visible, while the other show methods go through showOnly.
 */
package com.bravolin.base.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.core.ApplicationContext;

public class OneOptionDialog extends BaseDialog {
    private TextView btn_one_option_option;
    private TextView tv_one_option_content;

    public OneOptionDialog(Activity context) {
        super(context, R.style.OptionDialog);
    }

    public OneOptionDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fallback handler used when no listener is given, so the button still closes the dialog.
     */
    private View.OnClickListener dismissOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void showInfo(String content, @Nullable View.OnClickListener optionClickListener, String button) {
        setInfo(content, optionClickListener, button);
        if (! isShowing()) {
            show();
        }
    }

    public void showInfoOnly(String content, @Nullable View.OnClickListener optionClickListener, String button) {
        setInfo(content, optionClickListener, button);
        showOnly();
    }

    public void showAlert(String content, @Nullable View.OnClickListener optionClickListener) {
        setInfo(content, optionClickListener,null);
        showOnly();
    }

    public void showAlert(String content) {
        setInfo(content, null, null);
        showOnly();
    }

    public OneOptionDialog setContentGravity(int gravity) {
        // The null check lets this run before initUI has created the view, in which case it has no
        // effect.
        if (null != tv_one_option_content) {
            tv_one_option_content.setGravity(gravity);
        }
        return this;
    }

    @Override
    protected void initUI(Context context) {
        //加载布局

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_one_option, null);
        //初始化控件
        setContentView(view);
        btn_one_option_option = view.findViewById(R.id.btn_one_option_option);
        tv_one_option_content = ((TextView) view.findViewById(R.id.tv_one_option_content));
        // Marks the button selected, so any state-dependent drawable or color on it uses its
        // selected state.
        btn_one_option_option.setSelected(true);
        //设置窗口属性
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setInfo(String content, View.OnClickListener optionClickListener, String button) {
        tv_one_option_content.setText(content);
        // Null or empty button text falls back to the CONFIRM string, which both showAlert
        // overloads rely on.
        if (TextUtils.isEmpty(button)) {
            btn_one_option_option.setText(ApplicationContext.getString(R.string.CONFIRM));
        } else {
            btn_one_option_option.setText(button);
        }
        // A caller's listener replaces the dismiss handler, so the dialog stays open after the
        // click unless that listener closes it.
        if (optionClickListener == null) {
            btn_one_option_option.setOnClickListener(dismissOptionClickListener);
        } else {
            btn_one_option_option.setOnClickListener(optionClickListener);
        }

    }
}
