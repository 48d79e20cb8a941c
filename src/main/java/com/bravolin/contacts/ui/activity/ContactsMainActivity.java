/*
 * Main tab container for the contacts module, built on BaseMainActivity: getTabList supplies a
 * single tab that hosts ContactsModelFragment, and setTabLayout styles that tab bar. Swiping is
 * enabled, initView does nothing, and beforeInitView writes a debug log before handing over to the
 * base class.
 */
package com.bravolin.contacts.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.bravolin.base.common.activity.BaseMainActivity;
import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.bravolin.contacts.R;
import com.bravolin.contacts.ui.fragment.ContactsModelFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人模块
 */
public class ContactsMainActivity extends BaseMainActivity {

    @Nullable
    @Override
    public List<TabEntity> getTabList() {
        List<TabEntity> tabEntities = new ArrayList<>();
        // A new fragment instance is created each time the list is built, and the tab uses the
        // mine icons for its normal and selected states.
        tabEntities.add(new TabEntity("联系人", R.drawable.ic_mine_normal, R.drawable.ic_mine_selected,
                ContactsModelFragment.newInstance()));
        return tabEntities;
    }

    @Override
    public void setTabLayout(MyCommonTabLayout tabLayout) {
        // Selected text uses the blue color, icons are set to 20 by 20, and the text size is set
        // to 10.
        tabLayout.setTextSelectColor(getResources().getColor(R.color.color_32A7FE));
        tabLayout.setIconHeight(20);
        tabLayout.setIconWidth(20);
        tabLayout.setTextsize(10);
    }

    @Override
    public boolean isSwipeEnable() {
        return true;
    }

    @Override
    public void initView(Bundle state, View rootView) {
    }

    @Override
    public void beforeInitView() {
        // The debug log is written before the base setup runs.
        debugInit();
        super.beforeInitView();

    }

    /**
     * 调试日志
     */
    private void debugInit() {
        Log.i("hou", "debugInit()");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
