/*
 * Callback contract that receives an image URL with its request index.
 */
package com.privelor.go7.presenter;

public interface IImageView {
    void updataImage(String urlPath, int index);
}
