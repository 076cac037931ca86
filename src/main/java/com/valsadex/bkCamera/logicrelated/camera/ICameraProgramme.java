/*
 * Common set of operations offered by each kind of camera. It covers setup and teardown (SDK init,
 * disconnect, release, reconnect), status, battery and key input, resolution queries and setting,
 * the gyroscope, frame delivery, and photo and video capture. It declares no order of calls, but
 * MainActivity constructs the USB camera and then calls initProgrammeSdk before giving it a view.
 */
package com.valsadex.bkCamera.logicrelated.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.WifiCameraInfo.WifiCameraPic;
import com.jni.WifiCameraInfo.WifiCameraStatusInfo;

/**
 * 各类摄像头业务实体类的统一接口
 */
public interface ICameraProgramme {

    void initProgrammeSdk(Context context);

    void disconnectDev();

    void releaseCamera();

    void resetConnect2DevChange();

    void cameraOnlineOrOffline(int status);

    void setStatus(int type, int value);

    void licenseCheck();

    void sendBatteryAndChargingStatus(int batteryLevel, float values, int chargingstatus);

    void sendLowerBattery(int status);

    void showBitmap(Bitmap bitmap);

    void sendLongTimePrompt(boolean type);

    void acceptFwInfo();

    void acceptKeyPressStatus(int keys);

    void acceptResolutionList();

    void acceptCurrentResolution();

    void acceptThreshold(int sensorThreshold);

    void resolutionSet(AOADeviceCameraConfig aoaDeviceCameraConfig);

    void gyroscopeChangeAngle(float angle1, float angle2);

    void setGyroscopeSwitch(boolean enable);

    void sendWifiCameraStatusInfo(int status, WifiCameraStatusInfo wifiCameraStatusInfo);

    void setCameraInfo(int aoaDeviceCameraStatus, WifiCameraStatusInfo wifiCameraStatusInfo);

    void setData(int dataTypeByIndex, AOADeviceCameraData aoaDeviceCameraData);

    /**
     * The two setData overloads take a frame either as AOA device data or as a Wi-Fi camera
     * picture, each after an int.
     */
    void setData(int i, WifiCameraPic wifiCameraPic);

    /**
     * In the tests, the USB camera reports a null bitmap as a failed save (saved false, type 1).
     */
    void takePhoto(Bitmap bitmap);

    void startVideoRecoder();

    void stopVideoRecoder();
}
