/*
 * Wraps an AIMEvent id and an optional Bundle of parameters. addInteger and addString create the
 * Bundle on first use and return this, so AIMEventHelper can chain them inside EventBus.post.
 */
package com.bravolin.sdk.event;

import android.os.Bundle;

public class AIMEventMessage {
    //请不要随意改动事件默认值,清保持为0
    private int mEventId = AIMEvent.EVENT_NONE;
    /**
     * Event 的额外参数信息
     */
    private Bundle mExtras;

    /**
     * {@link AIMEvent}
     */
    public AIMEventMessage() {

    }

    /**
     * @param id AIMEvent
     */
    public AIMEventMessage(int id) {
        // The no-argument constructor leaves the id at EVENT_NONE (0).
        mEventId = id;
    }

    /**
     * 参考{@link AIMEvent}
     */
    public int getEvent() {
        return mEventId;
    }

    /**
     * {@link AIMEvent}
     */
    public void setEvent(int event) {
        mEventId = event;
    }

    /**
     * 取得事件关联的额外参数，请先检查是否为NULL，NULL表示没有额外参数。
     */
    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * 设置Event携带的额外参数，由@sdk 定义规则。
     */
    public AIMEventMessage setExtras(Bundle extras) {
        // This replaces any Bundle built by earlier add calls, so setExtras has to come before
        // addInteger or addString when both are used.
        mExtras = extras;
        return this;
    }

    public AIMEventMessage addInteger(String key, int value) {
        // Because the Bundle is created lazily, getExtras() stays null until a value is added or
        // setExtras is called.
        if (mExtras == null)
            mExtras = new Bundle();
        mExtras.putInt(key, value);
        return this;
    }

    public AIMEventMessage addString(String key, String value) {
        if (mExtras == null)
            mExtras = new Bundle();
        mExtras.putString(key, value);
        return this;
    }

}
