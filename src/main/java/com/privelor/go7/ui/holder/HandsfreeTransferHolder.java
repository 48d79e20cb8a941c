/*
 * Shows the forwarding card: where the call comes from, where it goes, a status line and an
 * elapsed-time chronometer. startTransfer fills the names, sets the forwarding status and starts
 * the timer from a given base; setTransferStatus swaps the status text afterwards; stopTransfer
 * hides the card and stops the timer.
 */
package com.privelor.go7.ui.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.library.core.ApplicationContext;

public class HandsfreeTransferHolder extends BaseContentHolder {

    private TextView tv_handfree_transfer_from_name, tv_handfree_transfer_to_name, tv_handfree_transfer_status;
    private Chronometer cmt_handfree_transfer_timer;

    public HandsfreeTransferHolder(ViewGroup parent) {
        super(parent, R.layout.layout_handsfree_transfer_info);
    }

    @Override
    protected void initView(View view) {
        tv_handfree_transfer_from_name = view.findViewById(R.id.tv_handfree_transfer_from_name);
        cmt_handfree_transfer_timer = view.findViewById(R.id.cmt_handfree_transfer_timer);
        tv_handfree_transfer_to_name = view.findViewById(R.id.tv_handfree_transfer_to_name);
        tv_handfree_transfer_status = view.findViewById(R.id.tv_handfree_transfer_status);
    }

    /**
     * The text is shown as given; it overwrites the forwarding string set by startTransfer.
     */
    public void setTransferStatus(String cancelTransfer) {
       tv_handfree_transfer_status.setText(cancelTransfer);
    }

    @SuppressLint("RestrictedApi")
    public void startTransfer(String fromName, String toName, long base) {
        tv_handfree_transfer_from_name.setText(fromName);
        tv_handfree_transfer_to_name.setText(toName);

        cmt_handfree_transfer_timer.setBase(base);
        cmt_handfree_transfer_timer.start();

        tv_handfree_transfer_status.setText(ApplicationContext.getString(R.string.call_forwarding));
    }

    /**
     * Names and status stay in place, so a later startTransfer simply overwrites them.
     */
    public void stopTransfer() {
        setVisibility(View.GONE);
        cmt_handfree_transfer_timer.stop();

    }
}
