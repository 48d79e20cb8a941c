/*
 * Contract for a tabbed main screen: it receives a tab layout and a view pager, may return tab
 * entries or null, reports whether swiping is on, and hears tab selections through the inherited
 * listener.
 */
package com.bravolin.base.common.i;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.List;

public interface IMainView extends OnTabSelectListener {

    void setTabLayout(MyCommonTabLayout tabLayout);

    void setViewPager(ViewPager viewPager);

    @Nullable
    List<TabEntity> getTabList();

    boolean isSwipeEnable();
}
