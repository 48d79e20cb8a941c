package com.bravolin.base.library.i;

import android.app.Activity;

/**
 * 退出应用控制
 */
public interface IQuitAppControl {

    /**
     * @param isExit true 第一次返回(提示), false 执行退出
     * @return 两次返回之间的间隔(毫秒)
     */
    long quipApp(boolean isExit, Activity activity);
}
