/*
 * Plain serializable holder pairing an image path with an int flag read from a comment as whether
 * the entry is the add button; a constructor sets both and getters and setters read and replace
 * them.
 */
package com.privelor.go7.entity;

import java.io.Serializable;

public class ImageModel implements Serializable {
    /**
     * 图片路径
     */
    private String imagePath;
    /**
     * 是否为添加按钮
     */
    private int addImage;

    public ImageModel(String imagePath, int addImage) {
        this.imagePath = imagePath;
        this.addImage = addImage;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Kept as an int rather than a boolean, so callers decide which values mean an add button.
     */
    public int getAddImage() {
        return addImage;
    }

    public void setAddImage(int addImage) {
        this.addImage = addImage;
    }
}
