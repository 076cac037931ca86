package com.jni.WifiCameraInfo;

/**
 * Stand-in for the camera maker's native SDK type (no members are called).
 */
public class WifiCameraPic {
}
