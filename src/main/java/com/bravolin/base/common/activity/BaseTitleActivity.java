/*
 * Base activity that builds a TitleDelegate over the content view just before its views are
 * initialised and keeps the title bar that the delegate finds; beforeSetTitleBar is a no-op hook
 * that subclasses may override.
 */
package com.bravolin.base.common.activity;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.delegate.TitleDelegate;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.i.ITitleBarView;

public abstract class BaseTitleActivity extends BaseActivity implements ITitleBarView {

    protected TitleBarView mTitleBar;
    protected TitleDelegate mTitleDelegate;

    @Override
    public void beforeInitView() {
        super.beforeInitView();
        mTitleDelegate = new TitleDelegate(mContentView, this, getClass());
        // This is null when the layout holds no TitleBarView.
        mTitleBar = mTitleDelegate.mTitleBar;
    }

    @Override
    public void beforeSetTitleBar(TitleBarView titleBar) {
    }
}
