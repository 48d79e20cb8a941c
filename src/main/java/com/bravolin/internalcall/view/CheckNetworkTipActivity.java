/*
 * Screen that shows a network-check tip chosen by the account type in its launch intent. initData
 * keeps the intent, initView reads its "AccType" extra to pick the text, and the title bar's left
 * action closes the screen.
 */
package com.bravolin.internalcall.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.internalcall.R;

public class CheckNetworkTipActivity extends BaseTitleActivity {
    private TextView tv_tip_content;
    private Intent intent;
    private int AccType;

    @Override
    public int getContentLayout() {
        return R.layout.activity_check_network_tip;
    }

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        mTitleBar.setLeftVisible(true);
        mTitleBar.setRightVisible(false);
        tv_tip_content = findViewById(R.id.tv_inner_checkNetWork_tip_content);
        showTipContent();
    }

    private void showTipContent() {
        // Reads the intent kept by initData, so initData must have run before initView. A missing
        // extra gives -1 and leaves the text as laid out. Type 0 picks the phone tip, type 1 picks
        // the pad tip, and any other value changes nothing.
        AccType = intent.getIntExtra("AccType",-1);
        if(AccType!=-1){
            if(AccType==0)
              tv_tip_content.setText(R.string.internal_checknetwork_phone_tip_content);
            else if(AccType==1)
              tv_tip_content.setText(R.string.internal_chechnetwork_pad_tip_content);
        }
    }

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        super.initData(intent, bundle);
        this.intent = intent;
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // The title text and right action take their colors from the app context; initView hides
        // the right action.
        titleBarView.setRightTextColor(ApplicationContext.getColor(R.color.c1));
        titleBarView.setTitleMainText(ApplicationContext.getString(R.string.internal_checknetwork_tip_title));
        titleBarView.setTitleMainTextColor(ApplicationContext.getColor(R.color.c5));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
