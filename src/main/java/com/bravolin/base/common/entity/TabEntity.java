/*
 * Describes one tab for the tab layout through the CustomTabEntity getters, which read the public
 * fields at call time, and also carries the fragment that the tab shows. The int-title constructor
 * resolves a string resource and then delegates to the String constructor.
 */
package com.bravolin.base.common.entity;

import android.support.v4.app.Fragment;

import com.bravolin.base.library.core.ApplicationContext;
import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of a main screen: its title, its icons when not selected and when selected, and the
 * fragment it shows.
 */
public class TabEntity implements CustomTabEntity {

    public String mTitle;
    public int mUnSelectedIcon;
    public int mSelectedIcon;
    public Fragment mFragment;

    public TabEntity(String title, int unSelectedIcon, int selectedIcon, Fragment fragment) {
        this.mTitle = title;
        this.mUnSelectedIcon = unSelectedIcon;
        this.mSelectedIcon = selectedIcon;
        this.mFragment = fragment;
    }

    /**
     * The title is looked up once, here, through ApplicationContext, so the tab keeps that text
     * even if the resources would later give another string.
     */
    public TabEntity(int title, int unSelectedIcon, int selectedIcon, Fragment fragment) {
        this(ApplicationContext.getString(title), unSelectedIcon, selectedIcon, fragment);
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    /**
     * The layout asks for the selected icon for the current tab and the unselected icon for all
     * others.
     */
    @Override
    public int getTabSelectedIcon() {
        return mSelectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return mUnSelectedIcon;
    }
}
