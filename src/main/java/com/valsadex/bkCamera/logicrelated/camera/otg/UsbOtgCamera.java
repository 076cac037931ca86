/*
 * Connects a USB video camera attached over OTG to the app's camera programme interface and passes
 * its frames, status and capture results to a CameraEventObserver. setVideoView binds a preview
 * view and starts the UVCCameraHelper, which asks for permission for the first device, and
 * initProgrammeSdk registers a receiver for permission results and device detaches. Each preview
 * frame arrives in onPreviewResult as NV21 bytes and becomes a Bitmap, which may be mirrored. It
 * goes to the recorder while recording is on, then to the observer. Photos are saved on a
 * background thread and videos are built by RecodeInstans from the same frames. Both write
 * FILE_SAVE_PATH, which the media scanner client reads when it connects.
 */
package com.valsadex.bkCamera.logicrelated.camera.otg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.valsadex.bkCamera.logicrelated.camera.CameraEventObserver;
import com.valsadex.bkCamera.logicrelated.camera.ICameraProgramme;
import com.valsadex.bkCamera.logicrelated.encoder.RecodeInstans;
import com.valsadex.bkCamera.logicrelated.encoder.RecordParams;
import com.valsadex.bkCamera.logicrelated.recoder.RecoderVideoRunable;
import com.valsadex.bkCamera.uirelated.other.AppPathInfo;
import com.valsadex.bkCamera.uirelated.other.MainFrameHandleInstance;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.Constant;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.FileUtil;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.ImgUtil;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.UtilTools;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.media.OperateLocalMedia;
import com.valsadex.bkCamera.uirelated.other.logmanage.LogWD;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.WifiCameraInfo.WifiCameraPic;
import com.jni.WifiCameraInfo.WifiCameraStatusInfo;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Title: usb摄像头相关业务实体类
 * </p>
 */
