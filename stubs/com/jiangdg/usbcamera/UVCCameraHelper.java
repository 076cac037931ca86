/*
 * Lists USB devices, asks for permission and follows attach and detach through Android's
 * UsbManager, but unlike the library's helper it opens no camera: an opened device only starts a
 * thread that sends one fixed synthetic frame to the preview listener.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UVC camera library's helper (the library and its native code can't be had
 * here). Devices, permission and attach / detach come from Android's UsbManager; the camera
 * device itself is a plain stand-in whose preview is a pattern made on a background thread.
 */
public class UVCCameraHelper {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION.";
    // 一个典型UVC摄像头支持的分辨率，MJPEG和YUYV各列一次
    private static final int[][] CAMERA_SIZES = {{640, 480}, {320, 240}, {160, 120}, {176, 144},
            {352, 288}, {800, 600}, {1280, 720}};
    private static UVCCameraHelper mCameraHelper;
    private Activity mActivity;
    private UsbManager mUsbManager;
    private OnMyDevConnectListener mOnDevConnectListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener mOnPreviewListener;
    private UsbDevice mCameraDevice;//已打开的摄像头，null为关闭
    private volatile Thread mPreviewThread;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private boolean isRegistered;

    public static UVCCameraHelper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new UVCCameraHelper();
        }
        return mCameraHelper;
    }

    /**
     * The view argument is ignored here, unlike the library, which keeps it for drawing the
     * preview; every call also resets the preview size to 640 by 480.
     */
    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mActivity = activity;
        mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        mOnDevConnectListener = listener;
        mPreviewWidth = 640;
        mPreviewHeight = 480;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mOnPreviewListener = listener;
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = new ArrayList<>(mUsbManager.getDeviceList().values());
        if (index >= devices.size()) {
            return;
        }
        UsbDevice device = devices.get(index);
        if (mUsbManager.hasPermission(device)) {
            openCamera(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION + hashCode()).setPackage(mActivity.getPackageName());
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mOnDevConnectListener.onAttachDev(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (isCameraOpened()) {
                    closeCamera();
                    mOnDevConnectListener.onDisConnectDev(device);
                }
                mOnDevConnectListener.onDettachDev(device);
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                openCamera(device);
            }
        }
    };

    public void registerUSB() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION + hashCode());
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mActivity.registerReceiver(mUsbReceiver, filter);
            isRegistered = true;
        }
    }

    public void unregisterUSB() {
        if (isRegistered) {
            mActivity.unregisterReceiver(mUsbReceiver);
            isRegistered = false;
        }
    }

    public void release() {
        closeCamera();
    }

    public int getUsbDeviceCount() {
        return mUsbManager.getDeviceList().size();
    }

    private void openCamera(UsbDevice device) {
        mCameraDevice = device;
        mOnDevConnectListener.onConnectDev(device, true);
        startPreview(null);
    }

    public boolean isCameraOpened() {
        return mCameraDevice != null;
    }

    public void closeCamera() {
        stopPreview();
        mCameraDevice = null;
    }

    /**
     * 预览时后台线程每秒约15帧送出当前预览尺寸的NV21画面：左暗右亮
     */
    public synchronized void startPreview(CameraViewInterface cameraView) {
        // The view argument is ignored, so nothing is drawn on screen; frames reach only the
        // preview listener, and each is a fresh copy of the same pattern.
        if (mCameraDevice == null || mPreviewThread != null) {
            return;
        }
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mPreviewThread = new Thread() {
            @Override
            public void run() {
                byte[] nv21 = new byte[width * height * 3 / 2];
                for (int i = 0; i < nv21.length; i++) {
                    nv21[i] = (byte) (i < width * height ? 255 * (i % width) / width : 128);
                }
                try {
                    while (mPreviewThread == this) {
                        mOnPreviewListener.onPreviewResult(nv21.clone());
                        Thread.sleep(66);
                    }
                } catch (InterruptedException e) {
                    // 停止预览
                }
            }
        };
        mPreviewThread.start();
    }

    public void stopPreview() {
        Thread previewThread = mPreviewThread;
        mPreviewThread = null;
        if (previewThread != null) {
            previewThread.interrupt();
            try {
                previewThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public List<Size> getSupportedPreviewSizes() {
        if (mCameraDevice == null) {
            return null;
        }
        List<Size> sizes = new ArrayList<>();
        // Returns a fixed list with each size listed twice, rather than the sizes the camera
        // reports as the library does.
        for (int format = 0; format < 2; format++) {
            for (int[] size : CAMERA_SIZES) {
                sizes.add(new Size(size[0], size[1]));
            }
        }
        return sizes;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void updateResolution(int width, int height) {
        boolean isPreviewing = mPreviewThread != null;
        stopPreview();
        mPreviewWidth = width;
        mPreviewHeight = height;
        if (isPreviewing) {
            startPreview(null);
        }
    }

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }
}
