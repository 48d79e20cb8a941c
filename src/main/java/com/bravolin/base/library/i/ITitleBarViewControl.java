package com.bravolin.base.library.i;

import com.aries.ui.view.title.TitleBarView;

/**
 * 全局标题栏控制
 */
public interface ITitleBarViewControl {

    /**
     * @param clazz 标题栏所在的Activity/Fragment类
     */
    boolean createTitleBarViewControl(TitleBarView titleBar, Class<?> clazz);
}
