/*
 * Wires a tab layout and a ViewPager into one tab bar. Each public overload picks a fragment
 * manager and hands off to the private setCommonTabData. That method gives the pager an adapter
 * over the fragment list, gives the layout the tab entities, and links the two with listeners so
 * that either one can drive the other. The manager keeps no state of its own, so one shared
 * instance serves every screen. Tabs and fragments are matched by index, so both lists must be in
 * the same order.
 */
package com.bravolin.base.common.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bravolin.base.common.i.IMainView;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a tab layout to a ViewPager of fragments: a tapped tab turns the pager, a swiped page
 * selects its tab, and both are reported to the IMainView.
 */
public class TabLayoutManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TabLayoutManager sInstance;

    private TabLayoutManager() {
    }

    public static TabLayoutManager getInstance() {
        if (sInstance == null) {
            synchronized (TabLayoutManager.class) {
                if (sInstance == null) {
                    sInstance = new TabLayoutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * An activity host keeps the pages in its support fragment manager.
     */
    public void setCommonTabData(FragmentActivity activity, MyCommonTabLayout tabLayout, ViewPager viewPager,
                                 ArrayList<CustomTabEntity> tabEntities, List<Fragment> fragments, IMainView iMainView) {
        setCommonTabData(activity.getSupportFragmentManager(), tabLayout, viewPager, tabEntities, fragments, iMainView);
    }

    /**
     * A Fragment host keeps the pages in its child fragment manager.
     */
    public void setCommonTabData(Fragment fragment, MyCommonTabLayout tabLayout, ViewPager viewPager,
                                 ArrayList<CustomTabEntity> tabEntities, List<Fragment> fragments, IMainView iMainView) {
        setCommonTabData(fragment.getChildFragmentManager(), tabLayout, viewPager, tabEntities, fragments, iMainView);
    }

    /**
     * A null iMainView is allowed: each callback below checks it, and tabs and pages still switch
     * without it.
     */
    private void setCommonTabData(FragmentManager fm, final MyCommonTabLayout tabLayout, final ViewPager viewPager,
                                  ArrayList<CustomTabEntity> tabEntities, final List<Fragment> fragments, final IMainView iMainView) {
        // Every page is kept alive, as the tabs of a main screen are.
        viewPager.setOffscreenPageLimit(fragments.size());
        // getItem and getCount read the captured list each time they are called, so the adapter
        // reflects the list as it is when the pager asks.
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tapped tab turns the pager to the same index, so tab position n must be
                // fragment n.
                viewPager.setCurrentItem(position);
                if (iMainView != null) {
                    iMainView.onTabSelect(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (iMainView != null) {
                    iMainView.onTabReselect(position);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a page whose tab is not already current moves the tab and is reported. If
                // the layout already shows the tab, nothing more happens here, which keeps a page
                // change that follows a tab tap from being reported twice.
                if (tabLayout.getCurrentTab() != position) {
                    tabLayout.setCurrentTab(position);
                    if (iMainView != null) {
                        iMainView.onTabSelect(position);
                    }
                }
            }
        });
    }
}
