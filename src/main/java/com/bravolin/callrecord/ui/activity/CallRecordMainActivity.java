/*
 * Builds the call-record module's main screen as a single tab. getTabList supplies one tab holding
 * a CallRecordModelFragment, and setTabLayout styles the tab bar with 20 by 20 icons, size-10 text
 * and the c1 selected-text color. beforeInitView logs through debugInit before calling the base
 * implementation. initView does nothing here.
 */
package com.bravolin.callrecord.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.base.common.activity.BaseMainActivity;
import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.callrecord.R;
import com.bravolin.callrecord.ui.fragment.CallRecordModelFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/CallRecord/CallRecordMainActivity")
public class CallRecordMainActivity extends BaseMainActivity {

    @Nullable
    @Override// 设置由Tab切换的Fragment
    public List<TabEntity> getTabList() {
        List<TabEntity> tabList = new ArrayList<>();
        // Creates a new fragment each time getTabList runs, and the list always holds exactly this
        // one tab.
        tabList.add(new TabEntity("通话记录",R.drawable.ic_mine_normal, R.drawable.ic_mine_selected, CallRecordModelFragment.newInstance()));
        return tabList;
    }

    @Override
    public void setTabLayout(MyCommonTabLayout tabLayout) {
        tabLayout.setTextSelectColor(ApplicationContext.getColor(R.color.c1));
        tabLayout.setIconHeight(20); // 图标
        tabLayout.setIconWidth(20);
        tabLayout.setTextsize(10); // 文字
    }

    @Override
    public void beforeInitView() {
        // Logs first, then lets the base class continue its own setup.
        debugInit();
        super.beforeInitView();
    }

    /**
     * 界面初始化
     */
    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

    }

    private void debugInit() {
        Log.i("hou", "debugInit()");
    }


    /**
     * 是否可以滑动
     */
    @Override
    public boolean isSwipeEnable() {
        return true;
    }


}
