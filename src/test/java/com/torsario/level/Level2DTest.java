/*
 * Robolectric tests run D2Activity on a 400x700 dp portrait screen with native graphics and an
 * accelerometer, plus a magnetic sensor in one test. feed sends five equal readings and waits for
 * the readout update, after which assertReadouts checks the X and Y text. Drawing is checked in
 * two ways: frame pixels from Device.createSurface are compared at positions built from the
 * activity's private fields, and place calls the surface callback's private coordinate methods.
 * Saved records are read from the config SharedPreferences. Lock and save share a 500 ms guard
 * kept in real time, so the tests sleep 520 ms to pass it.
 */
package com.torsario.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsario.level.db.Coordinate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-port")
public class Level2DTest {

    // 10 degrees on both axes: -asin(1.7 / 9.7995) = -10.0.
    private static final float[] TILT = {1.7f, 1.7f, 9.5f};
    /**
     * Flat, with all of gravity on z, reading 0 on both axes.
     */
    private static final float[] FLAT = {0f, 0f, 9.8f};

    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    @Test
    public void mainScreenOpensTheLevelWhichShowsAndDrawsTheTilt() throws Exception {
        Activity main = Device.launch();
        main.findViewById(R.id.iv_2d_level).performClick();
        Device.pause(main);
        D2Activity d2 = (D2Activity) Device.startNext(main);
        feed(accelerometer, TILT);
        assertReadouts(d2, "X: -10.0°", "Y: -10.0°");

        SurfaceView sv = d2.findViewById(R.id.sv_2d);
        Bitmap frame = Device.createSurface(d2, sv).nextFrame();
        float cx = Device.field(d2, "center_x");
        float cy = Device.field(d2, "center_y");
        // For this 10 degree tilt the circle's bubble moves 10 * pxPerDegree and each tube's
        // bubble 10 * pxPerDegree2.
        float go = 10 * Device.field(d2, "pxPerDegree");
        float tubeGo = 10 * Device.field(d2, "pxPerDegree2");
        // Half of level_height serves as the vertical tube's column, and overCircle, that distance
        // above the circle's top bigCircleY1, as the horizontal tube's row.
        float tubeMiddle = Device.field(d2, "level_height") / 2;
        float overCircle = Device.field(d2, "bigCircleY1") - tubeMiddle;
        // Each check allows under 12 per colour channel; (2, 2) is background, and (cx - 15, cy +
        // 15), away from the moved bubble, shows the same colour as the tubes' empty side.
        assertColor(0xFF263238, frame, 2, 2);
        assertColor(0xFFDCEDC8, frame, cx - 15, cy + 15);
        // X is drawn mirrored: the bubbles go right and up.
        assertColor(0xFFAEEA00, frame, cx + go, cy - go);
        // In each tube the bubble's colour lies tubeGo from the middle on the side the bubble
        // moved to, and the empty colour lies on the other side.
        assertColor(0xFFAEEA00, frame, cx + tubeGo, overCircle);
        assertColor(0xFFDCEDC8, frame, cx - tubeGo, overCircle);
        assertColor(0xFFAEEA00, frame, tubeMiddle, cy - tubeGo);
        assertColor(0xFFDCEDC8, frame, tubeMiddle, cy + tubeGo);

        // Back from another screen, one callback draws when the surface comes again.
        Device.returnTo(d2);
        // Exactly one callback: coming back does not add a second drawing callback to the holder.
        assertEquals(1, shadowOf(sv).getFakeSurfaceHolder().getCallbacks().size());
    }

    @Test
    public void withAMagneticSensorTheRotationMatrixGivesTheTiltFoldedIntoNinetyDegrees() throws Exception {
        Sensor magnetic = Device.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        D2Activity d2 = start();
        // One magnetic reading, sent before the accelerometer readings.
        Device.send(magnetic, 0f, 22f, -40f);
        feed(accelerometer, TILT);
        // X is atan(1.7 / 9.5) here, not asin(1.7 / g) as without the magnetic sensor.
        assertReadouts(d2, "X: -10.1°", "Y: -10.0°");
        // Face down: roll -170 reads -10.
        feed(accelerometer, 1.7f, 0f, -9.65f);
        assertReadouts(d2, "X: -10.0°", "Y: 0.0°");
    }

