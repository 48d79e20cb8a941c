/*
 * Base class for a content view that is built from a layout resource and handled as its own
 * object. The constructor inflates the layout and then runs the initView and initListener hooks.
 * Cleanup goes through destory, which runs onDestory and catches any exception it throws.
 */
package com.bravolin.base.common.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravolin.base.library.core.ApplicationContext;

public abstract class BaseContentHolder implements View.OnClickListener {
    protected View contentView;

    public BaseContentHolder(ViewGroup parentView, int layoutResId) {
        // Passing the parent with attachToRoot false gives the view its layout params without
        // attaching it; HolderManager adds it later. initView and initListener run inside this
        // super constructor, so field initializers in a subclass have not run yet when they are
        // called.
        contentView = LayoutInflater.from(ApplicationContext.getWrappedContext()).inflate(layoutResId, parentView, false);
        initView(contentView);
        initListener();
    }

    protected abstract void initView(View contentView);

    protected void initListener() {

    }

    public void setVisibility(int visibility) {
        // Changes the visibility of the parent container, not of the content view. The content
        // view must already be attached, because getParent returns null otherwise.
        View parent = (View) getContentView().getParent();
        parent.setVisibility(visibility);
    }

    public void destory() {
        try {
            onDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestory() {

    }

    public void onClick(View v) {

    }

    public View getContentView() {
        return contentView;
    }

    public void setViewData(Object data) {

    }

}
