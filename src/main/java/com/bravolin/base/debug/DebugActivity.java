/*
 * Test screen that inflates activity_debug, finds a text view and an image view, and routes clicks
 * on both through RxClickUtils to onClick. Only the image view does anything: it opens a
 * two-option dialog.
 */
package com.bravolin.base.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.R;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.TwoOptionDialog;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;

public class DebugActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {

    private TextView tv_test;
    private ImageView iv_test;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes no changes to the title bar.
     */
    @Override
    public void setTitleBar(TitleBarView titleBar) {

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_debug;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        tv_test=findViewById(R.id.tv_test);
        iv_test=findViewById(R.id.iv_test);
    }

    @Override
    protected void initListener() {
        // Both views share this activity as listener, so onClick tells them apart by reference.
        RxClickUtils.setOnClickListeners(this,tv_test,iv_test);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_test) {

        } else if (v == iv_test) {
            // The dialog is obtained from DialogManager by this activity and dialog class; the
            // listener passed in has an empty body, so it adds no action of its own.
            DialogManager.get(this, TwoOptionDialog.class).showInfo(
                    " is not on the same WLAN. Activate VIP so you can make calls when mobile phone is connected to the Internet.", null, "Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, "Activate");
        }
    }
}
