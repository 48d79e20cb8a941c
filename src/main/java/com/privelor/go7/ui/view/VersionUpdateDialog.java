/*
 * Shows a version-update prompt that back presses and outside touches cannot close. initUI
 * inflates dialog_version_update, finds its four views and stretches the window. initListener
 * makes the close icon dismiss the dialog. setDialog fills in the notes, the version name and the
 * update button's action from a RespSelectVersion.
 */
package com.privelor.go7.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectVersion;
import com.bravolin.base.library.base.BaseDialog;

public class VersionUpdateDialog extends BaseDialog {

    private TextView tv_version_update_content;
    private TextView tv_version_update_btn;
    private ImageView iv_version_update_close;
    private TextView tv_version_update_code;

    public VersionUpdateDialog(Activity activity, int themeResId) {
        super(activity, themeResId);

    }

    public VersionUpdateDialog(Activity context) {
        super(context, R.style.OptionDialog);

    }

    @Override
    protected void initUI(Context context) {

        setContentView(R.layout.dialog_version_update);

        tv_version_update_content = findViewById(R.id.tv_version_update_content);
        tv_version_update_btn = findViewById(R.id.tv_version_update_btn);
        iv_version_update_close = findViewById(R.id.iv_version_update_close);
        tv_version_update_code = findViewById(R.id.tv_version_update_code);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;

            window.setAttributes(lp);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    /**
     * The base listener setup runs first; the close icon then dismisses the dialog without
     * notifying the caller.
     */
    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        iv_version_update_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.dismiss();
            }
        });
    }

    /**
     * Uses the views found by initUI, so it must come after it. A getMandatoryUpString value of 0
     * hides the close icon, and since cancelling is off, the update button is then the only
     * control left. Any other value shows the icon.
     */
    public VersionUpdateDialog setDialog(RespSelectVersion versionInfo, View.OnClickListener onClickListener) {

        if (versionInfo.getMandatoryUpString() == 0) {
            iv_version_update_close.setVisibility(View.GONE);
        } else {
            iv_version_update_close.setVisibility(View.VISIBLE);
        }
        String describe = versionInfo.getDescribe();
        // Each "~" in the description becomes a line break, so "Fixes~Speed" shows as two lines;
        // text without "~" is shown unchanged.
        if (describe.contains("~")) {
            describe = describe.replace("~", "\n");
            tv_version_update_content.setText(describe);
        } else {
            tv_version_update_content.setText(describe);
        }

        tv_version_update_btn.setOnClickListener(onClickListener);

        tv_version_update_code.setText(versionInfo.getVersionName());

        return this;
    }

}
