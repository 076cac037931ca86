/*
 * Robolectric tests that drive MainActivity and its UsbOtgCamera through the host's USB manager, a
 * registered H.264 encoder and the test's own media provider. Results are read back from the event
 * text, the frame image, the saved files and that provider. Camera work runs off the main thread,
 * so the helpers poll: they idle the main looper and sleep in short steps until the expected
 * event, frame or scan appears. setUp prepares the device, the encoder and the provider. Each test
 * calls start with or without the camera attached, and tearDown destroys the activity unless the
 * test already did.
 */
package com.valsadex.bkCamera.uirelated;

import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.serenegiant.usb.UVCCamera;
import com.valsadex.bkCamera.logicrelated.camera.otg.UsbOtgCamera;
import com.valsadex.bkCamera.uirelated.other.AppPathInfo;
import com.valsadex.bkCamera.uirelated.other.valsadexUtil.Constant;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What UsbOtgCamera does as MainActivity joins it, on the host's USB, encoder and media store. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
    /**
     * One helper instance is shared by every test; the tests read its open state directly.
     */
    private final UVCCameraHelper helper = UVCCameraHelper.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private UsbOtgCamera camera;
    private HostMediaStore mediaStore;

    /** The phone's media provider: what it was asked to scan; files written into it go to "media". */
    public static class HostMediaStore extends ContentProvider {
        /**
         * Every argument passed to call is recorded. firstScan treats the first one as the path of
         * the first scan request.
         */
        final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every uri opens the same cache file, "media", so the tests read whatever was written
            // last. If "media" is a directory, opening it fails.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media"), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * insert returns the collection uri, so openOutputStream gets a uri that openFile serves.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return u; }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // The device object is new for each test instance, so its name is set each time.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        int frameSize = 640 * 480 * 3 / 2;
        // Output equals input, so every encoded sample is exactly one 460,800-byte frame; the
        // video test relies on this.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        // "media" is the MediaStore authority, so the app's inserts land in this provider.
        mediaStore = Robolectric.setupContentProvider(HostMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // A test that already destroyed the activity is not destroyed again.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Attaching first means onCreate's device check already sees the camera. Without it, the
     * screen starts with no device.
     */
    private void start(boolean withCamera) {
        if (withCamera) {
            attach();
        }
        // onCreate runs, then onStart registers for USB broadcasts.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        camera = activity.mUsbOtgCamera;
    }

    private void attach() {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    private void broadcast(String action) {
        // Every broadcast carries the device and a granted permission.
        context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls up to 100 times every 50 ms, about 5 s, for an event starting with prefix. On a match
     * it clears the text, so the next wait sees only new events. On timeout it returns the current
     * text, so the failed assertion shows it.
     */
    private String awaitEvent(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String event = activity.mEventView.getText().toString();
            if (event.startsWith(prefix)) {
                activity.mEventView.setText("");
                return event;
            }
            Thread.sleep(50);
        }
        return activity.mEventView.getText().toString();
    }

    private Bitmap awaitFrame() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // Clears the image first, so only a frame delivered after this call counts. Waits up to 20
        // × 50 ms and returns null if none came.
        activity.mFrameView.setImageDrawable(null);
        for (int i = 0; i < 20 && activity.mFrameView.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity.mFrameView.getDrawable() == null ? null : ((BitmapDrawable) activity.mFrameView.getDrawable()).getBitmap();
    }

    private String firstScan() throws InterruptedException {
        // Waits about 5 s at most. If nothing was scanned, get(0) throws.
        for (int i = 0; i < 100 && mediaStore.scanned.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return mediaStore.scanned.get(0);
    }

    private String recordWithoutFrames() throws InterruptedException {
        // Stopping the preview first means no frame can reach the recorder between start and stop.
        camera.onSurfaceDestroy(null, null);
        camera.startVideoRecoder();
        camera.stopVideoRecoder();
        return awaitEvent("saved");
    }

    private File[] saved(String prefix) {
        // Lists the save directory's files whose names start with prefix, such as "Photo_" or
        // "Video_".
        return new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).listFiles((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void startWithCameraPreviewsAndReportsOnline() throws InterruptedException {
        start(true);
        assertTrue(helper.isCameraOpened());
        // In these tests, status is 33 after connecting and 31 after a disconnect or detach, with
        // source 6 each time.
        assertEquals("online status 33, source 6", awaitEvent("online"));
    }

    @Test
    public void previewFramesAreShownAndMirrored() throws InterruptedException {
        start(true);
        Bitmap frame = awaitFrame();
        assertEquals(640, Constant.BITMAP_WIDTH);
        assertEquals(480, Constant.BITMAP_HEIGHT);
        // Blue rises from the left edge to the right edge, giving the direction the mirror check
        // needs.
        assertTrue((frame.getPixel(0, 0) & 0xff) < (frame.getPixel(639, 0) & 0xff));
        camera.mirrorSwitch(true);
        awaitFrame();
        // After mirroring, the earlier frame's pixel at column 0 appears at column 639.
        assertEquals(frame.getPixel(0, 240), awaitFrame().getPixel(639, 240));
    }

    @Test
    public void surfaceDestroyStopsAndSurfaceCreatedStartsPreview() throws InterruptedException {
        start(true);
        camera.onSurfaceDestroy(null, null);
        // With the preview stopped, no frame arrives within the wait.
        assertNull(awaitFrame());
        camera.onSurfaceCreated(null, null);
        assertNotNull(awaitFrame());
    }

    @Test
    public void startWithoutDeviceThenUsbEvents() throws InterruptedException {
        start(false);
        // With no device, nothing is reported at start.
        assertEquals("", activity.mEventView.getText().toString());
        assertFalse(camera.isHasOtgDevice(activity));
        attach();
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        assertTrue(helper.isCameraOpened());
        helper.closeCamera();
        // After closing, a second attach does not reopen the camera: permission is requested only
        // once.
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        assertFalse("permission is asked once", helper.isCameraOpened());

        // The static flag is cleared so the disconnect can be seen to set it.
        UVCCamera.mIsReset = false;
        camera.onDisConnectDev(device);
        assertEquals("online status 31, source 6", awaitEvent("online"));
        assertTrue(UVCCamera.mIsReset);

        // The permission action ends with the camera's hashCode. Receiving it reconnects the
        // camera, which then reports online.
        broadcast("com.serenegiant.USB_PERMISSION." + camera.hashCode());
        assertEquals("online status 33, source 6", awaitEvent("online"));

        helper.requestPermission(0);
        UVCCamera.mIsReset = false;
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
        assertEquals("online status 31, source 6", awaitEvent("online"));
        assertTrue(UVCCamera.mIsReset);
        assertFalse(helper.isCameraOpened());
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
        assertEquals("the helper is released; UsbOtgCamera's own receiver", "online status 31, source 6", awaitEvent("online"));
    }

    @Test
    public void takePhotoSavesJpegAndScansIt() throws InterruptedException {
        start(true);
        camera.takePhoto(awaitFrame());
        // type 1 marks a photo, and the path in the event stays empty.
        assertEquals("saved true, type 1, path ", awaitEvent("saved"));
        File[] photos = saved("Photo_");
        // The name is Photo_, eight digits, three two-digit parts and three millisecond digits,
        // joined by underscores, then ".jpg".
        assertTrue(photos[0].getName().matches("Photo_\\d{8}(_\\d\\d){3}_\\d{3}\\.jpg"));
        assertEquals(640, BitmapFactory.decodeFile(photos[0].getPath()).getWidth());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertEquals(photos[0].getPath(), firstScan());

        // A null bitmap is reported as a failed photo.
        camera.takePhoto(null);
        assertEquals("saved false, type 1, path ", awaitEvent("saved"));
    }

    @Test
    public void recordVideoWritesMp4() throws InterruptedException {
        start(true);
        // With no frames, the file is empty, so failure is reported with type 2.
        assertEquals("saved false, type 2, path ", recordWithoutFrames());
        assertEquals("the empty file is deleted", 0, saved("Video_").length);

        // The preview is restarted so frames flow while recording.
        camera.onSurfaceCreated(null, null);
        camera.startVideoRecoder();
        // Waiting for two frames lets frames reach the recorder before the stop.
        awaitFrame();
        awaitFrame();
        camera.stopVideoRecoder();
        File video = saved("Video_")[0];
        assertEquals("saved true, type 2, path " + video.getPath(), awaitEvent("saved"));
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
        // Since each encoder output is one input frame, the length is a whole number of
        // 460,800-byte frames.
        assertEquals(0, video.length() % (640 * 480 * 3 / 2));
        assertEquals(video.getPath(), firstScan());

        // A stop without a recording running reports nothing.
        camera.stopVideoRecoder();
        assertEquals("", activity.mEventView.getText().toString());
    }

    @Test
    public void recoderAddFrameFinishCopiesIntoPictures() throws Exception {
        start(true);
        recordWithoutFrames();
        // mVideoSavePath still holds the last recording's path after the failed recording. The
        // test writes three bytes there.
        File video = new File((String) ReflectionHelpers.getField(camera, "mVideoSavePath"));
        byte[] content = {1, 2, 3};
        Files.write(video.toPath(), content);
        // On success the file is copied into Pictures under its own name, the private file is
        // deleted, and its path is scanned.
        camera.onRecoderAddFrameFinish(true);
        assertEquals("saved true, type 2, path ", awaitEvent("saved"));
        assertFalse(video.exists());
        assertEquals(video.getName(), shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
        assertArrayEquals(content, Files.readAllBytes(new File(context.getCacheDir(), "media").toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));

        ShadowMediaScannerConnection.reset();
        Files.write(video.toPath(), content);
        File media = new File(context.getCacheDir(), "media");
        // Turning "media" into a directory makes openFile fail, so the copy fails.
        assertTrue("the copy into Pictures fails", media.delete() && media.mkdir());
        // On failure the private file stays and nothing is scanned.
        camera.onRecoderAddFrameFinish(false);
        assertEquals("saved false, type 2, path ", awaitEvent("saved"));
        assertTrue(video.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void resolutionListCurrentAndSet() throws InterruptedException {
        start(true);
        camera.acceptResolutionList();
        assertEquals("resolutions: 640x480 320x240 352x288 800x600 1280x720", awaitEvent("resolutions"));
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        config.SetWidth(320);
        config.SetHeight(240);
        // After setting 320x240, both the reported current resolution and the next frame follow
        // it.
        camera.resolutionSet(config);
        assertEquals("resolution set true", awaitEvent("resolution set"));
        camera.acceptCurrentResolution();
        assertEquals("current resolution 320x240", awaitEvent("current"));
        assertEquals(320, awaitFrame().getWidth());

        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
        camera.acceptResolutionList();
        // After a detach the list is empty, leaving only the prefix.
        assertEquals("resolutions:", awaitEvent("resolutions"));
    }

    @Test
    public void licenseCheckAndOnlineStatus() throws InterruptedException {
        start(true);
        camera.licenseCheck();
        assertEquals("license true, source 6", awaitEvent("license"));
        assertEquals(33, camera.ismOnlineStatus());
        // 2 is stored without any event. The later 31 is reported as offline, yet the stored value
        // stays 2.
        camera.cameraOnlineOrOffline(2);
        camera.cameraOnlineOrOffline(31);
        assertEquals("online status 31, source 6", awaitEvent("online"));
        assertEquals("2 stays", 2, camera.ismOnlineStatus());
    }

    @Test
    public void destroyReleasesTheCamera() throws InterruptedException {
        start(true);
        controller.pause().stop().destroy();
        // After destroy no frame arrives, and a later attach does not open the camera.
        assertNull(awaitFrame());
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        assertFalse(helper.isCameraOpened());
    }
}