public class UsbOtgCamera implements ICameraProgramme, CameraViewInterface.Callback,
        UVCCameraHelper.OnMyDevConnectListener, AbstractUVCCameraHandler.OnPreViewResultListener,
        RecoderVideoRunable.RecoderDelegate {
    public final static String ACTION_OTG_PERMISSION = "com.application.action.USB_PERMISSION";
    /**
     * Prefix that ACTION_USB_PERMISSION extends with this instance's hashCode, so each instance's
     * receiver matches only its own permission action string.
     */
    private static final String ACTION_USB_PERMISSION_BASE = "com.serenegiant.USB_PERMISSION.";
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private MediaScannerConnection mMs;
    /**
     * Set when onAttachDev requests permission and cleared in onDettachDev, so repeated attach
     * callbacks request only once and detach closes the camera only after a request.
     */
    private boolean isRequest;
    /**
     * Tracks whether preview is running; the surface callbacks use it so start and stop are not
     * repeated, and onConnectDev overwrites it with the connection state.
     */
    private boolean isPreview;
    private Activity activity;
    private CameraEventObserver mCameraEventObserver;
    private Context context;
    /**
     * Path of the current recording, kept so onRecoderAddFrameFinish can copy it and update the
     * media database after RecodeInstans finishes.
     */
    private String mVideoSavePath = "";

    /**
     * Only stores the observer; context and helper stay unset until initProgrammeSdk and
     * setVideoView run.
     */
    public UsbOtgCamera(CameraEventObserver cameraEventObserver) {
        mCameraEventObserver = cameraEventObserver;
    }

    public void setLand(boolean land) {
        isLand = land;
    }

    /**
     * 设置预览控件
     *
     * @param usbCameraView 预览控件
     */
    public void setVideoView(Activity activity, CameraViewInterface usbCameraView) {
        // With a null view the helper is not initialised here, so registerUSB and releaseOTG do
        // nothing until a later call passes a real view.
        this.mUVCCameraView = usbCameraView;
        this.activity = activity;
        if (usbCameraView != null) {
            initVideoView();
        }
    }

    /**
     * Order matters: the view callback is set before the USB monitor starts, so surface events
     * reach onSurfaceCreated, and both listeners are in place before the permission request can
     * open the camera.
     */
    private void initVideoView() {
        /**
         * 初始化操作类
         */
        mCameraHelper = UVCCameraHelper.getInstance();

        /**
         * 关联控件
         */
        mUVCCameraView.setCallback(this);

        /**
         * 初始化cameraHelper
         */
        mCameraHelper.initUSBMonitor(activity, mUVCCameraView, this);

        /**
         * 设置图片帧数监听者
         */
        mCameraHelper.setOnPreviewFrameListener(this);
        LogWD.writeMsg(this, 4, "OTG设备初始化");

        //请求权限
        if (mCameraHelper != null) {
            // Asks for permission for device index 0 straight away, without waiting for an attach
            // callback; onAttachDev may ask again once per attach and detach cycle.
            mCameraHelper.requestPermission(0);
        }
    }

    @Override
    public void initProgrammeSdk(Context context) {
        // The stored context is later used by the media scanner, the file copy and media updates,
        // so this must run before any photo or video is saved.
        this.context = context;
        registerOTGReceiver(context);
    }

    public void registerUSB() {
        if (mCameraHelper != null) {
            LogWD.writeMsg(this, 2, "registerUSB：");
            // Delegates to the helper; releaseOTG undoes this with unregisterUSB.
            mCameraHelper.registerUSB();
        }
    }


    @Override
    public void disconnectDev() {

    }

    /**
     * 停止预览，断开USB连接，释放资源
     */
    public void releaseOTG() {
        // Unregisters and then releases the helper. onDettachDev also calls this, so after a
        // detach the helper has to be registered again before the next device works.
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
    }

    @Override
    public void releaseCamera() {

    }

    private boolean isPullOutLine = false;//标记设备是否被拔出过

    public boolean isPullOutLine() {
        return isPullOutLine;
    }

    public void setPullOutLine(boolean pullOutLine) {
        isPullOutLine = pullOutLine;
    }

    @Override
    public void resetConnect2DevChange() {

    }

    /**
     * After mOnlineStatus holds 2 it is no longer changed here, but every status is still
     * forwarded to the observer with the fixed second argument 6.
     */
    @Override
    public void cameraOnlineOrOffline(int status) {
        if (mOnlineStatus != 2) {
            mOnlineStatus = status;//手机端OTG摄像机在线状态
        }
        mCameraEventObserver.cameraOnlineOrOffline(status, 6);
    }

    @Override
    public void setStatus(int type, int value) {

    }

    /**
     * Performs no check and always reports success to the license observer.
     */
    @Override
    public void licenseCheck() {
        LogWD.writeMsg(this, 2, "licenseCheckCommand： = true");
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(true, 6);
    }

    @Override
    public void sendBatteryAndChargingStatus(int batteryLevel, float values, int chargingstatus) {

    }

    @Override
    public void sendLowerBattery(int status) {

    }

    private boolean isLand = false;//标记是否是横屏页面展示参数信息

    /**
     * The same bitmap goes first to the recorder, which takes it only while recording, and then to
     * the observer for display.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        //录制画面
        videoRecorder(bitmap);
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap, 6);
    }

    @Override
    public void sendLongTimePrompt(boolean type) {

    }

    @Override
    public void acceptFwInfo() {

    }

    @Override
    public void acceptKeyPressStatus(int keys) {

    }

    @Override
    public void acceptResolutionList() {//获取摄像机支持的所有分辨率

        // Precondition: mCameraHelper must already be set by setVideoView. For sizes 640x480,
        // 640x480, 176x144 and 1280x720, handleSize ends with three keys and the list sent holds
        // 640x480 and 1280x720. A null or empty size list sends an empty list.
        ArrayList<AOADeviceCameraResolution> resolutions = new ArrayList<>();
        //获取摄像机支持的所有分辨率
        List<Size> sizes = mCameraHelper.getSupportedPreviewSizes();
        List<String> handleSize = new ArrayList<>();//去除宽高重复的对象
        if (sizes != null && sizes.size() > 0) {
            for (Size size : sizes) {
                // The duplicate key is the size as "WxH" text; only the first of each is kept.
                if (size != null && !handleSize.contains(size.width + "x" + size.height)) {
                    handleSize.add(size.width + "x" + size.height);
                    //过滤宽度为160和176的分辨率
                    if (size.width != 160 && size.width != 176) {
                        AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
                        resolution.SetWidth(size.width);
                        resolution.SetHeight(size.height);
                        resolutions.add(resolution);
                    }
                }
            }
        }
        mCameraEventObserver.sendAllEventResponse2ResolutionObserver(resolutions);

    }

    @Override
    public void acceptCurrentResolution() {
        // Reports the helper's current preview size and not the last value passed to
        // resolutionSet.
        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        aoaDeviceCameraConfig.SetWidth(mCameraHelper.getPreviewWidth());
        aoaDeviceCameraConfig.SetHeight(mCameraHelper.getPreviewHeight());
        mCameraEventObserver.sendAllEventResponse2CurrentResolutionObserver(aoaDeviceCameraConfig);
    }

    @Override
    public void acceptThreshold(int sensorThreshold) {

    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig aoaDeviceCameraConfig) {
        // Success is always reported once updateResolution returns; no check of the new size is
        // made here.
        mCameraHelper.updateResolution(aoaDeviceCameraConfig.wWidth, aoaDeviceCameraConfig.wHeight);//更换分辨率
        mCameraEventObserver.sendAllEventResponse2SetResolutionObserver(true);
    }

    /**
     * Scans whatever FILE_SAVE_PATH holds when the connection comes up. It disconnects after the
     * scan, so the same connection object can connect again for the next save.
     */
    private MediaScannerConnection.MediaScannerConnectionClient connectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(FILE_SAVE_PATH, "");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    };

    @Override
    public void gyroscopeChangeAngle(float angle1, float angle2) {

    }

    @Override
    public void setGyroscopeSwitch(boolean enable) {
        isShowCircle = enable;
    }

    private boolean isShowCircle = false;

    @Override
    public void sendWifiCameraStatusInfo(int status, WifiCameraStatusInfo wifiCameraStatusInfo) {

    }

    @Override
    public void setCameraInfo(int aoaDeviceCameraStatus, WifiCameraStatusInfo wifiCameraStatusInfo) {

    }

    @Override
    public void setData(int dataTypeByIndex, AOADeviceCameraData aoaDeviceCameraData) {

    }

    @Override
    public void setData(int i, WifiCameraPic wifiCameraPic) {

    }

    public boolean isHasg() {
        return false;
    }

    /**
     * Read by onPreviewResult; when true each frame is passed through ImgUtil.flipBitmap before it
     * is displayed or recorded.
     */
    private boolean mirrorSwitch = false;

    public void mirrorSwitch(boolean mirror) {
        mirrorSwitch = mirror;
    }

    public boolean isMirrorSwitch() {
        return mirrorSwitch;
    }

    /**
     * Starts at 31, the same value the detach paths report, until a status arrives through
     * cameraOnlineOrOffline.
     */
    private int mOnlineStatus = 31;

    public int ismOnlineStatus() {
        return mOnlineStatus;
    }

    @Override
    public void takePhoto(final Bitmap bitmap) {
        // The shutter sound plays on the calling thread and the file is written on a new thread.
        // The observer gets false when the bitmap is null or saving fails, with an empty path and
        // 1 as the last argument, while video results use 2.
        LogWD.writeMsg(this, 16, "take photo");
        UtilTools.playTakePhotoAudio(MainFrameHandleInstance.getInstance().getmCurrentContext());//播放拍照声音
        //拍照保存图片
        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = false;
                if (bitmap != null) {
                    isSuccess = isSavePhotoSuccful(bitmap);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSuccess, "", 1);
            }
        }.start();
    }

    private boolean isSavePhotoSuccful(Bitmap bitmap) {

        try {
            // Any colon in the time text becomes an underscore so the stamp can appear in a file
            // name.
            String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            String saveCameraDataPathAndroidO = AppPathInfo.getSaveCameraDataPath2AndroidO();
            String saveFileNamePhotoAndroidO = "Photo_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
            File imgFile = new File(saveCameraDataPathAndroidO);
            // The folder is created only when missing, so saving into an existing folder skips the
            // create call.
            if (!imgFile.exists()) {
                UtilTools.createFolderInSdcard(saveCameraDataPathAndroidO);
            }
            // Assigned before writing because the scanner client reads this field when it
            // connects.
            FILE_SAVE_PATH = saveCameraDataPathAndroidO + File.separator + saveFileNamePhotoAndroidO;
            boolean isSuccess = FileUtil.bytesToImageBitmap(bitmap, FILE_SAVE_PATH);
            //手机相册跟新图片
            if (isSuccess) {
                // One scanner connection is created lazily and reused; each successful save calls
                // connect again.
                if (mMs == null) {
                    mMs = new MediaScannerConnection(context, connectionClient);
                }
                mMs.connect();
            }
            LogWD.writeMsg(this, 16, "take photo save: " + isSuccess);
            return isSuccess;
        } catch (Exception e) {
            // Any exception during path building or writing makes the method return false.
            e.printStackTrace();
        }
        return false;
    }

    private String FILE_SAVE_PATH = "";

    /**
     * Chooses the save route by API level: Q and later go through FileUtil.saveBitmap with the
     * context, and older levels write directly to the app's photo path.
     */
    private boolean save2Photo(String timeStamp, Bitmap bitmap) {

        boolean isSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isSuccess = takePhoto2HightVersion(timeStamp, bitmap);
        } else {
            isSuccess = takePhoto2LowerVersion(timeStamp, bitmap);
        }

        return isSuccess;
    }

    private boolean takePhoto2LowerVersion(String timeStamp, Bitmap bitmap) {
        String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator
                + "Photo_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // The file is created before the bitmap is written, and the media database is updated only
        // if the write succeeds.
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + UtilTools.createFileInfSdcard(savePath));
        boolean isSuccess = FileUtil.bytesToImageBitmap(bitmap, savePath);
        if (isSuccess) {
            OperateLocalMedia.getInstance().updateMediaSqlite(context, savePath);
        }
        return isSuccess;
    }

    private boolean takePhoto2HightVersion(String timeStamp, Bitmap bitmap) {

        // saveBitmap gets the name without a suffix, while the media update uses a path rebuilt
        // from the app folder with Constant.SAVE_PHOTO_SUFFIX.
        boolean isSuccess = FileUtil.saveBitmap(context, bitmap, "Photo_" + timeStamp);
        if (isSuccess) {
            String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator
                    + "Photo_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
            OperateLocalMedia.getInstance().updateMediaSqlite(context, savePath);
        }
        return isSuccess;
    }

    /**
     * 开始录像
     */
    @Override
    public void startVideoRecoder() {
        // The video name has no suffix here; recoderEnd gets the final path from RecodeInstans and
        // stores it in FILE_SAVE_PATH.
        String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        String saveCameraDataPathAndroidO = AppPathInfo.getSaveCameraDataPath2AndroidO();
        String saveFileNameAndroidO = "Video_" + timeStamp;
        File imgFile = new File(saveCameraDataPathAndroidO);
        if (!imgFile.exists()) {
            UtilTools.createFolderInSdcard(saveCameraDataPathAndroidO);
        }
        FILE_SAVE_PATH = saveCameraDataPathAndroidO + File.separator + saveFileNameAndroidO;
        mVideoSavePath = FILE_SAVE_PATH;
        RecordParams params = new RecordParams();
        params.setRecordPath(mVideoSavePath);
        params.setRecordDuration(0);
        params.setVoiceClose(true);
        // The frame size comes from Constant.BITMAP_WIDTH and BITMAP_HEIGHT, which onPreviewResult
        // sets from each frame, so a recording started before any frame uses whatever those held.
        // The frame rate is fixed at 15. Duration 0 and voice closed are passed in params.
        RecodeInstans.getInstance().startRecording(params, Constant.BITMAP_WIDTH, Constant.BITMAP_HEIGHT, 15, new RecodeInstans.RecodeEndInterface() {
            @Override
            public void recoderEnd(String videoPath) {
                // A file that fails checkVideoFile is deleted and reported as a failure with an
                // empty path; a valid file is scanned and reported with its path, both with 2 as
                // the last argument.
                FILE_SAVE_PATH = videoPath;
                boolean isSuccess = FileUtil.checkVideoFile(videoPath);
                if (!isSuccess) {
                    File file = new File(videoPath);
                    file.delete();
                    mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(false, "", 2);
                } else {
                    //手机相册跟新图片
                    if (mMs == null) {
                        mMs = new MediaScannerConnection(context, connectionClient);
                    }
                    mMs.connect();
                    mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(true, FILE_SAVE_PATH, 2);
                }
            }

            @Override
            public void initMediaCodecFaild(int width, int height, int frameRate, int bitRate) {

            }
        });
        // Set only after startRecording returns, so showBitmap forwards frames only from this
        // point on.
        isRecording = true;
    }

    @Override
    public void onRecoderAddFrameFinish(boolean errCode) {
        // Cleared first so showBitmap stops feeding frames. errCode is passed on as the success
        // flag, and the media database is updated only when it is true.
        isRecording = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + errCode);
        // On Android Q and later the recording is copied into Pictures, whatever errCode is, and
        // the file at mVideoSavePath is deleted once the copy succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//区分版本拷贝文件
            File file = new File(mVideoSavePath);
            boolean copied = FileUtil.copyPrivateToPictures(context, file.getAbsolutePath(), file.getName());
            boolean flag = copied && file.delete();
        }
        //刷新媒体库
        if (errCode) {
            OperateLocalMedia.getInstance().updateMediaSqlite(context, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(errCode, "", 2);
    }

    private boolean isRecording = false;

    /**
     * Frames that arrive while not recording are logged and dropped.
     */
    private void videoRecorder(Bitmap bit) {
        LogWD.writeMsg(this, 16, "videoRecorder: " + isRecording);
        if (isRecording) {
            RecodeInstans.getInstance().setFram(bit);
        }
    }

    /**
     * 停止录像
     */
    @Override
    public void stopVideoRecoder() {
        // The guard makes a second stop call do nothing; the result comes back later through
        // recoderEnd.
        if (isRecording) {
            isRecording = false;
            RecodeInstans.getInstance().stopRecording();
        }
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface cameraViewInterface, Surface surface) {
        LogWD.writeMsg(this, 2, "onSurfaceCreated：");
        // Preview starts only when the camera is already open and not yet previewing. If the
        // camera opens later, onConnectDev sets isPreview instead.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface cameraViewInterface, Surface surface, int width, int height) {
        LogWD.writeMsg(this, 2, "onSurfaceChanged：");
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface cameraViewInterface, Surface surface) {
        LogWD.writeMsg(this, 2, "onSurfaceDestroy：");
        // Mirrors onSurfaceCreated: preview stops only if it was marked running and the camera is
        // still open.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }


    @Override
    public void onAttachDev(UsbDevice usbDevice) {
        LogWD.writeMsg(this, 2, "onAttachDev：");
        // Ignored until setVideoView has created the helper and it sees at least one USB device.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            return;
        }
        // request open permission(请求打开摄像头权限)
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
                LogWD.writeMsg(this, 2, "mCameraHelper.requestPermission(0)：");
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice usbDevice) {
        LogWD.writeMsg(this, 2, "onDettachDev：");
        // close camera(关闭摄像头)
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, 4, "usb onDettachDev 掉线");
        cameraOnlineOrOffline(31);
        UVCCamera.mIsReset = true;
        releaseOTG();
    }

    @Override
    public void onConnectDev(UsbDevice usbDevice, boolean isConnected) {
        LogWD.writeMsg(this, 2, "onConnectDev：");
        // isPreview simply follows the connection flag, true on connect and false otherwise.
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice usbDevice) {
        // Reports 31 and sets the reset flag like onDettachDev, but leaves the helper registered
        // and the camera untouched.
        LogWD.writeMsg(this, 4, "usb onDisConnectDev 掉线");
        cameraOnlineOrOffline(31);
        UVCCamera.mIsReset = true;

    }

    @Override
    public void onPreviewResult(byte[] nv21Yuv) {
        // The size constants are updated from every frame before mirroring, so a later
        // startVideoRecoder uses the latest frame size.
        Bitmap bitmap = ImgUtil.byteToBitmap(nv21Yuv);
        LogWD.writeMsg(this, 4, "onPreviewResult");
        Constant.BITMAP_WIDTH = bitmap.getWidth();
        Constant.BITMAP_HEIGHT = bitmap.getHeight();
        if (mirrorSwitch) {
            bitmap = ImgUtil.flipBitmap(bitmap, true, false);
        }
        showBitmap(bitmap);
    }

    /**
     * Built at construction time from the base prefix and this object's hashCode.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
    /**
     * 监听设备授权及拔出状态广播
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogWD.writeMsg(this, 4, "BroadcastReceiver：监听到的广播action： " + action);
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {//ACTION_USB_DEVICE_DETACHED usb设备拔出
                cameraOnlineOrOffline(31);
            } else if (ACTION_USB_PERMISSION.equals(action)) {//ACTION_USB_PERMISSION usb授权结果
                // Locks the receiver object. Status 33 is reported only when the grant extra is
                // true and UsbManager also confirms permission; a denial is only logged.
                // mUsbManager is assigned in isHasOtgDevice, so that must run before a granted
                // broadcast arrives.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (mUsbManager.hasPermission(device)) {
                            LogWD.writeMsg(this, 4, "授权成功，检测是否有权限");
                            cameraOnlineOrOffline(33);
                        } else {
                            LogWD.writeMsg(this, 4, "授权成功，检测无权限");
                        }
                    } else {
                        LogWD.writeMsg(this, 4, "用户拒绝授权");
                    }
                }
            }
        }
    };

    private void registerOTGReceiver(Context context) {
        // The receiver listens for this instance's ACTION_USB_PERMISSION and device detach; a
        // detach always reports the offline status 31.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//ACTION_USB_DEVICE_DETACHED usb设备拔出
        context.registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Any USB device counts, not only cameras. On Q and later, 33 is reported only if permission
     * is already held; below Q it is reported whenever a device is present. The return value only
     * says whether a device was found.
     */
    public boolean isHasOtgDevice(Context context) {
        /**
         *判断otg是否插入
         */
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            return false;
        }
        UsbDevice usbDevice = acceptOTGDeviceInfo(mUsbManager);
        /**
         * 检查权限
         */
        if (usbDevice != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                boolean canUsb = mUsbManager.hasPermission(usbDevice);
                if (canUsb) {
                    //有权限立刻通知在线
                    cameraOnlineOrOffline(33);
                }
            } else {
                cameraOnlineOrOffline(33);
            }
        }
        return usbDevice != null;
    }

    UsbManager mUsbManager;

    /**
     * 获取设备列表中的第一个otg设备
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager mUsbManager) {

        // Returns the first value in the HashMap's iteration order, which is not defined, or null
        // when no devices are listed.
        HashMap<String, UsbDevice> stringUsbDeviceHashMap = mUsbManager.getDeviceList();
        LogWD.writeMsg(this, 4, "otg设备列表： " + stringUsbDeviceHashMap.size());
        Iterator<UsbDevice> deviceIterator = stringUsbDeviceHashMap.values().iterator();
        UsbDevice usbDevice = null;
        if (deviceIterator.hasNext()) {
            usbDevice = deviceIterator.next();
            LogWD.writeMsg(this, 2, "符合厂商型号: " + usbDevice.getProductId() + " " + usbDevice.getVendorId());
        }
        return usbDevice;
    }


}
