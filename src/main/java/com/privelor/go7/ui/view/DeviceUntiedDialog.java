/*
 * Bottom-anchored, full-width confirmation dialog. Its cancel text dismisses it, and its confirm
 * action is whatever listener the caller attaches through setConfimListener.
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
 * @Description: 设备解绑对话框
 */
public class DeviceUntiedDialog extends BaseDialog {
    private TextView tv_untied_confirm;
    private TextView tv_untied_cancel;

    public DeviceUntiedDialog(Activity activity) {
        super(activity, R.style.BottomDialog);
    }

    @Override
    protected void initUI(Context context) {
        setContentView(R.layout.dialog_device_untied);
        tv_untied_confirm = findViewById(R.id.tv_untied_confirm);
        tv_untied_cancel = findViewById(R.id.tv_untied_cancel);
        // Full width, content height and bottom gravity together make the window sit as a sheet
        // along the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Both a tap outside and the back key close the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        tv_untied_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * The confirm text does not dismiss the dialog on its own, so the listener decides that. This
     * relies on initUI having already found tv_untied_confirm, and it returns this so it can chain
     * after the constructor.
     */
    public DeviceUntiedDialog setConfimListener(RxClickUtils.OnClickListener<View> listener) {
        RxClickUtils.setOnClickListeners(listener, tv_untied_confirm);
        return this;
    }
}
