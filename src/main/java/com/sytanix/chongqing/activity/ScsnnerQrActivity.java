/*
 * Scans a QR code with the device camera and returns its text to the caller. The camera is opened
 * in onResume and released in onPause, while the SurfaceHolder callbacks track whether the preview
 * surface exists. The preview starts from whichever of openCamera or surfaceCreated runs second.
 * Each preview frame goes to onPreviewFrame, which decodes it with zxing; on the first success it
 * closes the camera and finishes with the text.
 */
package com.sytanix.chongqing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jylib.base.BaseActivity;
import com.sytanix.chongqing.R;
import com.sytanix.chongqing.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * QR scanner: shows the camera preview and decodes its frames (zxing). The first QR code read is
 * returned with RESULT_OK and the extra "result" = its text; back returns RESULT_CANCELED.
 */
public class ScsnnerQrActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    SurfaceView scannerSv;
    RelativeLayout backRat;
    Camera camera;
    /**
     * Set by the surface callbacks. It lets openCamera start the preview at once when the surface
     * already exists, e.g. when resuming after a pause.
     */
    private boolean hasSurface;
    /**
     * Size of the preview frames, read after the focus setup; onPreviewFrame uses it to cut out
     * the luminance plane.
     */
    private int frameWidth, frameHeight;
    /**
     * One reader serves every frame; it is reset after each decode attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        scannerSv = (SurfaceView) findViewById(R.id.scannerSv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        scannerSv.getHolder().addCallback(this);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        // Camera.open() throws a RuntimeException when the camera is in use or cannot be reached,
        // and returns null when the device has no back camera; both cases end in the toast and
        // finish below.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            showToast("无法打开相机，请检查相机权限");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the camera lists it, because setParameters rejects an
        // unsupported mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        // Rotates only the on-screen preview to portrait; the frame bytes still arrive in sensor
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(scannerSv.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.e("ScsnnerQrActivity", "preview: " + e);
        }
    }

    private void closeCamera() {
        // The null check and the reset to null make a second call do nothing, e.g. onPause after a
        // successful scan has already closed the camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** A preview frame (NV21: its first width*height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after closeCamera, or be shorter than the width*height luminance
        // plane; such frames are dropped.
        if (camera == null || data == null || data.length < frameWidth * frameHeight) {
            return;
        }
        String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                    0, 0, frameWidth, frameHeight, false);
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs on success and failure alike, so each attempt starts with a fresh reader.
            reader.reset();
        }
        // Closing first removes the preview callback, so no later frame can decode again and set a
        // second result.
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
