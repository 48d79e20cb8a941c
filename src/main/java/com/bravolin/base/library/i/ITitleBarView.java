package com.bravolin.base.library.i;

import com.aries.ui.view.title.TitleBarView;

/**
 * 带标题栏的界面
 */
public interface ITitleBarView {

    /**
     * 全局设置之后, setTitleBar 之前调用
     */
    void beforeSetTitleBar(TitleBarView titleBar);

    /**
     * 设置标题栏
     */
    void setTitleBar(TitleBarView titleBar);
}
