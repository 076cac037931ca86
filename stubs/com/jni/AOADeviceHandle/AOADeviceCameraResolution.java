package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera maker's native SDK type: a width and height.
 */
public class AOADeviceCameraResolution {
    public int wWidth;
    public int wHeight;

    public void SetWidth(int width) {
        wWidth = width;
    }

    public void SetHeight(int height) {
        wHeight = height;
    }
}
