/*
 * Merges PullableLayout pull callbacks with the set-list and add-list contracts into one contract
 * for a paged list view. Implementers keep a page number and a page size, so callers can reset to
 * the first page, check whether they are on it, bind fetched items, or show an empty layout.
 */
package com.bravolin.base.common.i;

import com.bravolin.base.common.widget.PullableLayout;

import java.util.List;

public interface IPullableView<T> extends PullableLayout.OnPullListener, ISetListView<T>, IAddListView<T> {

    /**
     * 延迟停止刷新/加载
     */
    void stopPulling(long delayed);

    /**
     * 开启下拉刷新功能
     */
    void setDownEnabled(boolean enabled);

    /**
     * 设置分页大小
     */
    void setPageSize(int pageSize);

    /**
     * 获取当前页码
     */
    int getPageNo();

    /**
     * 设置当前页
     */
    void setPageNo(int pageNo);

    /**
     * 是否首页
     */
    boolean isFirstPage();

    /**
     * 重置分页（回到首页）
     */
    void resetPage();

    /**
     * 获取分页大小
     */
    int getPageSize();

    /**
     * 绑定列表数据
     */
    void bindList(List<T> newList);

    /**
     * 显示空布局
     */
    void setPullablePageEmpty(String emptyType);

}
