/*
 * Builds a dialog from the dialog_ass_msg layout that shows one account's round photo, name and
 * phone, with a cancel control and a confirm control. initUI inflates the layout and keeps the
 * views. The two chained setters then fill those views and attach the caller's confirm action, so
 * they need initUI to have run first.
 */
package com.privelor.sign.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.sign.R;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.util.ImageUtils;

/**
 * Shows the account found for an association request (photo, name, phone) with Add and Cancel.
 */
public class AssMsgDialog extends BaseDialog {
    private ImageView ivHeader;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvConfirm;

    public AssMsgDialog(Activity context) {
        super(context, com.bravolin.base.R.style.OptionDialog);
    }

    @Override
    protected void initUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ass_msg, null);
        setContentView(view);
        ivHeader = view.findViewById(R.id.iv_assmsg_header);
        tvName = view.findViewById(R.id.tv_assmsg_name);
        tvPhone = view.findViewById(R.id.tv_assmsg_phone);
        tvConfirm = view.findViewById(R.id.tv_assmsg_confirm);
        // Cancel only dismisses. Confirm gets no listener here, so it does nothing until
        // setOnCLickListener is called, and it dismisses the dialog only if that listener does.
        view.findViewById(R.id.tv_assmsg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public AssMsgDialog setDialogMsgAbout(String photo, String username, String phone) {
        ImageUtils.getInstance().setImageWithCircle(getContext(), photo, ivHeader, R.drawable.ic_default_header, R.drawable.ic_default_header);
        tvName.setText(username);
        tvPhone.setText(phone);
        return this;
    }

    public AssMsgDialog setOnCLickListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
        return this;
    }
}
