package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera library's camera class: only the reset flag its callers set.
 */
public class UVCCamera {
    public static boolean mIsReset = false;
}
