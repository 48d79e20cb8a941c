/*
 * Contract for requesting an image by a device type and an index.
 */
package com.privelor.go7.presenter;

public interface IImagePresenter {
    void requestImage(int go7, int index);
}
