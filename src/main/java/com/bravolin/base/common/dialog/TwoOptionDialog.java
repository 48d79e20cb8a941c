/*
 * Configures and shows a modal confirmation dialog with a message, two buttons and an optional tip
 * line. Every public show method passes its arguments to setInfo, which writes text, click
 * listeners, tip visibility and the selected button into views that initUI looked up; then it
 * displays the dialog either directly or through the base class's showOnly. Because setInfo writes
 * to those cached view fields, initUI must have run before any show method is called. The dialog
 * can be reused: each call overwrites the content, listeners and selection from the previous one.
 */
package com.bravolin.base.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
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

public class TwoOptionDialog extends BaseDialog {

    private TextView btn_two_option_left;

    private TextView btn_two_option_right;

    private TextView tv_two_option_content;

    private TextView tv_two_option_tip;

    public TwoOptionDialog(Activity context) {
        super(context, R.style.OptionDialog);
    }

    public TwoOptionDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fallback listener that setInfo attaches to any button given a null callback, so a button
     * with no action still closes the dialog.
     */
    @Nullable
    private View.OnClickListener dismissOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };


    /**
     * Uses the default options: the right button is selected and there is no tip. The isShowing
     * check means calling this on a dialog that is already open only replaces its content, without
     * showing it a second time.
     */
    public void showInfo(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                         @Nullable View.OnClickListener rightOption, @NonNull String rightText) {
        setInfo(text, leftOption, leftText, rightOption, rightText, false, false, null);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Same as the previous overload, except the caller chooses which button starts selected.
     */
    public void showInfo(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                         @Nullable View.OnClickListener rightOption, @NonNull String rightText, boolean selectLeft) {
        setInfo(text, leftOption, leftText, rightOption, rightText, selectLeft, false, null);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Makes the tip line visible. If the tip is null or empty, the tip view keeps whatever text it
     * already had.
     */
    public void showInfoWithTip(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                                @Nullable View.OnClickListener rightOption, @NonNull String rightText, @Nullable String tip) {
        setInfo(text, leftOption, leftText, rightOption, rightText, false, true, tip);
        if (!isShowing()) {
            show();
        }
    }

    public void showInfoWithTip(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                                @Nullable View.OnClickListener rightOption, @NonNull String rightText, @Nullable String tip,
                                boolean selectLeft) {
        setInfo(text, leftOption, leftText, rightOption, rightText, selectLeft, true, tip);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Sets the same content as showInfo but leaves display to the base class's showOnly instead of
     * checking isShowing here.
     */
    public void showInfoOnly(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                             @Nullable View.OnClickListener rightOption, @NonNull String rightText) {
        setInfo(text, leftOption, leftText, rightOption, rightText, false, false, null);
        showOnly();
    }

    public void showInfoOnly(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                             @Nullable View.OnClickListener rightOption, @NonNull String rightText, boolean selectLeft) {
        setInfo(text, leftOption, leftText, rightOption, rightText, selectLeft, false, null);
        showOnly();
    }

    public void showInfoWithTipOnly(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                                    @Nullable View.OnClickListener rightOption, @NonNull String rightText, @Nullable String tip,
                                    boolean selectLeft) {
        setInfo(text, leftOption, leftText, rightOption, rightText, selectLeft, true, tip);
        showOnly();
    }

    public void showInfoWithTipOnly(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                                    @Nullable View.OnClickListener rightOption, @NonNull String rightText, @Nullable String tip) {
        setInfo(text, leftOption, leftText, rightOption, rightText, false, true, tip);
        showOnly();
    }

    /**
     * Inflates the layout, caches the four views that setInfo writes to, centres the window and
     * turns off both back-key and outside-touch cancelling. After this, the dialog closes only
     * when a button listener or other code calls dismiss.
     */
    @Override
    protected void initUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_option, null);
        setContentView(view);

        btn_two_option_left = view.findViewById(R.id.btn_two_option_left);
        btn_two_option_right = view.findViewById(R.id.btn_two_option_right);

        tv_two_option_content = view.findViewById(R.id.tv_two_option_content);
        tv_two_option_tip = view.findViewById(R.id.tv_two_option_tip);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setInfo(@NonNull String text, @Nullable View.OnClickListener leftOption, @NonNull String leftText,
                         @Nullable View.OnClickListener rightOption, @NonNull String rightText,
                         boolean selectLeft, boolean showTip, @Nullable String tip) {
        // TextUtils.isEmpty treats null and "" the same way: a leftText of "" shows the CANCEL
        // string resource, and an empty rightText falls back to CONFIRM.
        if (TextUtils.isEmpty(leftText)) {
            btn_two_option_left.setText(ApplicationContext.getString(R.string.CANCEL));
        } else {
            btn_two_option_left.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            btn_two_option_right.setText(ApplicationContext.getString(R.string.CONFIRM));
        } else {
            btn_two_option_right.setText(rightText);
        }

        tv_two_option_content.setText(text);

        // Listeners are replaced on every call. A null callback therefore overrides a callback set
        // by an earlier call with a plain dismiss.
        if (leftOption == null) {
            btn_two_option_left.setOnClickListener(dismissOptionClickListener);
        } else {
            btn_two_option_left.setOnClickListener(leftOption);
        }

        if (rightOption == null) {
            btn_two_option_right.setOnClickListener(dismissOptionClickListener);
        } else {
            btn_two_option_right.setOnClickListener(rightOption);
        }

        if (!TextUtils.isEmpty(tip)) {
            tv_two_option_tip.setText(tip);
        }
        // Visibility depends only on showTip, not on whether the tip has text.
        tv_two_option_tip.setVisibility(showTip ? View.VISIBLE : View.GONE);

        // After each call exactly one button is selected. Every overload without a selectLeft
        // parameter passes false, so the right button is the default.
        if (selectLeft) {
            btn_two_option_left.setSelected(true);
            btn_two_option_right.setSelected(false);
        } else {
            btn_two_option_left.setSelected(false);
            btn_two_option_right.setSelected(true);
        }
    }
}
