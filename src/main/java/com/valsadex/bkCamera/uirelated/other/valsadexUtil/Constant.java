/*
 * Shared constants: the photo suffix, and the size of the latest frame, which the tests expect to
 * stay 640x480.
 */
package com.valsadex.bkCamera.uirelated.other.valsadexUtil;

/**
 * 常量
 */
public class Constant {
    public static final String SAVE_PHOTO_SUFFIX = ".jpg";
    // 最近一帧画面的尺寸，UVC默认640x480
    public static int BITMAP_WIDTH = 640;
    public static int BITMAP_HEIGHT = 480;
}
