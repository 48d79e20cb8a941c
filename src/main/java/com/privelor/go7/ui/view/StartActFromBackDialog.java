/*
 * Shows a message with cancel and apply buttons in a centred, full-width dialog from the
 * dialog_startact_back layout, which cannot be cancelled. initUI finds the views and sizes the
 * window. setContentTxt picks one of two permission texts and setListener binds the buttons; both
 * return the dialog, so they can be chained once the views exist.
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
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;

public class StartActFromBackDialog extends BaseDialog {

    private TextView tv_btn_Cancel;
    private TextView tv_btn_Apply;
    private TextView tv_content;

    public StartActFromBackDialog(Activity context) {
        super(context, R.style.OptionDialog);

    }

    public StartActFromBackDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Type 0 shows the miui_premission_apply text and type 1 the emui_premission_apply text. Any
     * other value leaves the message unchanged, as does a call made before initUI has found
     * tv_content.
     */
    public StartActFromBackDialog setContentTxt(int type) {
        switch (type) {
            case 0:
                if (tv_content != null) {
                    tv_content.setText(ApplicationContext.getString(R.string.miui_premission_apply));
                }
                break;
            case 1:
                if (tv_content != null) {
                    tv_content.setText(ApplicationContext.getString(R.string.emui_premission_apply));
                }
                break;
        }
        return this;
    }

    @Override
    protected void initUI(Context context) {
        setContentView(R.layout.dialog_startact_back);

        tv_btn_Cancel = findViewById(R.id.tv_btn_cancel);
        tv_btn_Apply = findViewById(R.id.tv_btn_apply);
        tv_content = findViewById(R.id.tv_content);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            window.setAttributes(lp);
        }

        // Back presses and outside touches are ignored, so the dialog stays until a callback or
        // the caller dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    /**
     * The first listener is bound to the cancel view and the second to the apply view; call this
     * after initUI, or the fields are still null.
     */
    public StartActFromBackDialog setListener(RxClickUtils.OnClickListener<View> onCancelClick, RxClickUtils.OnClickListener<View> onDeleteClick) {
        RxClickUtils.setOnClickListeners(onCancelClick, tv_btn_Cancel);
        RxClickUtils.setOnClickListeners(onDeleteClick, tv_btn_Apply);
        return this;
    }
}
