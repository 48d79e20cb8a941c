/*
 * Base activity for paged, pull-to-refresh lists that hands all paging and pull state to a
 * PullableHelper built around this activity. Subclasses bind a PullableLayout and then feed each
 * loaded page through bindList, which replaces the list on the first page and appends to it
 * otherwise. Subclasses that override setList, addList, onPullDown or onPullUp must call super, so
 * that the helper's pre-set, pre-add and pull handling still runs.
 */
package com.bravolin.base.common.activity;

import android.support.annotation.CallSuper;

import com.bravolin.base.common.helper.PullableHelper;
import com.bravolin.base.common.i.IPullableView;
import com.bravolin.base.common.widget.PullableLayout;

import java.util.List;

public abstract class BasePullableActivity<T> extends BaseTitleActivity implements IPullableView<T> {

    /**
     * This is created during field initialisation, so the helper receives this activity before
     * onCreate runs.
     */
    private PullableHelper helper = new PullableHelper(this);

    public void bindPullable(PullableLayout pullableLayout) {
        helper.bindPullable(pullableLayout);
    }

    public void setDownDelayed(long delayedMillis) {
        helper.setDownDelayed(delayedMillis);
    }

    public void setUpDelayed(long delayedMillis) {
        helper.setUpDelayed(delayedMillis);
    }

    @Override
    public void setDownEnabled(boolean downEnabled) {
        helper.setDownEnabled(downEnabled);
    }

    @Override
    public void setPullablePageEmpty(String info) {
        // An empty page ends any running pull after 100 ms and turns off pull-down, so the user
        // cannot refresh again.
        stopPulling(100L);
        setDownEnabled(false);
    }

    @Override
    public void stopPulling(long delayedMillis) {
        helper.stopPulling(delayedMillis);
    }

    @CallSuper
    @Override
    public void onPullDown() {
        helper.onPullDown();
    }

    @CallSuper
    @Override
    public void onPullUp() {
        helper.onPullUp();
    }

    @Override
    public void bindList(List<T> datas) {
        // Whether the list is replaced or appended depends on the helper's page state at the
        // moment of the call.
        if (isFirstPage()) {
            setList(datas);
        } else {
            addList(datas);
        }
    }

    @CallSuper
    @Override
    public void setList(List<T> datas) {
        helper.preSetList();
    }

    @CallSuper
    @Override
    public void addList(List<T> datas) {
        helper.preAddList();
    }

    @Override
    public int getPageSize() {
        return helper.getPageSize();
    }

    @Override
    public void setPageSize(int pageSize) {
        helper.setPageSize(pageSize);
    }

    @Override
    public int getPageNo() {
        return helper.getPageNo();
    }

    @Override
    public void setPageNo(int pageNo) {
        helper.setPageNo(pageNo);
    }

    @Override
    public void resetPage() {
        helper.resetPage();
    }

    @Override
    public boolean isFirstPage() {
        return helper.isFirstPage();
    }
}
