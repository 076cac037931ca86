/*
 * Callbacks through which camera code reports its results: online state, license check, frames,
 * the resolution list, the current resolution, the result of setting one, and photo or video
 * saves. MainActivity implements them and shows each one.
 */
package com.valsadex.bkCamera.logicrelated.camera;

import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;

import java.util.ArrayList;

/**
 * 接收摄像头的所有事件，source为摄像头类型
 */
public interface CameraEventObserver {

    void cameraOnlineOrOffline(int status, int source);

    void sendAllEventResponse2LicenseCheckObserver(boolean isPass, int source);

    void sendAllEventResponse2ShowBitmapObserver(Bitmap bitmap, int source);

    void sendAllEventResponse2ResolutionObserver(ArrayList<AOADeviceCameraResolution> resolutions);

    void sendAllEventResponse2CurrentResolutionObserver(AOADeviceCameraConfig aoaDeviceCameraConfig);

    void sendAllEventResponse2SetResolutionObserver(boolean isSuccess);

    /**
     * In the tests, type is 1 for a photo and 2 for a video. A photo reports an empty path.
     */
    void sendAllTakePhotoRecoder2FWObserver(boolean isSuccess, String path, int type);
}
