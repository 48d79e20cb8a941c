/*
 * Builds a full-width, centred two-button dialog from the dialog_single_sign layout that cannot be
 * cancelled; initUI finds the buttons and sizes the window, and setListener then binds caller
 * callbacks to them and returns the dialog for chaining.
 */
package com.privelor.go7.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.rxjava.RxClickUtils;

public class SingleSignDialog extends BaseDialog {

    private TextView tv_btn_log_out;
    private TextView tv_btn_log_in;

    public SingleSignDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public SingleSignDialog(Activity context) {
        super(context, R.style.OptionDialog);
    }

    @Override
    protected void initUI(Context context) {
        setContentView(R.layout.dialog_single_sign);

        tv_btn_log_out = findViewById(R.id.tv_btn_log_out);
        tv_btn_log_in = findViewById(R.id.tv_btn_log_in);

        // The window spans the screen width and is as tall as its content; a null window keeps the
        // theme's own size.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            window.setAttributes(lp);
        }

        // Neither the back key nor a touch outside closes it, so closing is left to the callbacks
        // or the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    /**
     * The first listener goes to the log-out view and the second to the log-in view; both fields
     * are set only once initUI has run.
     */
    public SingleSignDialog setListener(RxClickUtils.OnClickListener<View> onCancelClick, RxClickUtils.OnClickListener<View> onDeleteClick) {
        RxClickUtils.setOnClickListeners(onCancelClick, tv_btn_log_out);
        RxClickUtils.setOnClickListeners(onDeleteClick, tv_btn_log_in);
        return this;
    }
}
