package com.bravolin.base.common.activity;

import android.support.v4.view.ViewPager;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.R;
import com.bravolin.base.common.delegate.MainTabDelegate;
import com.bravolin.base.common.i.IMainView;

/**
 * Base of the tab hosts (the home screen and the module entry screens). Subclasses give the tabs
 * in getTabList() and style the bar in setTabLayout(). With isSwipeEnable() the fragments sit in
 * a ViewPager (vp_contentFastLib); otherwise they are switched inside fLayout_containerFastMain.
 */
public abstract class BaseMainActivity extends BaseTitleActivity implements IMainView {

    protected MainTabDelegate mMainTabDelegate;

    @Override
    public int getContentLayout() {
        return isSwipeEnable() ? R.layout.activity_base_main_pager : R.layout.activity_base_main;
    }

    @Override
    public void beforeInitView() {
        super.beforeInitView();
        mMainTabDelegate = new MainTabDelegate(mContentView, this, this);
    }

    /**
     * Tabs switch without swiping unless a subclass says otherwise.
     */
    @Override
    public boolean isSwipeEnable() {
        return false;
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
    }

    @Override
    protected void onDestroy() {
        if (mMainTabDelegate != null) {
            mMainTabDelegate.onDestroy();
        }
        super.onDestroy();
    }
}
