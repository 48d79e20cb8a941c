/*
 * String constants naming an image directory and the image files for the call list, the calling
 * screen and scan results.
 */
package com.bravolin.base.common.constant;

public interface ImageNameConfig {
    String DEVICE_IMAGE_SP_DIR = "famcall_img";

    String INTERCALL_LIST_HAND_ICON = "intercall_list_head_icon.png";
    String INTERCALL_CALLING_AVATER_ICON = "intercall_calling_avater_icon.png";

    String SCAN_SUCCESS_LARGE_ICON = "san_success_large_icon.png";
    String SCAN_SUCCESS_SMALL_ICON = "scan_success_small_icon.png";


}
