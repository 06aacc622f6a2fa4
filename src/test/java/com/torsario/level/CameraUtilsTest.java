/*
 * Checks how CameraUtils chooses sizes, frame rates and preview orientations on Robolectric's
 * shadow camera. Preview sizes come from a helper that builds Camera.Size objects from width and
 * height pairs. The fps checks read the parameters' range back after each choice. The orientation
 * checks register cameras, turn the default display and compare the computed preview degrees. Any
 * camera a test leaves open is released in tearDown.
 */
package com.torsario.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Surface;

import com.torsario.level.utils.CameraUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @After
    public void tearDown() {
        Device.finishAll();
        // Releases the camera held in CameraUtils' static field, so the next test opens its own.
        CameraUtils.releaseCamera();
    }

    @Test
    public void sizeIsTheWidestCommonSizeOfTheNearestRatioElseTheNearestPreviewSize() {
        // 1920x1080 is no picture size; 640 is under 40% of 1920.
        assertSize("1280x720", CameraUtils.getPerfectSizeByAlex(sizes(1920, 1080, 1280, 720, 640, 480),
                sizes(1280, 720, 640, 480, 4000, 3000), 1920, 1080));
        // Both round to ratio 1.8: the wider wins.
        assertSize("1920x1080", CameraUtils.getPerfectSizeByAlex(sizes(1280, 720, 1920, 1080, 1440, 1080),
                sizes(1440, 1080, 1920, 1080, 1280, 720), 2000, 1125));
        // No common size large enough: the preview list alone decides.
        assertSize("1920x1080", CameraUtils.getPerfectSizeByAlex(sizes(640, 480, 1920, 1080, 1280, 720),
                sizes(640, 480), 1920, 1080));

        // Ratios here are 1.778 for the 16:9 sizes and 1.333 for the 4:3 ones.
        List<Camera.Size> preview = sizes(1280, 720, 1920, 1080, 1600, 1200, 640, 480);
        // Ratio within 0.11, then 0.15, then 0.2 comes before the nearest height; then height alone.
        assertSize("1920x1080", CameraUtils.getOptimalPreviewSize(preview, 1920, 1080));
        // 1280 / 1000 = 1.28 lies 0.053 from 1.333, so only the 4:3 sizes qualify, and 1200 is the
        // nearer height.
        assertSize("1600x1200", CameraUtils.getOptimalPreviewSize(preview, 1280, 1000));
        // 1.46 lies 0.127 from 1.333, past 0.11 but within 0.15.
        assertSize("1600x1200", CameraUtils.getOptimalPreviewSize(preview, 1460, 1000));
        // 1.52 lies 0.187 from 1.333, so it fits only within 0.2; 1.778 is still 0.258 away.
        assertSize("1600x1200", CameraUtils.getOptimalPreviewSize(preview, 1520, 1000));
        // Ratio 3 is within 0.2 of neither, so height alone picks 1080, which is 80 away against
        // 200 for 1200.
        assertSize("1920x1080", CameraUtils.getOptimalPreviewSize(preview, 3000, 1000));
        // A null list gives null rather than an exception.
        assertNull(CameraUtils.getOptimalPreviewSize(null, 1920, 1080));
    }

    @Test
    public void previewFpsIsTheFixedDesiredRangeElseTheCurrentOne() {
        // The device offers (15000,15000) and (10000,30000).
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // Sets a variable current range first, so the next call shows whether a miss changes it.
        parameters.setPreviewFpsRange(10000, 30000);
        assertEquals(15000, CameraUtils.chooseFixedPreviewFps(parameters, 30000));
        assertRange(parameters, 10000, 30000);
        assertEquals(15000, CameraUtils.chooseFixedPreviewFps(parameters, 15000));
        // A hit writes the fixed range into the parameters.
        assertRange(parameters, 15000, 15000);
        parameters.setPreviewFpsRange(24000, 24000);
        // Here the current range is itself fixed, so the miss returns its 24000 instead of 15000
        // as in the first call.
        assertEquals(24000, CameraUtils.chooseFixedPreviewFps(parameters, 30000));
    }

    @Test
    public void previewOrientationFollowsTheScreenMirroredForTheFrontCamera() throws Exception {
        // The orientation calculation needs an activity, so a plain AboutActivity is started for
        // it.
        Activity activity = Device.start(AboutActivity.class, new Intent(Device.app(), AboutActivity.class));
        // Both cameras mounted at 270 degrees; screen turned by 90, 180, 270, then 0.
        int[] back = {180, 90, 0, 270};
        // Both arrays fit front = (360 − (270 + r) % 360) % 360 and back = (270 − r + 360) % 360;
        // at r = 180 these give 270 and 90.
        int[] front = {0, 270, 180, 90};
        // The camera opened last is the one whose orientation is worked out.
        CameraUtils.openCamera(1, 30, 1920, 1080);
        // Releasing does not change which camera later calculations use, as the front results
        // after it show.
        CameraUtils.releaseCamera();
        assertOrientations(activity, front);
        CameraUtils.openBackCamera(30, 1920, 1080);
        CameraUtils.releaseCamera();
        assertOrientations(activity, back);
        // The next camera opened shows the preview turned by the last result.
        CameraUtils.openBackCamera(30, 1920, 1080);
        // 270 is the last back result, for ROTATION_0, the rotation the display was left in.
        assertEquals(270, shadowOf(Device.openCamera()).getDisplayOrientation());

        // A phone with only a front camera: the back camera's open takes that one.
        CameraUtils.releaseCamera();
        // Clears the cameras so that id 0 is the only one, and it faces front.
        ShadowCamera.clearCameraInfo();
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        CameraUtils.openBackCamera(30, 1920, 1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // At 90 degrees the front formula gives 0, whereas a back camera would give 180, so the
        // front camera's info was used.
        assertEquals(0, CameraUtils.calculateCameraPreviewOrientation(activity));
    }

    /**
     * Adds both cameras again at ids 0 and 1 on each call; the rotations run 90, 180, 270, then 0,
     * in step with the expected array.
     */
    private static void assertOrientations(Activity activity, int[] expected) {
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 270);
        Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        int[] rotations = {Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270, Surface.ROTATION_0};
        for (int i = 0; i < 4; i++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
            assertEquals(expected[i], CameraUtils.calculateCameraPreviewOrientation(activity));
        }
    }

    private static List<Camera.Size> sizes(int... widthHeight) {
        // Camera.Size is an inner class, so a shadow Camera instance is created only to construct
        // the sizes.
        Camera camera = Shadow.newInstanceOf(Camera.class);
        List<Camera.Size> sizes = new ArrayList<>();
        // Reads width and height in pairs, so the argument count must be even.
        for (int i = 0; i < widthHeight.length; i += 2) {
            sizes.add(camera.new Size(widthHeight[i], widthHeight[i + 1]));
        }
        return sizes;
    }

    private static void assertSize(String expected, Camera.Size size) {
        assertEquals(expected, size.width + "x" + size.height);
    }

    private static void assertRange(Camera.Parameters parameters, int min, int max) {
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        assertEquals(min + "," + max, range[0] + "," + range[1]);
    }
}
