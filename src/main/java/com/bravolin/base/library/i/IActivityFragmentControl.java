/*
 * Declares the global hooks that every Activity and Fragment setup asks for: content background,
 * orientation, status and navigation bar handling, and lifecycle callbacks for activities and
 * fragments. Implementations decide each of these in one place for all screens.
 */
package com.bravolin.base.library.i;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.aries.ui.helper.navigation.NavigationViewHelper;
import com.aries.ui.helper.status.StatusViewHelper;

/**
 * Activity/Fragment 全局控制
 */
public interface IActivityFragmentControl {

    void setContentViewBackground(View contentView, Class<?> clazz);

    void setRequestedOrientation(Activity activity);

    boolean setStatusBar(Activity activity, StatusViewHelper statusBar, View mainContent);

    boolean setNavigationBar(Activity activity, NavigationViewHelper navigationBar, View mainContent);

    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();

    FragmentManager.FragmentLifecycleCallbacks getFragmentLifecycleCallbacks();
}
