/*
 * Static helpers that own one Android Camera at a time, with its ID, chosen preview frame rate and
 * display orientation kept in static fields. Callers open a camera with openBackCamera or
 * openCamera, attach a surface with startPreviewDisplay, and finish with releaseCamera; opening
 * again before releasing throws. Opening fixes a frame-rate range, then picks preview and picture
 * sizes with getPerfectSizeByAlex, which falls back to getOptimalPreviewSize. The orientation
 * passed to setDisplayOrientation is whatever calculateCameraPreviewOrientation last stored, or 0
 * if it was never called.
 */
package com.torsario.level.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    public static final int DEFAULT_WIDTH = 1920;
    public static final int DEFAULT_HEIGHT = 1080;
    /**
     * Frames per second. Open methods multiply it by 1000 to match the Camera API's fps-range
     * units.
     */
    public static final int DESIRED_PREVIEW_FPS = 30;
    /**
     * Non-null exactly while a camera is open. Both open methods refuse to run while it is set,
     * and releaseCamera clears it.
     */
    private static Camera mCamera = null;
    /**
     * Keeps the last opened index after release, so switchCamera to that index does nothing; it is
     * 0 before any open.
     */
    private static int mCameraID;
    /**
     * Holds the chooseFixedPreviewFps result in ×1000 units, for example 30000 for 30 fps.
     */
    private static int mCameraPreviewFps;
    /**
     * Set only by calculateCameraPreviewOrientation.
     */
    private static int mOrientation;  // 預覽方向

    /**
     * Scans cameras in index order and opens the first back-facing one. If that open throws, the
     * exception is printed and the scan still stops, leaving camera 0 as the fallback.
     */
    public static void openBackCamera(int desiredFps, int expectedCameraWidth, int expectedCameraHeight) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized!");
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        //如果设备有多个摄像头，选择后置摄像头
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set even if the open above failed; the fallback then overwrites it with 0.
                mCameraID = i;
                break;
            }
        }
        //如果没有打开后置摄像头，选择默认摄像头
        if (mCamera == null) {
            // Fallback when no back camera exists or opening it threw: the first camera.
            mCamera = Camera.open(0);
            mCameraID = 0;
        }

        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters parameters = mCamera.getParameters();
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, desiredFps * 1000);
        parameters.setRecordingHint(true);
        // Commits the fps range and recording hint now. The size helpers each fetch fresh
        // parameters from the camera, so values left only in this local object would be lost.
        mCamera.setParameters(parameters);

        Log.e("CameraUtils", "[method]openBackCamera(line: 588888) --- : " + expectedCameraWidth + "x" + expectedCameraHeight);
        // The preview size is chosen before the picture size, and both use getPerfectSizeByAlex
        // with the two size lists swapped.
        setPreviewSize(mCamera,expectedCameraWidth, expectedCameraHeight);
        setPictureSize(mCamera, expectedCameraWidth, expectedCameraHeight);
        mCamera.setDisplayOrientation(mOrientation);
    }

    /**
     * Unlike openBackCamera, this opens the given camera index and enables autofocus. It throws if
     * a camera is already open.
     */
    public static void openCamera(int cameraID, int desiredFps, int expectedCameraWidth, int expectedCameraHeight) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized!");
        }

        // There is no fallback here: an exception from Camera.open reaches the caller with mCamera
        // still null, so a later open can be retried.
        mCamera = Camera.open(cameraID);
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        mCameraID = cameraID;

        // Enable autofocus and etc
        Camera.Parameters parameters = mCamera.getParameters();
        mCameraPreviewFps = chooseFixedPreviewFps(parameters, desiredFps * 1000);
        parameters.setRecordingHint(true);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(parameters);

        setPreviewSize(mCamera,expectedCameraWidth, expectedCameraHeight);
        setPictureSize(mCamera, expectedCameraWidth, expectedCameraHeight);
        mCamera.setDisplayOrientation(mOrientation);
    }

    /**
     * Requires an open camera. If attaching the surface throws IOException, it is printed and
     * startPreview is skipped.
     */
    public static void startPreviewDisplay(SurfaceHolder holder) {
        if (mCamera == null) {
            throw new IllegalStateException("Camera must be set when start preview");
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void switchCamera(int cameraID, SurfaceHolder holder, int expectedCameraWidth, int expectedCameraHeight) {
        // Returns at once when cameraID equals the last opened index, even if that camera has
        // since been released. Otherwise it releases the current camera, reopens with autofocus
        // and the default fps, and starts the preview on holder.
        if(mCameraID == cameraID) {
            return;
        }
        releaseCamera();
        openCamera(cameraID, DESIRED_PREVIEW_FPS, expectedCameraWidth, expectedCameraHeight);
        // Set once the camera is open, so if openCamera throws, a later switch to the same ID
        // tries again.
        mCameraID = cameraID;
        startPreviewDisplay(holder);
    }

    /**
     * Does nothing when no camera is open. The preview is stopped before release, and clearing
     * mCamera allows the next open; mCameraID is left unchanged.
     */
    public static void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public static void startPreview() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Starts one autofocus pass and ignores its result; any exception from the call is printed.
     */
    public static void autofocus() {
        if (mCamera != null) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without an open camera. The three callbacks go straight to Camera.takePicture,
     * and any exception from it is printed rather than thrown.
     */
    public static void takePicture(Camera.ShutterCallback shutterCallback,
                                   Camera.PictureCallback rawPictureCallback,
                                   Camera.PictureCallback jpegPictureCallback) {
        if (mCamera != null) {
            try {
                mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setPreviewSize(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();

        // The first list supplies the candidates and the second acts as a filter, so the fallback
        // searches preview sizes.
        Camera.Size perfectSize = getPerfectSizeByAlex(params.getSupportedPreviewSizes(), params.getSupportedPictureSizes(), width, height);
        Log.e("CameraUtils","[method]setPreviewSize(line: 213) --- final selected size: "+perfectSize.width+" x "+perfectSize.height
                +" =========sssssssssss==");

        width = perfectSize.width;
        height = perfectSize.height;

        params.setPreviewSize(width, height);
        camera.setParameters(params);
    }
    /**
     * Reads the size currently set on the open camera; returns null when no camera is open.
     */
    public static Camera.Size getPreviewSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPreviewSize();
        }
        return null;
    }

    /**
     * Uses the same common-size choice as the preview, so the picture and preview dimensions
     * match; without a common size it takes the nearest picture size. JPEG quality is fixed at 90.
     */
    public static void setPictureSize(Camera camera, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Log.e("CameraUtils","[method]setPictureSize(line: 239) --- : ======================================================== PictureSize");
        Camera.Size closelySize = getPerfectSizeByAlex(params.getSupportedPictureSizes(), params.getSupportedPreviewSizes(), width, height);
        width = closelySize.width;
        height = closelySize.height;

        params.setPictureSize(width, height);
        params.setJpegQuality(90);
        Log.e("CameraUtils","[method]setPictureSize(line: 244) --- PictureSize : "+width+"x"+height+" &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");

        camera.setParameters(params);

    }
    public static Camera.Size getPictureSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPictureSize();
        }
        return null;
    }

    /**
     * 兩個限制：
     * 1. 以Preview Size為主，必須兩方都有的尺寸。
     * 2. 尺寸不能太小（寬度至少預期寬度的40%）
     * 比例最接近者優先，比例差異相同時取寬度較大者；找不到時改用 {@link #getOptimalPreviewSize}。
     */
    public static Camera.Size getPerfectSizeByAlex(List<Camera.Size> previewSizeList, List<Camera.Size> pictureSizeList, int screenWidth, int screenHeight) {
        // Collects the sizes present in both lists, in the first list's order.
        List<Camera.Size> perfectSizeList = new ArrayList<>();
        for (Camera.Size previewSize : previewSizeList) {
            int w = previewSize.width;
            int h = previewSize.height;

            for (Camera.Size pictureSize : pictureSizeList) {
                if (w == pictureSize.width && h == pictureSize.height) {
                    perfectSizeList.add(pictureSize);
                }
            }
        }

        double userOptimalRatio = (double) screenWidth / (double) screenHeight;
        Log.e("CameraUtils", "[method]getPerfectSizeByAlex(line: 280) --- : screen: "+screenWidth+":"+screenHeight+" = "+ userOptimalRatio);

        Camera.Size largestSize = null;
        double minRatioDiff = Double.MAX_VALUE;
        int largestWidth = Integer.MAX_VALUE;
        for (int i = 0; i < perfectSizeList.size(); i++) {
            Camera.Size cameraSize = perfectSizeList.get(i);
            // 比例取到小數點後一位
            double base = (int) Math.pow(10, 1);
            // Rounds the candidate's ratio to one decimal before comparing. For example, 1920×1080
            // gives 1.777… → 17.78 → 18 → 1.8, and 1280×720 also gives 1.8. Against a 1920×1080
            // target (1.7778) both differ by 0.022, so they tie and the wider 1920 is kept.
            double cameraSizeRatio = Math.round((double) cameraSize.width / (double) cameraSize.height * base) / base;
            Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 299) --- : "+cameraSize.width+":"+cameraSize.height+" = "+cameraSizeRatio);
            // Drops candidates narrower than 40% of the target width. With a target width of 1920
            // the limit is 768, so 640×480 (0.33) is skipped and 800×600 (0.42) is kept.
            if ((double) cameraSize.width / (double) screenWidth < 0.40) {
                continue;
            }
            Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 300) --- : 尺寸不太小");

            double userCameraRatioDiff = Math.abs(cameraSizeRatio - userOptimalRatio);
            // Accepts a difference ≤ the best so far. A strictly smaller difference replaces the
            // pick; an equal one keeps the wider size, and an equal-width tie keeps the earlier
            // candidate. The first accepted candidate always replaces the initial values.
            if (!(userCameraRatioDiff > minRatioDiff)) {
                Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 308) --- : <=  <=  <=");
                if (userCameraRatioDiff < minRatioDiff) {
                    // 比例更接近
                    Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 311) --- : 更接近");
                    largestWidth = cameraSize.width;
                    minRatioDiff = userCameraRatioDiff;
                    largestSize = cameraSize;
                } else {
                    Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 315) --- : ==相同的比例差異");
                    if (cameraSize.width > largestWidth) {
                        Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 316) --- : 更大size");
                        largestWidth = cameraSize.width;
                        largestSize = cameraSize;
                    }
                }
            }
        }

        // Reached when no size is common to both lists or every common size is too narrow. The
        // fallback ignores the second list and the width limit.
        if (largestSize == null) {
            // 沒有找到，就再以另一方法再找
            Log.e("CameraUtils","[method]getPerfectSizeByAlex(line: 335) --- :  // 沒有找到，就再以另一方法再找");
            return getOptimalPreviewSize(previewSizeList, screenWidth, screenHeight);
        } else {
            return largestSize;
        }


    }

    private double round_it(double d, int pre)
    {
        double base = (int) Math.pow(10, pre);
        double temp = d * base;
        temp = Math.round(temp);
        return temp/base;
    }

    /**
     * Matches on height, not width. Among sizes within an aspect-ratio tolerance of the target, it
     * picks the height nearest h, widening the tolerance from 0.11 to 0.15 to 0.2 and finally
     * dropping it. Returns null when sizes is null or empty.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            Log.e("CameraUtils","[method]getOptimalPreviewSize(line: 265) --- Camera.Size: "+size.width+" x "+size.height);
            double ratio = (double) size.width / size.height;
            Log.e("CameraUtils","[method]getOptimalPreviewSize(line: 269) --- ratio:targetRatio = "+ratio+"-"+targetRatio+"="+(ratio - targetRatio));
            // Rejects sizes whose ratio is more than 0.11 from the target. For a 1.778 target, 4:3
            // (1.333) is rejected here and in every later ratio pass.
            if (Math.abs(ratio-targetRatio) > 0.11) {
                continue;
            }
            // Strict < means the earliest size in list order wins among equal height distances.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, relax the tolerance
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // For a 1920×1080 target (1.778), 1280×768 (1.667, off by 0.111) fails the first
                // pass's 0.11 bound but passes this 0.15 bound.
                if (Math.abs(size.height - targetHeight) < minDiff &&
                        Math.abs((double) size.width / size.height - targetRatio)<=0.15) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff &&
                        Math.abs((double) size.width / size.height - targetRatio)<=0.2) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // Ignore the aspect ratio, pick the closest height
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }


    /**
     * Sorts the caller's list in place by width, then returns an exact width-and-height match if
     * one exists. Otherwise, a size sharing the target width or height is judged by its difference
     * in the other dimension. Until such a size is seen, a size replaces the best only when it is
     * closer in both width and height.
     */
    public static Camera.Size calculatePerfectSize(List<Camera.Size> sizes, int width, int height) {
        sortList(sizes); // 先对传进来的size列表进行排序
        Camera.Size bestSize = sizes.get(0);
        boolean widthOrHeight = false; // 判断存在宽或高相等的Size
        // 辗转计算宽与高的差值
        for (Camera.Size size : sizes) {
            Log.e("CameraUtils","[method]calculatePerfectSize(line: 269) --- Camera.Size: "+size.width+" x "+size.height);
            if ((size.width == width) && size.height == height) {
                bestSize = size;
                return bestSize;
            }
            // 如果宽相等，则选择高差值小的那个size
            if (size.width == width) {
                widthOrHeight = true;
                bestSize = Math.abs(bestSize.height - height) > Math.abs(size.height - height) ? size : bestSize;
            }
            // 如果高相等，则选择宽差值小的那个size
            else if (size.height == height) {
                widthOrHeight = true;
                bestSize = Math.abs(bestSize.width - width) > Math.abs(size.width - width) ? size : bestSize;
            }
            // 如果之前没有出现宽或高相等的情况，则选择宽和高都更接近的那个size
            else if (!widthOrHeight) {
                // Both differences must strictly shrink; a size closer in width but farther in
                // height leaves bestSize unchanged.
                bestSize = (Math.abs(bestSize.width - width) > Math.abs(size.width - width) && Math
                        .abs(bestSize.height - height) > Math.abs(size.height - height)) ?
                        size : bestSize;
            }
        }
        return bestSize;
    }

    /**
     * 对size列表按宽度进行排序
     */
    private static void sortList(List<Camera.Size> list) {
        // Collections.sort is stable, so sizes with equal widths keep their original order.
        Collections.sort(list, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size pre, Camera.Size after) {
                if (pre.width > after.width) {
                    return 1;
                } else if (pre.width < after.width) {
                    return -1;
                }
                return 0;
            }
        });
    }
    /**
     * Looks for a supported range whose minimum and maximum both equal the desired value (30000
     * for 30 fps) and writes it into parameters, which the caller still has to commit. Otherwise
     * parameters are left as they are and the result comes from the current range: its value if
     * fixed, or else half its maximum, so 15000–30000 returns 15000.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parameters, int desiredThousandFps) {
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] entry : supportedPreviewFpsRanges) {
            int minimumSupportedFps = entry[0];
            int maximumSupportedFps = entry[1];
            if ((minimumSupportedFps == maximumSupportedFps) && (minimumSupportedFps == desiredThousandFps)) {
                parameters.setPreviewFpsRange(minimumSupportedFps,maximumSupportedFps);
                return entry[0];
            }
        }
        int[] entry = new int[2];
        // Fills entry with the currently set minimum and maximum.
        parameters.getPreviewFpsRange(entry);
        int minimumSupportedFps = entry[0];
        int maximumSupportedFps = entry[1];

        if (minimumSupportedFps == maximumSupportedFps) {
            return minimumSupportedFps;
        }
        return maximumSupportedFps/2;
    }

    /**
     * Reads mCameraID, the last opened camera index (0 before any open). It stores the result in
     * mOrientation for the next open but does not call setDisplayOrientation itself.
     */
    public static int calculateCameraPreviewOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        int result = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera with sensor orientation 270: rotation 90 gives (270+90)%360 = 0,
            // then (360−0)%360 = 0; rotation 0 gives 270, then 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // For a back camera with sensor orientation 90: rotation 90 gives (90−90+360)%360 = 0,
            // and rotation 0 gives 90. Adding 360 keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }

        mOrientation = result;
        return result;
    }

    public static int getCameraID() {
        return mCameraID;
    }
    public static int getPreviewOrientation() {
        return mOrientation;
    }
    /**
     * Returns the value in ×1000 units, for example 30000.
     */
    public static int getCameraPreviewThousandFps() {
        return mCameraPreviewFps;
    }
}
