/*
 * Tracks the page number for a paged list and controls the refresh animations of a bound
 * PullableLayout. On a pull down the caller calls onPullDown to go back to page 1; on a pull up it
 * calls onPullUp to move to the next page. Before handling the loaded data, it calls preSetList or
 * preAddList to stop the matching animation after its own delay. Every method that touches the
 * layout does nothing until bindPullable has been called.
 */
package com.bravolin.base.common.helper;

import com.bravolin.base.common.widget.PullableLayout;

/**
 * 上下拉刷新以及分页辅助
 */
public class PullableHelper {

    private PullableLayout pl;
    /**
     * Stored by the constructor and attached to the layout only when bindPullable runs.
     */
    private PullableLayout.OnPullListener listener;

    /**
     * Page numbers start at 1. Both pageSize and pageNo are read by callers when they build
     * requests.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private long downDelayed = 0;
    private long upDelayed = 0;

    public PullableHelper(PullableLayout.OnPullListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定上下拉刷新控件
     */
    public void bindPullable(PullableLayout pl) {
        this.pl = pl;
        this.pl.setOnPullListener(listener);
    }

    /**
     * 设置下拉刷新自动停止的延迟时间
     */
    public void setDownDelayed(long downDelayed) {
        this.downDelayed = downDelayed;
    }

    /**
     * 设置上拉加载自动停止的延迟时间
     */
    public void setUpDelayed(long upDelayed) {
        this.upDelayed = upDelayed;
    }

    /**
     * 设置能否下拉刷新
     */
    public void setDownEnabled(boolean isDownEnabled) {
        // Any running pull is stopped before the down-pull setting changes.
        if (pl != null) {
            pl.stopPullBehavior();
            pl.setDownEnabled(isDownEnabled);
        }
    }

    /**
     * 在延迟的时间后结束加载动画
     */
    public void stopPulling(long delayed) {
        if (pl != null) {
            pl.stopPullBehavior(delayed);
        }
    }

    /**
     * 当用户下拉刷新
     */
    public void onPullDown() {
        // Going back to page 1 means the next result replaces the list instead of adding to it.
        pageNo = 1;
    }

    /**
     * 当用户上拉加载
     */
    public void onPullUp() {
        // Example: after a refresh, two pull ups take pageNo from 1 to 3.
        pageNo++;
    }

    /**
     * 在显示列表之前结束列表下拉刷新，建议在处理列表数据之前调用
     */
    public void preSetList() {
        // Uses the refresh delay; preAddList below uses the load-more delay instead.
        stopPulling(downDelayed);
    }

    /**
     * 在添加列表之前结束列表上拉加载，建议在处理列表数据之前调用
     */
    public void preAddList() {
        stopPulling(upDelayed);
    }


    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void resetPage() {
        setPageNo(1);
    }

    public boolean isFirstPage() {
        return 1 == getPageNo();
    }

}
