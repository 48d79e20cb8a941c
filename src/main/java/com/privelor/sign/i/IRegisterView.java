/*
 * Contract a view implements to supply phone, phone code, password and confirmation text, on top
 * of IRecaptchaView.
 */
package com.privelor.sign.i;

import com.bravolin.base.common.widget.recaptcha.IRecaptchaView;

public interface IRegisterView extends IRecaptchaView {
    String getPhone();

    String getPhoneCode();

    String getPassword();

    String getConfirmPassword();
}
