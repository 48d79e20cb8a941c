// Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout, not served by any
// registry): told when the user taps a tab of CommonTabLayout.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab other than the current one was tapped and is now current. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
