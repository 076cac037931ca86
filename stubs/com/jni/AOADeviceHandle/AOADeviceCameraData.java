package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera maker's native SDK type (no members are called).
 */
public class AOADeviceCameraData {
}
