/*
 * Finds the title bar in a content view and sets it up for the activity of the given class, with a
 * tinted back icon that calls onBackPressed, the title colour and the title text. It then lets the
 * global ITitleBarViewControl from BaseManager adjust the bar. Finally it passes the bar to the
 * ITitleBarView through beforeSetTitleBar and then setTitleBar, in that order.
 */
package com.bravolin.base.common.delegate;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.aries.ui.util.FindViewUtil;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.R;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.core.BaseManager;
import com.bravolin.base.library.i.ITitleBarView;
import com.bravolin.base.library.i.ITitleBarViewControl;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.DrawableUtils;
import com.bravolin.base.library.util.SystemUtils;

public class TitleDelegate {
    public TitleBarView mTitleBar;
    public TitleDelegate(View contentView, final ITitleBarView iTitleBarView, Class<?> clazz) {
        mTitleBar = contentView.findViewById(R.id.titleBar_headFastLib);
        if (mTitleBar == null) {
            mTitleBar = (TitleBarView) FindViewUtil.getTargetView(contentView, TitleBarView.class);
        }
        // Without a title bar, the constructor returns early, so neither the global control nor
        // the ITitleBarView callbacks run.
        if (mTitleBar == null) {
            return;
        }
        Drawable resDrawable = DrawableUtils.getTintDrawable(ApplicationContext.getDrawable(R.drawable.ic_back), ApplicationContext.getColor(R.color.colorTitleText));
        // The activity is looked up by class in the app stack; if none is found, both the back
        // icon and its click listener are set to null.
        final Activity finalActivity = AppStackUtils.getInstance().getActivity(clazz);
        // Exceptions from this setup are only printed, so the global control and the callbacks
        // below still run.
        try {
            mTitleBar.setLeftTextDrawable(finalActivity == null ? null : resDrawable)
                    .setOnLeftTextClickListener(finalActivity == null ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalActivity != null) {
                                try {
                                    finalActivity.onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setTextColor(ApplicationContext.getColor(R.color.colorTitleText))
                    .setTitleMainText(getTitle(finalActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //全局注入
        ITitleBarViewControl titleBarViewControl = BaseManager.getInstance().getTitleBarViewControl();
        if (titleBarViewControl != null) {
            titleBarViewControl.createTitleBarViewControl(mTitleBar, clazz);
        }
        //动态处理
        iTitleBarView.beforeSetTitleBar(mTitleBar);
        iTitleBarView.setTitleBar(mTitleBar);
    }

    private CharSequence getTitle(Activity activity) {
        if (activity != null) {
            CharSequence appName = SystemUtils.getAppName(activity);
            CharSequence title = activity.getTitle();
            // A title equal to the app name gives an empty title, for example for an activity
            // without its own label whose title defaults to the app name.
            if (title != null && !title.equals(appName)) {
                return title;
            }
        }
        return "";
    }
}
