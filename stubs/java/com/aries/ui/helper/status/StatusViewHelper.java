// Stand-in for com.aries.ui.helper.status.StatusViewHelper (AriesHoo UIWidget, not served by Maven
// Central): holds the status bar settings the app sets on it.
package com.aries.ui.helper.status;

import android.app.Activity;
import android.view.View;

public class StatusViewHelper {
    private final Activity mActivity;
    private boolean mTransEnable;
    private boolean mPlusStatusViewEnable;
    private int mStatusLayoutColor;

    public StatusViewHelper(Activity activity) {
        mActivity = activity;
    }

    /** Transparent status bar: content is laid out under it. */
    public StatusViewHelper setTransEnable(boolean enable) {
        mTransEnable = enable;
        View decor = mActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(enable ? flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                : flags & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return this;
    }

    public StatusViewHelper setPlusStatusViewEnable(boolean enable) {
        mPlusStatusViewEnable = enable;
        return this;
    }

    public StatusViewHelper setStatusLayoutColor(int color) {
        mStatusLayoutColor = color;
        if (!mTransEnable) {
            mActivity.getWindow().setStatusBarColor(color);
        }
        return this;
    }
}
