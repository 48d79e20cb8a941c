package com.bravolin.businesslib.interfere;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Provider other modules query to learn whether a number is blocked or disturb-listed, and whether
 * that mode is on.
 */
public interface ConversationArouterService extends IProvider {
    /**
     * 对外暴露黑白名单的方式
     *
     * @param context
     * @param number
     * @return 是否是黑名单
     */
    boolean isBlacklist(Context context, String number);

    /**
     * 是否disturb
     */
    boolean isDisturb(Context context, String number);

    /**
     * 勿扰模式是否打开
     *
     * @return
     */
    boolean isOpen(Context context);
}
