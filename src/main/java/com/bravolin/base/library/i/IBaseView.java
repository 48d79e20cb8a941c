package com.bravolin.base.library.i;

import android.os.Bundle;
import android.view.View;

/**
 * Activity/Fragment 视图初始化接口
 */
public interface IBaseView {

    /**
     * 内容布局id
     */
    int getContentLayout();

    /**
     * 初始化视图之前调用
     */
    void beforeInitView();

    /**
     * 初始化视图
     */
    void initView(Bundle savedInstanceState, View contentView);

    /**
     * 是否开启EventBus
     */
    boolean isEventBusEnable();
}
