/*
 * ARouter provider contract that returns the dialing mode, with the caller supplying the fallback
 * value.
 */
package com.bravolin.businesslib.interfere;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface DialingModeARouterService extends IProvider {
    /**
     * 获取拨号类型
     * @param type 默认值
     */
    int getDialingMode(int type);
}
