/*
 * ARouter provider contract for placing an outgoing call to a number on a given subscription id.
 */
package com.bravolin.businesslib.interfere;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CalloutARouterService extends IProvider {
    void callout(Context context, String phone, int subId);
}
