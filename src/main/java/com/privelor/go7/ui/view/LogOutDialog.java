/*
 * Bottom sheet that asks to confirm logging out. Cancel closes it, and the caller supplies what
 * confirm does through setConfimListener.
 */
package com.privelor.go7.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.rxjava.RxClickUtils;

/**
 * @Description: 退出登录对话框
 */
public class LogOutDialog extends BaseDialog {
    private TextView tvConfirm;
    private TextView tvCancel;

    public LogOutDialog(Activity activity) {
        super(activity, R.style.BottomDialog);
    }

    @Override
    protected void initUI(Context context) {
        setContentView(R.layout.dialog_log_out);
        tvConfirm = findViewById(R.id.tv_log_out_confirm);
        tvCancel = findViewById(R.id.tv_log_out_cancel);
        // Setting width to match parent, height to wrap content and gravity to bottom stretches
        // the window across the screen and pins it to the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // A tap outside and the back key both cancel.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Confirm does not close the dialog by itself, so the listener must do it if wanted. tvConfirm
     * must already be set by initUI, and returning this allows chaining.
     */
    public LogOutDialog setConfimListener(RxClickUtils.OnClickListener<View> listener) {
        RxClickUtils.setOnClickListeners(listener, tvConfirm);
        return this;
    }
}
