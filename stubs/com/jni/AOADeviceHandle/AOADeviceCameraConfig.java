package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera maker's native SDK type: of a camera's config only its size is used.
 */
public class AOADeviceCameraConfig extends AOADeviceCameraResolution {
}
