/*
 * A SurfaceView that drives the shared static camera in CameraUtils through its own surface
 * lifecycle. Each constructor registers the view as its holder's callback. surfaceCreated opens
 * the back camera at the expected size (0×0 unless the four-argument constructor set one) and
 * records the chosen preview size. surfaceChanged attaches the surface and starts the preview, and
 * surfaceDestroyed releases the camera. CameraUtils holds one camera at a time, so a second view
 * opening while the first holds it only prints the exception.
 */
package com.torsario.level.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";
    private SurfaceHolder mSurfaceHolder;
    private int expectedCameraWidth = 0;
    private int expectedCameraHeight = 0;
    private Camera.Size cameraSize;

    public CameraSurfaceView(Context context) {
        super(context);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraSurfaceView(Context context, int expectedCameraWidth, int expectedCameraHeight) {
        super(context);
        this.expectedCameraWidth = expectedCameraWidth;
        this.expectedCameraHeight = expectedCameraHeight;
        init();
    }

    private void init() {
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            CameraUtils.openBackCamera(CameraUtils.DESIRED_PREVIEW_FPS,expectedCameraWidth, expectedCameraHeight);
            cameraSize = CameraUtils.getPreviewSize();
            Log.e("LaserActivity", "[method]surfaceCreated(line: 182) ---********************** Get selected size: "+cameraSize.width+" x "+cameraSize.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Runs on every surface change, setting the display and restarting the preview each
            // time. Without an open camera, startPreviewDisplay throws IllegalStateException,
            // which is caught and printed here.
            CameraUtils.startPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraUtils.releaseCamera();
    }

    /**
     * Null until surfaceCreated has opened a camera successfully.
     */
    public Camera.Size getCameraSize() {
        return this.cameraSize;
    }

}
