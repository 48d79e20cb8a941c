/*
 * Contract for a view that supplies phone, password and country code strings.
 */
package com.privelor.sign.i;

public interface ISignView {
    String getPhone();

    String getPassword();

    String getCountryCode();
}
