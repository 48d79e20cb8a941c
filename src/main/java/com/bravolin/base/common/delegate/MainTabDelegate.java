/*
 * Wires a main screen's tab bar to its pages, for a host that is either a FragmentActivity or a
 * Fragment. Each constructor finds the tab layout and view pager in the content view, then
 * initTabLayout styles the tabs from resources and builds them from IMainView's tab list. When
 * swipe is enabled, the pages go to the ViewPager through TabLayoutManager; otherwise the tab
 * layout switches fragments inside a fixed container. The found views are then handed back to
 * IMainView, and onDestroy clears the pager adapter.
 */
package com.bravolin.base.common.delegate;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.aries.ui.util.FindViewUtil;
import com.bravolin.base.R;
import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.i.IMainView;
import com.bravolin.base.common.manager.TabLayoutManager;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.DensityUtils;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

public class MainTabDelegate {

    public MyCommonTabLayout mTabLayout;
    public ViewPager mViewPager;

    private IMainView mIMainView;
    private Context mContext;//上下文
    /**
     * This holds the Fragment or FragmentActivity passed to the constructor; later code branches
     * on its runtime type.
     */
    private Object mObject;
    /**
     * initTabLayout fills this list, and it is shared with the tab layout and TabLayoutManager.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    public MainTabDelegate(View contentView, Fragment fragment, IMainView iMainView) {
        mContext = fragment.getContext();
        mObject = fragment;
        mIMainView = iMainView;
        // With no IMainView, nothing is looked up, so both view fields stay null.
        if (mIMainView == null) {
            return;
        }
        getTabLayout(contentView);
        getViewPager(contentView);
        initTabLayout();
    }

    public MainTabDelegate(View contentView, FragmentActivity activity, IMainView iMainView) {
        mContext = activity;
        mObject = activity;
        mIMainView = iMainView;
        if (mIMainView == null) {
            return;
        }
        getTabLayout(contentView);
        getViewPager(contentView);
        initTabLayout();
    }

    private void initTabLayout() {
        // Without a tab layout, neither the pager nor IMainView's setters are touched.
        if (mTabLayout == null) {
            return;
        }
        List<TabEntity> tabEntities = mIMainView.getTabList();
        // An empty tab list leaves the layout unstyled, and IMainView never receives the views.
        if (tabEntities.size() == 0) {
            return;
        }

        mTabLayout.setBackgroundResource(R.color.colorTabBackground);
        mTabLayout.setTextSelectColor(ApplicationContext.getColor(R.color.colorTabTextSelect));
        mTabLayout.setTextUnselectColor(ApplicationContext.getColor(R.color.colorTabTextUnSelect));
        mTabLayout.setUnderlineColor(ApplicationContext.getColor(R.color.colorTabUnderline));
        // Each pixel dimension from resources is converted with px2dp before it is passed to the
        // tab layout setters.
        mTabLayout.setTextsize(DensityUtils.px2dp(ApplicationContext.getDimension(R.dimen.dp_tab_text_size)));
        mTabLayout.setUnderlineGravity(Gravity.TOP);
        mTabLayout.setUnderlineHeight(DensityUtils.px2dp(ApplicationContext.getDimension(R.dimen.dp_tab_underline)));
        mTabLayout.setIconMargin(DensityUtils.px2dp(ApplicationContext.getDimension(R.dimen.dp_tab_margin)));
        mTabLayout.setIconWidth(DensityUtils.px2dp(ApplicationContext.getDimension(R.dimen.dp_tab_icon)));
        mTabLayout.setIconHeight(DensityUtils.px2dp(ApplicationContext.getDimension(R.dimen.dp_tab_icon)));
        mTabLayout.setIndicatorHeight(0);
        ViewGroup.LayoutParams layoutParams = mTabLayout.getLayoutParams();
        // Layout params can be null, for example when the view has no parent; in that case the
        // resource height is not applied.
        if (layoutParams != null) {
            layoutParams.height = ApplicationContext.getDimensionPixelSize(R.dimen.dp_tab_height);
        }

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Fragments and tab entities are added in the same order, so tab i shows fragment i.
        for (int i = 0; i < tabEntities.size(); i++) {
            TabEntity tabEntity = tabEntities.get(i);
            fragments.add(tabEntity.mFragment);
            mTabEntities.add(tabEntity);
        }

        if (mIMainView.isSwipeEnable()) {
            initViewPager(fragments);
        } else {
            // Both branches place the fragments in fLayout_containerFastMain, which must exist in
            // the host activity's layout.
            if (mObject instanceof FragmentActivity) {
                mTabLayout.setTabData(mTabEntities, (FragmentActivity) mObject, R.id.fLayout_containerFastMain, fragments);
                mTabLayout.setOnTabSelectListener(mIMainView);
            } else if (mObject instanceof Fragment) {
                mTabLayout.setTabData(mTabEntities, ((Fragment) mObject).getActivity(), R.id.fLayout_containerFastMain, fragments);
                mTabLayout.setOnTabSelectListener(mIMainView);
            }
        }

        // This also runs when swipe is on but no pager was found; in that case setViewPager
        // receives null.
        mIMainView.setTabLayout(mTabLayout);
        mIMainView.setViewPager(mViewPager);
    }

    private void initViewPager(List<Fragment> fragments) {
        // With no pager found, swipe mode sets no tab data at all.
        if (mViewPager != null) {
            if (mObject instanceof FragmentActivity) {
                TabLayoutManager.getInstance().setCommonTabData((FragmentActivity) mObject, mTabLayout, mViewPager, mTabEntities, fragments, mIMainView);
            } else if (mObject instanceof Fragment) {
                TabLayoutManager.getInstance().setCommonTabData((Fragment) mObject, mTabLayout, mViewPager, mTabEntities, fragments, mIMainView);
            }
        }
    }

    private void getTabLayout(View parent) {
        // The fixed id is tried first; if it is absent, the view tree is searched for the first
        // MyCommonTabLayout.
        mTabLayout = parent.findViewById(R.id.tabLayout_commonFastLib);
        if (mTabLayout == null) {
            mTabLayout = (MyCommonTabLayout) FindViewUtil.getTargetView(parent, MyCommonTabLayout.class);
        }
    }

    private void getViewPager(View parent) {
        mViewPager = parent.findViewById(R.id.vp_contentFastLib);
        if (mViewPager == null) {
            mViewPager = (ViewPager) FindViewUtil.getTargetView(parent, ViewPager.class);
        }
    }

    public void onDestroy() {
        if (mViewPager != null) {
            // This clears the adapter, so the pager no longer holds it after the host is
            // destroyed.
            mViewPager.setAdapter(null);
        }
    }

}
