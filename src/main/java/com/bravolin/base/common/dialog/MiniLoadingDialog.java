/*
 * Shows a small translucent loading indicator: an animated image with an optional message. initUI
 * builds the view and window settings. showLoading then updates the message and the dismiss
 * listener, and shows the dialog only if it is hidden, so repeated calls just refresh the text.
 */
package com.bravolin.base.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.util.ImageUtils;

public class MiniLoadingDialog extends BaseDialog {
    private TextView tv_mini_loading_content;
    private ImageView iv_mini_loading_gif;
    private RelativeLayout ll_dialog;

    public MiniLoadingDialog(Activity context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void initUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mini_loading, null);
        setContentView(view);
        tv_mini_loading_content = ((TextView) view.findViewById(R.id.tv_mini_loading_content));
        iv_mini_loading_gif = view.findViewById(R.id.iv_mini_loading_gif);
        ll_dialog = view.findViewById(R.id.ll_dialog);
        ImageUtils.getInstance().setGifImage(context, R.drawable.loading_all, iv_mini_loading_gif);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // An alpha of 0.8 makes the whole window, content included, 80 percent opaque. Back can
        // close the dialog, but outside touches cannot.
        lp.alpha = 0.8f;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void showLoading(String info, DialogInterface.OnDismissListener onDismissListener) {
        setInfo(info);
        // A null listener keeps any listener registered by an earlier call.
        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
        if (!isShowing()) {
            show();
        }
    }

    public MiniLoadingDialog setInfo(String content) {
        // Null or empty text hides the message view entirely instead of showing an empty line.
        if (TextUtils.isEmpty(content)) {
            tv_mini_loading_content.setText("");
            tv_mini_loading_content.setVisibility(View.GONE);
        } else {
            tv_mini_loading_content.setText(content);
            tv_mini_loading_content.setVisibility(View.VISIBLE);
        }
        return this;
    }

    private MiniLoadingDialog setDialogBgDrawable(Drawable background) {
        // These background setters skip null or zero arguments and keep the current background.
        // This means a color value of 0 cannot be applied through setDialogBgColor.
        if (background != null) {
            ll_dialog.setBackground(background);
        }
        return this;
    }

    private MiniLoadingDialog setDialogBgResource(int resid) {
        if (resid != 0) {
            ll_dialog.setBackgroundResource(resid);
        }
        return this;
    }

    private MiniLoadingDialog setDialogBgColor(int color) {
        if (color != 0) {
            ll_dialog.setBackgroundColor(color);
        }
        return this;
    }
}
