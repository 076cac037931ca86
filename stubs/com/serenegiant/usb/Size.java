package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera library's preview size (the library can't be had here).
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
