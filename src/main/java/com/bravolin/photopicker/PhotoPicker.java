package com.bravolin.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts the picker: photos from the device's gallery (result request code 233, the paths in the
 * ArrayList extra "SELECTED_PHOTOS") or one shot of the camera (request code 101, the path in the
 * String extra "CAMEAR_PATH"); either can be cropped to an aspect ratio first.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    /** The request code of a preview screen; its result carries KEY_SELECTED_PHOTOS too. */
    public static final int PREVIEW_REQUEST_CODE = 666;
    public static final int CAMERA_REQUEST_CODE = 101;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String KEY_CAMERA_PATH = "CAMEAR_PATH";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_OPEN_CAMERA = "OPEN_CAMERA";
    static final String EXTRA_CROP = "CROP";
    static final String EXTRA_CROP_X = "CROP_X";
    static final String EXTRA_CROP_Y = "CROP_Y";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Intent intent = new Intent();
        private ArrayList<String> selected;

        public Builder setPhotoCount(int photoCount) {
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            intent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /** Photos shown as already picked; the result then holds the whole selection. */
        public Builder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        /** Skip the gallery and take one photo with the camera. */
        public Builder setOpenCamera(boolean openCamera) {
            intent.putExtra(EXTRA_OPEN_CAMERA, openCamera);
            return this;
        }

        /** Crop a single picked photo or the shot to the ratio of setCropXY (default 1:1). */
        public Builder setCrop(boolean crop) {
            intent.putExtra(EXTRA_CROP, crop);
            return this;
        }

        public Builder setCropXY(int x, int y) {
            intent.putExtra(EXTRA_CROP_X, x);
            intent.putExtra(EXTRA_CROP_Y, y);
            return this;
        }

        public Intent getIntent(Context context) {
            intent.setClass(context, PhotoPickerActivity.class);
            if (selected != null) {
                intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            }
            return intent;
        }

        public void start(Activity activity) {
            boolean camera = intent.getBooleanExtra(EXTRA_OPEN_CAMERA, false);
            activity.startActivityForResult(getIntent(activity), camera ? CAMERA_REQUEST_CODE : REQUEST_CODE);
        }
    }
}
