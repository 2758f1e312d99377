/*
 * Opens a camera once the preview surface exists and feeds every preview frame to the ZXing QR
 * reader. The camera is released when the surface goes away or a code is found. The first frame
 * that decodes sets RESULT_OK with the text and finishes. If the preview cannot be attached, the
 * activity finishes without setting a result. closeCamera is the only place the camera is
 * released, and it tolerates repeat calls.
 */
package com.ixrador.jxiaoxi.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixrador.jxiaoxi.R;
import com.ixrador.jxiaoxi.scan.camera.open.CameraFacing;

import java.io.IOException;

/**
 * Scans a QR code from the back camera's preview and returns its text under KEY_DATA; back
 * returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    public static final String KEY_DATA = "key_data";

    /**
     * Null whenever no camera is held; closeCamera relies on this.
     */
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView previewView = findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
    }

    private void openCamera(SurfaceHolder holder) {
        // Stays 0 if no camera reports back-facing.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Maps the facing constant to CameraFacing by index, so that enum's order must match
            // Camera.CameraInfo's facing values.
            if (CameraFacing.values()[info.facing] == CameraFacing.BACK) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            closeCamera();
            finish();
            return;
        }
        // Rotates only what is shown; frames handed to the callback keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        // Read once, so every frame is decoded with the size in effect when the preview started.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Frames arrive on the looper of the thread that opened the camera, which here is
                // the UI thread from surfaceCreated.
                decode(data, size);
            }
        });
        camera.startPreview();
    }

    private void decode(byte[] data, Camera.Size size) {
        // Reads the leading width*height luminance bytes of the default NV21 frame over the full
        // frame, without mirroring. For example, a 1280x720 preview uses the first 921,600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Released before finishing so no further frame reaches decode.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra(KEY_DATA, text));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，继续扫描
        } finally {
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
