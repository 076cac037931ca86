/*
 * Launcher screen. It builds its layout in code: the UVC preview, an image of the latest delivered
 * frame, and one line of text holding the latest event. It drives a UsbOtgCamera through the
 * activity lifecycle. onCreate stores itself as the shared context, wires the camera to the
 * preview and checks for an attached device. onStart registers the USB receivers, and onDestroy
 * releases the camera. As a CameraEventObserver it turns each callback into a short text, posted
 * to the UI thread. The tests wait for these texts by their prefix, so changing a prefix breaks
 * them.
 */
package com.valsadex.bkCamera.uirelated;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.widget.UVCCameraTextureView;
import com.valsadex.bkCamera.logicrelated.camera.CameraEventObserver;
import com.valsadex.bkCamera.logicrelated.camera.otg.UsbOtgCamera;
import com.valsadex.bkCamera.uirelated.other.MainFrameHandleInstance;

import java.util.ArrayList;

/**
 * 启动页：USB摄像头的预览画面和最近一条事件
 */
public class MainActivity extends Activity implements CameraEventObserver {
    /**
     * These fields are package-private; the tests read the camera and both views directly.
     */
    UsbOtgCamera mUsbOtgCamera;
    ImageView mFrameView;
    TextView mEventView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: AppPathInfo gets the save directory from this context.
        MainFrameHandleInstance.getInstance().setmCurrentContext(this);
        UVCCameraTextureView cameraView = new UVCCameraTextureView(this);
        mFrameView = new ImageView(this);
        mEventView = new TextView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The preview and the last frame split the height equally (height 0, weight 1 each). The
        // event text takes its natural height.
        layout.addView(cameraView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(mFrameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Child order matters: the tests read the frame image at index 1 and the event text at
        // index 2.
        layout.addView(mEventView);
        setContentView(layout);

        // The camera is built, given the context, then given the preview view, and only then asked
        // whether a device is already attached.
        mUsbOtgCamera = new UsbOtgCamera(this);
        mUsbOtgCamera.initProgrammeSdk(this);
        mUsbOtgCamera.setVideoView(this, cameraView);
        mUsbOtgCamera.isHasOtgDevice(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, attach, detach and permission broadcasts reach the camera.
        mUsbOtgCamera.registerUSB();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy. Afterwards an attach broadcast no longer opens the
        // camera, as the destroy test checks.
        mUsbOtgCamera.releaseOTG();
        super.onDestroy();
    }

    /**
     * runOnUiThread lets callbacks arrive on any thread. Each new event replaces the previous
     * text.
     */
    private void showEvent(final String event) {
        runOnUiThread(() -> mEventView.setText(event));
    }

    @Override
    public void cameraOnlineOrOffline(int status, int source) {
        showEvent("online status " + status + ", source " + source);
    }

    @Override
    public void sendAllEventResponse2LicenseCheckObserver(boolean isPass, int source) {
        showEvent("license " + isPass + ", source " + source);
    }

    @Override
    public void sendAllEventResponse2ShowBitmapObserver(final Bitmap bitmap, int source) {
        // Each delivered frame replaces the previous one in the image view.
        runOnUiThread(() -> mFrameView.setImageBitmap(bitmap));
    }

    @Override
    public void sendAllEventResponse2ResolutionObserver(ArrayList<AOADeviceCameraResolution> resolutions) {
        // An empty list leaves only "resolutions:", which the tests expect after a detach.
        StringBuilder event = new StringBuilder("resolutions:");
        for (AOADeviceCameraResolution resolution : resolutions) {
            event.append(' ').append(resolution.wWidth).append('x').append(resolution.wHeight);
        }
        showEvent(event.toString());
    }

    @Override
    public void sendAllEventResponse2CurrentResolutionObserver(AOADeviceCameraConfig aoaDeviceCameraConfig) {
        showEvent("current resolution " + aoaDeviceCameraConfig.wWidth + "x" + aoaDeviceCameraConfig.wHeight);
    }

    @Override
    public void sendAllEventResponse2SetResolutionObserver(boolean isSuccess) {
        showEvent("resolution set " + isSuccess);
    }

    @Override
    public void sendAllTakePhotoRecoder2FWObserver(boolean isSuccess, String path, int type) {
        showEvent("saved " + isSuccess + ", type " + type + ", path " + path);
    }
}
