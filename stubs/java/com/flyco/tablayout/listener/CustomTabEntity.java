// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout, not served by any registry):
// what one tab of CommonTabLayout shows.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
