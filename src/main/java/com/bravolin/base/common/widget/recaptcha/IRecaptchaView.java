/*
 * State codes and the single entry point for a countdown send button.
 */
package com.bravolin.base.common.widget.recaptcha;

public interface IRecaptchaView {
    int STATE_NORMAL = 1001;
    int STATE_COUNT_DOWN = 1002;
    int STATE_IDLE = 1003;

    void startCountDownTime();

}
