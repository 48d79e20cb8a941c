package com.bravolin.base.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.common.activity.BaseMainActivity;
import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.widget.MyCommonTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab host of the main screens (BaseMainActivity, MainTabDelegate, TabLayoutManager): tabs
 * switch the fragments in the container, or turn the pager in swipe mode, and report it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

    public static class Host extends BaseMainActivity {
        final List<Fragment> fragments = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        final List<Integer> selected = new ArrayList<>();
        final List<Integer> reselected = new ArrayList<>();
        MyCommonTabLayout tabs;
        ViewPager pager;

        @Override
        public List<TabEntity> getTabList() {
            List<TabEntity> list = new ArrayList<>();
            for (int i = 0; i < fragments.size(); i++) {
                list.add(new TabEntity("Tab" + i, 0, 0, fragments.get(i)));
            }
            return list;
        }

        @Override
        public void setTabLayout(MyCommonTabLayout tabLayout) {
            tabs = tabLayout;
            if (!isSwipeEnable()) {
                tabLayout.setCurrentTab(1);
            }
        }

        @Override
        public void setViewPager(ViewPager viewPager) {
            pager = viewPager;
        }

        @Override
        public void onTabSelect(int position) {
            selected.add(position);
        }

        @Override
        public void onTabReselect(int position) {
            reselected.add(position);
        }

        @Override
        public void initView(Bundle savedInstanceState, View contentView) {
        }
    }

    public static class PagerHost extends Host {
        @Override
        public boolean isSwipeEnable() {
            return true;
        }
    }

    @Test
    public void tabsSwitchFragmentsInTheContainer() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(host.fragments.get(0).isAdded());
        assertShown(host, 1);

        click(host.tabs, "Tab2");
        shadowOf(getMainLooper()).idle();
        assertShown(host, 2);
        assertEquals(Arrays.asList(2), host.selected);

        click(host.tabs, "Tab2");
        assertEquals(Arrays.asList(2), host.selected);
        assertEquals(Arrays.asList(2), host.reselected);
    }

    @Test
    public void swipeModeKeepsTabsAndPagerTogether() {
        PagerHost host = Robolectric.buildActivity(PagerHost.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(host.pager);
        assertEquals(3, host.pager.getAdapter().getCount());

        click(host.tabs, "Tab1");
        assertEquals(1, host.pager.getCurrentItem());
        host.pager.setCurrentItem(2);
        assertEquals(2, host.tabs.getCurrentTab());
        assertEquals(Arrays.asList(1, 2), host.selected);
    }

    private static void assertShown(Host host, int shown) {
        for (int i = 0; i < host.fragments.size(); i++) {
            assertEquals("fragment " + i, i != shown, host.fragments.get(i).isHidden());
        }
    }

    /** Taps the tab whose title is the text, as a finger would (the tab, not its label, takes taps). */
    private static void click(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