    @Test
    public void lockFreezesTheReadingsAndSharesItsGuardWithSaving() throws Exception {
        D2Activity d2 = start();
        ImageView icon = d2.findViewById(R.id.iv_2d_lock_unlock);
        Bitmap unlocked = bitmap(icon);
        feed(accelerometer, TILT);
        // Locks at the TILT reading; the icon changes and later readings no longer change the
        // text.
        d2.findViewById(R.id.ll_2d_lock_unlock).performClick();
        // Within 500 ms of the lock a save is ignored.
        key(d2, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The volume-down save right after the lock leaves d2_record_count reading 0.
        assertEquals(0, prefs().getInt("d2_record_count", 0));
        assertFalse(bitmap(icon).sameAs(unlocked));
        feed(accelerometer, FLAT);
        assertReadouts(d2, "X: -10.0°", "Y: -10.0°");

        // A real sleep past the 500 ms guard; volume-up then unlocks, and the icon bitmap matches
        // the first one again.
        Thread.sleep(520);
        key(d2, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(bitmap(icon).sameAs(unlocked));
        feed(accelerometer, FLAT);
        assertReadouts(d2, "X: 0.0°", "Y: 0.0°");
    }

    @Test
    public void calibrateMakesTheCurrentPoseReadZeroUntilSwitchedOff() throws Exception {
        D2Activity d2 = start();
        ImageView icon = d2.findViewById(R.id.iv_2d_calibrate);
        Bitmap off = bitmap(icon);
        feed(accelerometer, TILT);
        // Calibrating at TILT stores that pose as zero: TILT then reads 0.0 and FLAT reads the
        // opposite, 10.0.
        d2.findViewById(R.id.ll_2d_calibrate).performClick();
        assertEquals(d2.getString(R.string.str_calibration_on), ShadowToast.getTextOfLatestToast());
        assertFalse(bitmap(icon).sameAs(off));
        feed(accelerometer, TILT);
        assertReadouts(d2, "X: 0.0°", "Y: 0.0°");
        feed(accelerometer, FLAT);
        assertReadouts(d2, "X: 10.0°", "Y: 10.0°");

        // A second press switches calibration off and restores the icon and the raw -10.0
        // readings.
        d2.findViewById(R.id.ll_2d_calibrate).performClick();
        assertEquals(d2.getString(R.string.str_calibration_off), ShadowToast.getTextOfLatestToast());
        assertTrue(bitmap(icon).sameAs(off));
        feed(accelerometer, TILT);
        assertReadouts(d2, "X: -10.0°", "Y: -10.0°");
    }

    @Test
    public void saveKeepsTwentyRecordsNewestFirstViewedUnderDateHeadersAndCleared() throws Exception {
        // Seeds a full list of 20: old1 to old10 under one date, and old11 to old20 under an
        // earlier one.
        SharedPreferences.Editor seed = prefs().edit().putInt("d2_record_count", 20);
        for (int i = 1; i <= 20; i++) {
            seed.putString("d2_record" + i, (i <= 10 ? "2024-05-02" : "2024-05-01") + "  10:00:00　old" + i);
        }
        seed.commit();
        D2Activity d2 = start();
        feed(accelerometer, TILT);
        // Saves the TILT reading; the 520 ms sleep passes the guard before volume-down saves the
        // FLAT reading.
        d2.findViewById(R.id.layout_record).performClick();
        Thread.sleep(520);
        feed(accelerometer, FLAT);
        key(d2, KeyEvent.KEYCODE_VOLUME_DOWN);

        // The header the dialog puts over records saved today, in the same yyyy-MM-dd form the
        // seeds use.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(20, prefs().getInt("d2_record_count", 0));
        // Two saves on a full list push two records in front: old19 and old20 drop off, old1 moves
        // to d2_record3 and old18 to d2_record20, and the count stays 20.
        assertTrue(prefs().getString("d2_record20", "").endsWith("old18"));
        assertFalse(prefs().contains("d2_record21"));

        d2.findViewById(R.id.iv_notes_record).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        // (?s) lets .* cross lines, skipping old2 to old9 and old12 to old17; the message groups
        // records under one header line per date, newest first, and drops the date from each
        // record line.
        assertTrue(shown, shown.matches("(?s)" + today + "\n[^\n]*X: 0.0°[^\n]*\n[^\n]*X: -10.0°[^\n]*\n"
                + "2024-05-02\n10:00:00　old1\n.*old10\n2024-05-01\n10:00:00　old11\n.*old18\n"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the work posted by the clear button runs before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default is -1, so only a stored 0 passes.
        assertEquals(0, prefs().getInt("d2_record_count", -1));
        d2.findViewById(R.id.iv_notes_record).performClick();
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-port")
    public void buttonRowFitsANarrowPhoneAndExitFinishes() {
        D2Activity d2 = start();
        ViewGroup row = d2.findViewById(R.id.ll_d2_buttons);
        int window = d2.getWindow().getDecorView().getWidth();
        // Every child must lie inside the window's width, and text children must fit on one line.
        for (int i = 0; i < row.getChildCount(); i++) {
            View control = row.getChildAt(i);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + control.getWidth() <= window);
            if (control instanceof TextView) {
                assertEquals(1, ((TextView) control).getLineCount());
            }
        }
        d2.findViewById(R.id.ll_2d_exit).performClick();
        assertTrue(d2.isFinishing());
    }

    @Test
    public void bubblesStopAtTheCircleAndTubeEnds() throws Exception {
        D2Activity d2 = start();
        SurfaceView sv = d2.findViewById(R.id.sv_2d);
        Device.createSurface(d2, sv);
        // The first callback on the surface holder; the coordinate methods are declared on its
        // class.
        Object drawing = shadowOf(sv).getFakeSurfaceHolder().getCallbacks().iterator().next();
        float cx = Device.field(d2, "center_x");
        float cy = Device.field(d2, "center_y");
        float left = Device.field(d2, "bigCircleX1");
        float right = Device.field(d2, "bigCircleX2");
        float size = Device.field(d2, "bubble_scale");

        // The circle's bubble: beyond 15 degrees it touches the rim, in the direction of the tilt.
        Coordinate far = place(drawing, "getCoordinate", 40, 0);
        // Coordinates are the bubble's top-left corner, so x + size is its right edge: at 40
        // degrees it touches the rim bigCircleX2 and stays centred vertically.
        assertEquals(right, far.x + size, 1.5);
        assertEquals(cy, far.y + size / 2, 1);
        Coordinate diagonal = place(drawing, "getCoordinate", -30, 30);
        float dx = diagonal.x + size / 2 - cx;
        float dy = diagonal.y + size / 2 - cy;
        // (-30, 30) puts the bubble on the rim along a diagonal: its centre lies (right - left -
        // size) / 2 from the circle centre, the rim radius less the bubble's, with dy = -dx.
        assertEquals((right - left - size) / 2, Math.hypot(dx, dy), 1.5);
        assertEquals(-dx, dy, 1.5);
        float fiveDegrees = 5 * Device.field(d2, "pxPerDegree");
        // Inside the limit the offset is linear: 5 degrees moves the centre 5 * pxPerDegree to the
        // right.
        assertEquals(cx + fiveDegrees, place(drawing, "getCoordinate", 5, 0).x + size / 2, 1);

        // The tube bubbles reach the tube ends at 15 degrees and stay there.
        float tubeBubble = Device.field(d2, "bubble2_scale");
        // x + bubble2_scale is the tube bubble's right end, which sits on the circle's right edge
        // at both 15 and 40 degrees; -40 puts its left end on bigCircleX1.
        assertEquals(right, place(drawing, "getHorizontalCoordinate", 15, 0).x + tubeBubble, 1.5);
        assertEquals(right, place(drawing, "getHorizontalCoordinate", 40, 0).x + tubeBubble, 1.5);
        assertEquals(left, place(drawing, "getHorizontalCoordinate", -40, 0).x, 1.5);
        float bottom = Device.field(d2, "bigCircleY2");
        // The vertical tube spans the circle's height: 40 puts the bubble's bottom on bigCircleY2,
        // and -40 its top on bigCircleY1.
        assertEquals(bottom, place(drawing, "getVerticalCoordinate", 0, 40).y + tubeBubble, 1.5);
        assertEquals(Device.field(d2, "bigCircleY1"), place(drawing, "getVerticalCoordinate", 0, -40).y, 1.5);
    }

    private static D2Activity start() {
        return Device.start(D2Activity.class, new Intent(Device.app(), D2Activity.class));
    }

    /** Five readings fill the smoothing window; then the readout loop shows them. */
    private static void feed(Sensor sensor, float... values) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Device.send(sensor, values);
        }
        Device.waitForUpdate();
    }

    private static void assertReadouts(Activity d2, String x, String y) {
        assertEquals(x, ((TextView) d2.findViewById(R.id.tv_2d_degree_x)).getText().toString());
        assertEquals(y, ((TextView) d2.findViewById(R.id.tv_2d_degree_y)).getText().toString());
    }

    private static void key(Activity activity, int code) {
        // Sends down then up, so handlers on either edge see the key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static SharedPreferences prefs() {
        // The config preferences, where d2_record_count and d2_record1 onward are kept.
        return Device.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws ClassCastException unless the drawable is a BitmapDrawable; sameAs then compares
        // pixels.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, Bitmap frame, float x, float y) {
        int actual = frame.getPixel((int) x, (int) y);
        // Compares blue, green and red, the low three bytes, each within 11, and ignores alpha;
        // for 0xFFAEEA00 against 0xFFB0E805 the differences 5, 2 and 2 pass. Coordinates are
        // truncated to whole pixels.
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(Integer.toHexString(actual) + " at " + x + "," + y, Math.abs(difference) < 12);
        }
    }

    private static Coordinate place(Object drawing, String name, float x, float y) throws Exception {
        // getDeclaredMethod finds only methods declared on the callback's own class with two float
        // parameters; setAccessible opens private ones.
        Method method = drawing.getClass().getDeclaredMethod(name, float.class, float.class);
        method.setAccessible(true);
        return (Coordinate) method.invoke(drawing, x, y);
    }
}
