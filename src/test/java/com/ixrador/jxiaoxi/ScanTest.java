/*
 * Runs the QR scanner end to end. scanCode on JxxScanCodePlugin starts CaptureActivity for result,
 * and the test opens the camera it asks for. It feeds synthetic NV21 frames and hands the
 * scanner's result back to MainActivity to read the reply on the Bridge. When the camera
 * permission is missing, the plugin asks for it. A denial sends the user to the app's settings,
 * and the scan retries after the activity resumes with the permission granted.
 */
package com.ixrador.jxiaoxi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrador.jxiaoxi.activity.MainActivity;
import com.ixrador.jxiaoxi.scan.CaptureActivity;

import org.apache.cordova.Bridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final int W = 640;
    /**
     * Every preview frame is built at 640 by 480.
     */
    private static final int H = 480;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Bridge bridge;
    private Application app;

    @Before
    public void mainPage() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces the front and camera 1 defaults to back-facing, so an opened id of 1
        // shows that the scanner picks the back camera.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        JXXApplication.launcher = true;
        controller = StartTest.launch();
        activity = controller.get();
        bridge = new Bridge(activity);
        app = RuntimeEnvironment.getApplication();
    }

    /** An NV21 preview frame, white, with the QR code of text in it when text is not null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes. For 640 by 480
        // that is 307200 plus 153600, making 460800.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is neutral, so the frame decodes as pure white luma.
        Arrays.fill(frame, W * H, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (qr.get(x, y)) {
                        // Dark modules get luma 0. The offsets 170 = (640-300)/2 and 90 =
                        // (480-300)/2 centre the 300 by 300 code in the frame.
                        frame[(y + 90) * W + x + 170] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** Opens the scanner the plugin started, with its preview running. */
    private ActivityController<CaptureActivity> openScanner(ShadowActivity.IntentForResult started) {
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reply is routed by request code 1234, so the scanner must be started with it.
        assertEquals(1234, started.requestCode);
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        SurfaceView preview = scanner.get().findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder never creates a surface itself. Calling surfaceCreated by hand is what
        // makes the scanner open its camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    private static Camera camera(CaptureActivity scanner) throws Exception {
        // Reads the private camera field by reflection, so renaming it breaks every test here.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    private String returnToPage(ShadowActivity.IntentForResult started, CaptureActivity scanner) {
        assertTrue(scanner.isFinishing());
        // Hands the finished scanner's result to MainActivity as if the system returned it. poll
        // then yields the message the plugin sent to the page.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return bridge.poll();
    }

    private ShadowActivity.IntentForResult scanWithCamera() {
        // With the permission already granted, scanCode starts the scanner straight away without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        bridge.exec("JxxScanCodePlugin", "scanCode", "[]");
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void scanQrCode() throws Exception {
        ShadowActivity.IntentForResult started = scanWithCamera();
        CaptureActivity scanner = openScanner(started).get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Camera camera = camera(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        // A blank frame decodes to nothing, so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(scanner.isFinishing());
        // A frame with a code ends the scan with RESULT_OK, and the decoded text reaches the page
        // as a success.
        shadowOf(camera).invokePreviewCallback(frame("scan-me-42"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(returnToPage(started, scanner).contains("S01 cb sscan-me-42"));
    }

    @Test
    public void backAnswersError() {
        ShadowActivity.IntentForResult started = scanWithCamera();
        CaptureActivity scanner = openScanner(started).get();
        // Leaving with back cancels the result, which the page receives as an error.
        scanner.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(returnToPage(started, scanner).contains("F09 cb serror"));
    }

    @Test
    public void deniedThenGrantedInSettings() {
        // Denying the permission makes scanCode ask for the camera permission instead of starting
        // the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        bridge.exec("JxxScanCodePlugin", "scanCode", "[]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // A denial shows a toast and opens the app's details settings, addressed by a package:
        // URI.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获取到相机权限，请手动在权限中开启", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Resuming after the permission is granted retries the scan. openScanner fails if it did
        // not start.
        controller.pause().resume();
        openScanner(shadowOf(activity).getNextStartedActivityForResult());
    }
}
