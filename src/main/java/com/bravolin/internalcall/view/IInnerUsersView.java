/*
 * Single callback for updating a view given an account type value.
 */
package com.bravolin.internalcall.view;

public interface IInnerUsersView {
    void onUpdateView(int accType);
}
