/*
 * ARouter provider contract that returns the RingModel for a ringtone mode and the dial-pad
 * key-sound type used while muted.
 */
package com.bravolin.businesslib.interfere;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.RingModel;

public interface RingArouterService extends IProvider {
    /**
     * 获取铃声的URI，公共的铃声和自定义的铃声
     * @param mode 铃声的类型
     * @return
     */
    RingModel getRingUri(int mode);

    /**
     *获取静音时候数字盘的按键声类型
     */
    int getMuteDialPadSoundType();
}
