/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.privelor.go7.presenter;

public class DialpadPresenter {
}
