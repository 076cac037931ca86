/*
 * Launches MainActivity once with an attached camera and a registered encoder. It waits a second
 * for background work, runs the queued main-thread tasks, prints the event text and the size of
 * the last shown frame, then tears the activity down. It asserts nothing and only reports what the
 * screen ended with.
 */
package com.valsadex.bkCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.bkCamera.uirelated.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under its host, Robolectric, which attaches one USB camera with permission and
 * adds the phone's H.264 encoder. Run with: mvn -q test -Dtest=RunMainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainActivity {

    @Test
    public void run() throws InterruptedException {
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        // A bare shadow device has no name, so mName is set by reflection to a bus-style path.
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // true grants permission up front.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        // One 640x480 NV12 frame is 460,800 bytes, used for both the input and the output buffer
        // size.
        int frameSize = 640 * 480 * 3 / 2;
        // This encoder copies each input buffer to the output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the background camera work a second to deliver a frame before the posted UI
        // updates run.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // The first child of the content view is the LinearLayout MainActivity built; its children
        // 1 and 2 are the frame image and the event text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        Bitmap frame = ((BitmapDrawable) ((ImageView) screen.getChildAt(1)).getDrawable()).getBitmap();
        System.out.println("event: " + ((TextView) screen.getChildAt(2)).getText());
        System.out.println("frame: " + frame.getWidth() + "x" + frame.getHeight());
        controller.pause().stop().destroy();
    }
}
