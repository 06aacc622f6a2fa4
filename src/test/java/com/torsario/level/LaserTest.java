/*
 * Robolectric tests drive LaserActivity on an 800x400 dp landscape screen with native graphics.
 * setUp registers one accelerometer and two cameras, and the PhotoCamera shadow replaces
 * Camera.takePicture. A test reaches the screen from the main screen's camera icon or starts it
 * directly, then calls showSurfaces. That fires the preview surface's callbacks and creates the
 * overlay surface, whose frames are read pixel by pixel. The surfacesShown flag ties showSurfaces
 * to tearDown, which fires surfaceDestroyed on both surfaces before CameraUtils releases the
 * camera; the line geometry is also checked directly through the private getXY method.
 */
package com.torsario.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.torsario.level.utils.CameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land", shadows = LaserTest.PhotoCamera.class)
public class LaserTest {

    /** The device's camera: takePicture hands over the JPEG that the run supplies. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, and set by the test before the click that takes a picture; the shadow hands
         * these bytes to the JPEG callback as they are.
         */
        static byte[] jpeg;
        @RealObject
        private Camera camera;

        /**
         * Calls the JPEG callback at once on the calling thread and never the shutter or raw
         * callbacks; the save test reads the toast straight after performClick without idling the
         * looper, so it depends on this.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    private Sensor accelerometer;
    private LaserActivity laser;
    /**
     * Set by showSurfaces and read by tearDown, so surfaces are destroyed only in tests that
     * created them.
     */
    private boolean surfacesShown;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the sensor and cameras are added, so these are what each test
        // starts from.
        Device.reset();
        accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        // A back camera mounted at 270 degrees, as on some phones, and a front camera.
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 270);
        Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void tearDown() {
        Device.finishAll();
        if (surfacesShown) {
            // The window system destroys the surfaces of a screen that goes.
            for (SurfaceView view : new SurfaceView[] {cameraView(), laser.findViewById(R.id.sv_transparentView)}) {
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(shadowOf(view).getFakeSurfaceHolder());
                }
            }
        }
        CameraUtils.releaseCamera();
    }

    @Test
    public void mainScreenOpensTheCameraWithAnOverlayThatFollowsTheTiltAndTheFinger() throws Exception {
        Activity main = Device.launch();
        // Both permissions are granted before the click, so the camera icon starts LaserActivity
        // straight away rather than requesting them as in MainScreenTest.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_camera).performClick();
        Device.pause(main);
        laser = (LaserActivity) Device.startNext(main);
        Device.Screen overlay = showSurfaces();

        assertEquals(640, CameraUtils.getPreviewSize().width);
        assertEquals(480, CameraUtils.getPreviewSize().height);
        // The preview must run on the holder of the first child of layout_camera_aspect, the
        // surface that showSurfaces created.
        ShadowCamera camera = shadowOf(Device.openCamera());
        assertTrue(camera.isPreviewing());
        assertEquals(shadowOf(cameraView()).getFakeSurfaceHolder(), camera.getPreviewDisplay());
        // The 640x480 preview scaled into the 800x400 view.
        ViewGroup.LayoutParams size = laser.findViewById(R.id.layout_camera_aspect).getLayoutParams();
        // 400 high at the 640:480 ratio gives 400 * 640 / 480 = 533.3, kept as 533.
        assertEquals(533, size.width);
        assertEquals(400, size.height);

        // Tilted -10 degrees: the line through the centre (266, 200) falls 17.5 px in 100 px.
        for (int i = 0; i < 3; i++) {
            Device.send(accelerometer, 0f, 1.7f, 9.65f);
        }
        overlay.nextFrame();
        Bitmap frame = overlay.nextFrame();
        // Column 166 is 100 px left of the centre 266, so the first red pixel from the top is at
        // about row 200 + 17.5 = 217; redRow returns -1 for a column with no red, which fails the
        // check.
        assertEquals(217, redRow(frame, 166), 2);
        // "10.0°" in glyphs from x 346: the "0" glyph at 358.
        assertEquals(0xFFE53935, frame.getPixel(363, 230));

        View surface = laser.findViewById(R.id.sv_transparentView);
        // A drag from row 300 to 350 moves the line down by the 50 px moved: 217 + 50 = 267 in the
        // same column.
        touch(surface, MotionEvent.ACTION_DOWN, 300);
        touch(surface, MotionEvent.ACTION_MOVE, 350);
        touch(surface, MotionEvent.ACTION_UP, 350);
        overlay.nextFrame();
        assertEquals(267, redRow(overlay.nextFrame(), 166), 2);

        // The drag above did not ask for focus; a touch held for one second of main-looper time
        // without moving does.
        assertFalse(camera.hasRequestedAutoFocus());
        touch(surface, MotionEvent.ACTION_DOWN, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(surface, MotionEvent.ACTION_UP, 300);
        assertTrue(camera.hasRequestedAutoFocus());
    }

    @Test
    public void takePictureSavesTheRotatedPhotoWithTheOverlay() throws Exception {
        laser = start();
        showSurfaces();
        // The photo: top half black, bottom half white.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 640, 240);
        canvas.drawColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Must be set before the click, since the shadowed takePicture reads it when called.
        PhotoCamera.jpeg = jpeg.toByteArray();

        laser.findViewById(R.id.iv_camera).performClick();

        String toast = ShadowToast.getTextOfLatestToast().toString();
        // The toast reads the laser_save_to string, a space, then the saved path; the path is cut
        // out before the prefix is checked, but the check fails first, with the toast as message,
        // if the prefix is wrong.
        String prefix = laser.getString(R.string.laser_save_to) + " ";
        File file = new File(toast.substring(prefix.length()));
        assertTrue(toast, toast.startsWith(prefix));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/LevelWithVoice"),
                file.getParentFile());
        // The name is four digits, two, two, an underscore, six digits and .jpg.
        assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d{6}\\.jpg"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A turn of 180 degrees keeps the 640x480 size, unlike one of 90.
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        // Turned by 180 degrees (back camera at 270, screen at 90): white is on top now.
        assertTrue(Color.red(saved.getPixel(50, 50)) > 200);
        assertTrue(Color.red(saved.getPixel(50, 430)) < 50);
        // The overlay at camera scale: the upright line at x 266 * 1.2 and the glyph "0".
        assertTrue(Color.red(saved.getPixel(319, 50)) > 150 && Color.green(saved.getPixel(319, 50)) < 150);
        assertTrue(Color.red(saved.getPixel(436, 275)) > 150 && Color.green(saved.getPixel(436, 275)) < 150);
    }

    @Test
    public void switchCameraOpensTheOtherCameraAndBack() throws Exception {
        laser = start();
        showSurfaces();
        Camera back = Device.openCamera();
        View buttons = laser.findViewById(R.id.camera_btn_layout);
        ((ViewGroup) buttons).getChildAt(1).performClick();
        assertEquals(1, CameraUtils.getCameraID());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        ShadowCamera front = shadowOf(Device.openCamera());
        assertTrue(front.isPreviewing());
        assertEquals(shadowOf(cameraView()).getFakeSurfaceHolder(), front.getPreviewDisplay());

        ((ViewGroup) buttons).getChildAt(1).performClick();
        assertEquals(0, CameraUtils.getCameraID());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void exitFinishes() {
        laser = start();
        ((ViewGroup) laser.findViewById(R.id.camera_btn_layout)).getChildAt(2).performClick();
        assertTrue(laser.isFinishing());
    }

    @Test
    public void linesCrossTheViewThroughItsCentreAtTheTiltAndAtRightAngles() throws Exception {
        laser = start();
        // Private fields and the private getXY(float) are read by reflection, so renaming them
        // breaks this test.
        int width = (int) Device.field(laser, "screenWidth");
        int height = (int) Device.field(laser, "screenHeight");
        Method getXY = LaserActivity.class.getDeclaredMethod("getXY", float.class);
        getXY.setAccessible(true);
        for (float angle : new float[] {10, -10, 45, 80, -80, 90}) {
            Object xy = getXY.invoke(laser, angle);
            int[] p = new int[8];
            for (int i = 0; i < 8; i++) {
                // Index i reads x or y by its parity and point number i / 2 + 1, so p holds x1,
                // y1, x2, y2 of the first line, then x3, y3, x4, y4 of the second.
                p[i] = (int) Device.field(xy, (i % 2 == 0 ? "x" : "y") + (i / 2 + 1));
            }
            for (int line = 0; line < 8; line += 4) {
                String at = angle + "° line " + (line / 4 + 1);
                // The two ends of each line average to the view centre within 1 px.
                assertEquals(at, width / 2, (p[line] + p[line + 2]) / 2, 1);
                assertEquals(at, height / 2, (p[line + 1] + p[line + 3]) / 2, 1);
                // The ends lie half a view beyond its edges.
                assertTrue(at, Math.abs(p[line + 2] - p[line]) == 2 * width
                        || Math.abs(p[line + 3] - p[line + 1]) == 2 * height);
                double drawn = Math.toDegrees(Math.atan2(p[line + 3] - p[line + 1], p[line + 2] - p[line]));
                double expected = angle - line / 4 * 90;
                assertEquals(at, 0, Math.IEEEremainder(drawn - expected, 180), 0.3);
            }
        }
    }

    /**
     * Starts LaserActivity directly, without the main screen or permission grants.
     */
    private static LaserActivity start() {
        return Device.start(LaserActivity.class, new Intent(Device.app(), LaserActivity.class));
    }

    /** The window system creates the camera preview's surface, then the overlay's. */
    private Device.Screen showSurfaces() throws Exception {
        // Set first, so tearDown still destroys the surfaces if a later step throws.
        surfacesShown = true;
        SurfaceView preview = cameraView();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        }
        // Fired after surfaceCreated with format 0 and the preview's laid-out size, as the window
        // system would.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        return Device.createSurface(laser, laser.findViewById(R.id.sv_transparentView));
    }

    private SurfaceView cameraView() {
        // The preview SurfaceView is the first child of layout_camera_aspect; tearDown calls this
        // too, so laser must be set.
        return (SurfaceView) ((ViewGroup) laser.findViewById(R.id.layout_camera_aspect)).getChildAt(0);
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both the current uptime; x stays 300 and meta state 0, so
        // only y varies between calls.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 300, y, 0));
    }

    /** The first row where column x is red. */
    private static int redRow(Bitmap frame, int x) {
        for (int y = 0; y < frame.getHeight(); y++) {
            int pixel = frame.getPixel(x, y);
            // Alpha and red above 200 with green under 80 select opaque red pixels only.
            if (Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.green(pixel) < 80) {
                return y;
            }
        }
        return -1;
    }
}
