/*
 * Robolectric tests run the main screen as a user would, on an 800x400 dp landscape screen with
 * native graphics, and hold the static helpers that MainScreenRulesTest imports. A test seeds
 * settings through SharedPreferenceUtil, launches the screen and sends accelerometer readings with
 * tilt. It waits with Device.waitForUpdate before reading texts, the band highlight, icons, toasts
 * and tones. The bubble's position is read from frames of the surface Device.createSurface gives.
 * Repeat guards on the volume keys are passed with real sleeps, while held dialog buttons and
 * posted dialog work are driven by idling the main looper.
 */
package com.torsario.level;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsario.level.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.List;

import hk.torsario.level.R;

/** The main screen as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    static SharedPreferenceUtil prefs() {
        // The app's SharedPreferenceUtil instance; settings written here before Device.launch are
        // what the screen starts with.
        return SharedPreferenceUtil.getInstance(Device.app());
    }

    /** A view of the screen or of a dialog. */
    static View view(Object on, int id) {
        // Anything that is not an Activity is cast to Dialog, so other types throw.
        return on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id);
    }

    static String text(Object on, int id) {
        return ((TextView) view(on, id)).getText().toString();
    }

    static void click(Object on, int id) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // with no listener.
        assertTrue(view(on, id).performClick());
    }

    static int icon(Activity a, int id) {
        // The resource id Robolectric records for the drawable the ImageView shows, compared
        // against R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void answer(AlertDialog dialog, int button) {
        assertTrue(dialog.getButton(button).performClick());
        // Idles the main looper so the work the button posted has run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the device at this pitch for five readings, the span of the average. */
    static void tilt(Sensor accelerometer, double degrees) {
        // Pitch is sent as y = -9.8 sin and z = 9.8 cos: 10 degrees sends (0, -1.70, 9.65), and
        // -10 the (0, 1.7, 9.65) of MainScreenRulesTest. Both read 10.0 on tv_current_value, and
        // only the bubble shows the side.
        double r = Math.toRadians(degrees);
        for (int i = 0; i < 5; i++) {
            Device.send(accelerometer, 0f, (float) (-9.8 * Math.sin(r)), (float) (9.8 * Math.cos(r)));
        }
    }

    static void press(Activity a, int keyCode) {
        // Down then up, as a full key press arrives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The highlighted band (1 to 3), 0 when none is. */
    static int band(Activity a) {
        int[] titles = {R.id.tv_compare1_title, R.id.tv_compare2_title, R.id.tv_compare3_title};
        int found = 0;
        for (int i = 0; i < 3; i++) {
            // A title whose text colour is anything but 0x40000000 counts as highlighted; a second
            // one fails the test, so at most one band shows.
            if (((TextView) a.findViewById(titles[i])).getCurrentTextColor() != 0x40000000) {
                assertEquals(0, found);
                found = i + 1;
            }
        }
        return found;
    }

    static void untilMuted(Activity a) throws InterruptedException {
        // Waits up to eight updates for the mute icon, then fails unless it is shown and the
        // perfect counter is hidden.
        for (int i = 0; i < 8 && a.findViewById(R.id.iv_sound_mute).getVisibility() != View.VISIBLE; i++) {
            Device.waitForUpdate();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_sound_mute).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_perfect_count).getVisibility());
    }

    /** Centre x of the bubble's colour (#C6FF00) on the middle row of the second next frame. */
    static int bubbleCentre(Device.Screen frames) throws InterruptedException {
        frames.nextFrame();
        Bitmap frame = frames.nextFrame();
        int first = -1, last = -1;
        for (int x = 0; x < frame.getWidth(); x++) {
            // Exact colour match on the middle row; the midpoint of the first and last matching
            // columns is the bubble's centre, as long as no other pixel on that row has that
            // colour.
            if (frame.getPixel(x, frame.getHeight() / 2) == 0xFFC6FF00) {
                last = x;
                first = first < 0 ? x : first;
            }
        }
        // Fails if the row has no pixel of that colour.
        assertTrue(first >= 0);
        return (first + last) / 2;
    }

    @Test
    public void liveTiltShowsReadingsBandAndBubble() throws Exception {
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = Device.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity main = Device.launch();
        // With an accelerometer the no-sensor panel is GONE, not merely hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_sensor).getVisibility());

        // The window system's part: a canvas over a bitmap for the surface, then its creation.
        SurfaceView sv = main.findViewById(R.id.sv1);
        Device.Screen frames = Device.createSurface(main, sv);
        int level = bubbleCentre(frames);
        // With no reading yet, the bubble sits at the surface's middle column within 2 px.
        assertEquals(sv.getWidth() / 2.0, level, 2);

        Device.send(magnetic, 0f, 22f, -40f);
        // 10 degrees is past 4 and within 15, so band 3 is highlighted; the difference from the
        // 0.0 target is 10.0°.
        tilt(accelerometer, 10);
        Device.waitForUpdate();
        assertEquals("10.0", text(main, R.id.tv_current_value));
        assertEquals("0.0", text(main, R.id.tv_target_value));
        assertEquals("10.0°", text(main, R.id.tv_difference_text));
        assertEquals(3, band(main));
        int right = bubbleCentre(frames) - level;
        // At +10 the bubble is more than 20 px right of level, and -10 must mirror it to the left
        // within 2 px; bubbleCentre reads two frames, and no wait is used between tilt and it.
        assertTrue(right > 20);
        tilt(accelerometer, -10);
        assertEquals(level - right, bubbleCentre(frames), 2);

        // A dialog over the screen pauses it and keeps the surface: one callback draws on.
        Device.pause(main);
        Device.resume(main);
        // Pause and resume leave exactly one callback, which still draws the bubble at +10.
        assertEquals(1, shadowOf(sv).getFakeSurfaceHolder().getCallbacks().size());
        tilt(accelerometer, 10);
        assertEquals(level + right, bubbleCentre(frames), 2);
    }

    @Test
    public void beepsPlayEachBandsToneThenAutoStopMutes() throws Exception {
        prefs().setValue("sound_on", true);
        prefs().setValue("delay_ms", 300);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        AudioManager audio = main.getSystemService(AudioManager.class);
        // In silent mode the tone list does not grow between two updates; its size after the first
        // update is the baseline.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        tilt(accelerometer, 2);
        Device.waitForUpdate();
        int silent = ShadowToneGenerator.getPlayedTones().size();
        Device.waitForUpdate();
        assertEquals(silent, ShadowToneGenerator.getPlayedTones().size());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Each row holds the tilt, the expected tone type and the duration in ms: 2 degrees (band
        // 2) plays type 5 for 150, 10 (band 3) type 16 for 150, and 0 (band 1) type 45 for 200.
        for (int[] b : new int[][] {{2, 5, 150}, {10, 16, 150}, {0, 45, 200}}) {
            tilt(accelerometer, b[0]);
            Device.waitForUpdate();
            List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
            assertEquals(b[1], tones.get(tones.size() - 1).type());
            assertEquals(b[2], tones.get(tones.size() - 1).duration().toMillis());
        }
        // Back in band 1 the perfect counter shows, and after enough in-band updates the mute icon
        // replaces it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_perfect_count).getVisibility());
        untilMuted(main);
    }

    @Test
    public void soundToggleRefusedInSilentAndVibrateAndVolumeBarSetsMusic() throws Exception {
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        AudioManager audio = main.getSystemService(AudioManager.class);
        // Sound starts off; the click toggles the icon and the sound_on setting both ways.
        assertEquals(R.drawable.sound_off, icon(main, R.id.iv_sound_on_off));
        click(main, R.id.iv_sound_on_off);
        assertEquals(R.drawable.sound_on, icon(main, R.id.iv_sound_on_off));
        assertTrue(prefs().getBoolean("sound_on"));
        click(main, R.id.iv_sound_on_off);
        assertFalse(prefs().getBoolean("sound_on"));
        for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            // Reset so the toast read below is the one from this click.
            ShadowToast.reset();
            audio.setRingerMode(mode);
            // In silent or vibrate mode a click leaves sound off and shows str_in_silent_mode.
            click(main, R.id.iv_sound_on_off);
            assertEquals(R.drawable.sound_off, icon(main, R.id.iv_sound_on_off));
            assertEquals(main.getString(R.string.str_in_silent_mode), ShadowToast.getTextOfLatestToast());
        }
        SeekBar volume = main.findViewById(R.id.sbar_volume);
        // The volume bar spans the music stream, and moving it sets that stream's volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Sound left on is switched off at the next start while the ringer is not normal.
        Device.finishAll();
        // The ringer is still in vibrate from the loop above, so sound_on is set back to false at
        // launch.
        prefs().setValue("sound_on", true);
        main = Device.launch();
        assertEquals(R.drawable.sound_off, icon(main, R.id.iv_sound_on_off));
        assertFalse(prefs().getBoolean("sound_on"));
    }

    @Test
    public void setTargetByButtonAndVolumeUpWithTheRepeatGuard() throws Exception {
        prefs().setValue("delay_ms", 100);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        tilt(accelerometer, -10);
        Device.waitForUpdate();
        // At -10 degrees the reading is 10.0, so the lock button stores 10.0 as the target, both
        // shown and in target_y.
        click(main, R.id.btn_lock);
        assertEquals("10.0", text(main, R.id.tv_target_value));
        assertEquals(10.0f, prefs().getFloat("target_y"), 0f);
        assertEquals("Target set: 10.0°", ShadowToast.getTextOfLatestToast());

        tilt(accelerometer, 3);
        Device.waitForUpdate();
        // Pressed soon after the button, volume-up is ignored; after a real 700 ms sleep it sets
        // the current 3.0 as target, making the difference 0.0° and the band 1.
        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("10.0", text(main, R.id.tv_target_value));
        Thread.sleep(700);
        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("3.0", text(main, R.id.tv_target_value));
        assertEquals(3.0f, prefs().getFloat("target_y"), 0f);
        Device.waitForUpdate();
        assertEquals("0.0°", text(main, R.id.tv_difference_text));
        assertEquals(1, band(main));
    }

    @Test
    public void enterTargetInDialogHeldButtonsRepeatConfirmSavesCancelKeeps() throws Exception {
        prefs().setValue("with_sign", true);
        prefs().setValue("delay_ms", 100);
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        click(main, R.id.btn_input_target);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, view(dialog, R.id.btn_dialog_target_sign).getVisibility());
        // From a target of 0.0, number1 plus gives 1, number2 minus wraps 0 to 9, and the sign
        // button makes -1.9.
        click(dialog, R.id.btn_dialog_number1_plus);
        click(dialog, R.id.btn_dialog_number2_minus);
        click(dialog, R.id.btn_dialog_target_sign);
        assertEquals("-1.9", text(dialog, R.id.tv_dialog_target_sign) + text(dialog, R.id.tv_dialog_target_number1)
                + text(dialog, R.id.tv_dialog_target_decimal) + text(dialog, R.id.tv_dialog_target_number2));

        // Held: a step at once, one after 400 ms, then one every 100 ms until released.
        View plus = view(dialog, R.id.btn_dialog_number1_plus);
        // Holding plus steps at once (2), again at 400 ms (3) and every 100 ms after that (4 at
        // 500); the steps run on main-looper time, so idleFor drives them, and nothing moves after
        // ACTION_UP.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("2", text(dialog, R.id.tv_dialog_target_number1));
        int[] heldMs = {399, 1, 100};
        String[] shown = {"2", "3", "4"};
        for (int i = 0; i < heldMs.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs[i]));
            assertEquals(shown[i], text(dialog, R.id.tv_dialog_target_number1));
        }
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("4", text(dialog, R.id.tv_dialog_target_number1));

        answer(dialog, BUTTON_POSITIVE);
        // Confirm saves -4.9, and the screen shows it in the target value and, with a degree sign,
        // on the button.
        assertEquals(-4.9f, prefs().getFloat("target_y"), 0f);
        Device.waitForUpdate();
        assertEquals("-4.9", text(main, R.id.tv_target_value));
        assertEquals("-4.9°", text(main, R.id.btn_input_target));

        click(main, R.id.btn_input_target);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A change followed by cancel leaves the saved and shown target at -4.9.
        click(dialog, R.id.btn_dialog_number1_minus);
        answer(dialog, BUTTON_NEGATIVE);
        Device.waitForUpdate();
        assertEquals(-4.9f, prefs().getFloat("target_y"), 0f);
        assertEquals("-4.9", text(main, R.id.tv_target_value));
    }

    @Test
    public void calibrateMakesTheCurrentPoseReadZero() throws Exception {
        prefs().setValue("delay_ms", 100);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        assertEquals(R.drawable.calibrate_off, icon(main, R.id.iv_calibrate_on_off));
        tilt(accelerometer, -10);
        Device.waitForUpdate();
        assertEquals("10.0", text(main, R.id.tv_current_value));
        click(main, R.id.iv_calibrate_on_off);
        assertEquals(R.drawable.calibrate_on, icon(main, R.id.iv_calibrate_on_off));
        assertEquals(main.getString(R.string.str_calibration_on), ShadowToast.getTextOfLatestToast());
        tilt(accelerometer, -10);
        Device.waitForUpdate();
        assertEquals("0.0", text(main, R.id.tv_current_value));

        click(main, R.id.iv_calibrate_on_off);
        assertEquals(R.drawable.calibrate_off, icon(main, R.id.iv_calibrate_on_off));
        assertEquals(main.getString(R.string.str_calibration_off), ShadowToast.getTextOfLatestToast());
        tilt(accelerometer, -10);
        Device.waitForUpdate();
        assertEquals("10.0", text(main, R.id.tv_current_value));
    }

    @Test
    public void saveRecordByButtonAndVolumeDownNewestFirstWithTheRepeatGuard() throws Exception {
        prefs().setValue("delay_ms", 100);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        assertEquals("No record", text(main, R.id.tv_last_record_value));
        tilt(accelerometer, 10);
        Device.waitForUpdate();
        click(main, R.id.layout_record);
        assertEquals("10.0°", text(main, R.id.tv_last_record_value));
        assertEquals("1", text(main, R.id.tv_record_count));
        assertEquals("Record saved: 10.0°", ShadowToast.getTextOfLatestToast());

        tilt(accelerometer, 2);
        Device.waitForUpdate();
        // Volume-down straight after the button save is ignored; after a real 990 ms sleep it
        // saves 2.0, which becomes record1 and pushes 10.0 to record2, each ending with four
        // spaces and the value.
        press(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("1", text(main, R.id.tv_record_count));
        Thread.sleep(990);
        press(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("2.0°", text(main, R.id.tv_last_record_value));
        assertEquals("2", text(main, R.id.tv_record_count));
        assertTrue(prefs().getString("record1").endsWith("    2.0°"));
        assertTrue(prefs().getString("record2").endsWith("    10.0°"));
    }

    @Test
    public void viewRecordsNewestFirstAndClearEmptiesThem() throws Exception {
        prefs().setValue("record_count", 2);
        // Records are stored newest first under record1 and record2, with record_count and
        // last_record beside them.
        prefs().setValue("record1", "2026-01-02    10:00:00    2.0°");
        prefs().setValue("record2", "2026-01-01    09:00:00    1.0°");
        prefs().setValue("last_record", "2.0°");
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        assertEquals("2.0°", text(main, R.id.tv_last_record_value));
        click(main, R.id.iv_notes_record);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Records", shadowOf(dialog).getTitle().toString());
        // The message lists the records in key order, each followed by a newline.
        assertEquals("2026-01-02    10:00:00    2.0°\n2026-01-01    09:00:00    1.0°\n",
                shadowOf(dialog).getMessage().toString());
        // The negative button clears the list: the count reads 0, the last record reads No record,
        // and a toast shows; the dialog then has an empty message.
        answer(dialog, BUTTON_NEGATIVE);
        assertEquals("0", text(main, R.id.tv_record_count));
        assertEquals("No record", text(main, R.id.tv_last_record_value));
        assertEquals("Records cleared", ShadowToast.getTextOfLatestToast());
        click(main, R.id.iv_notes_record);
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noSensorPanelShowsWithoutAccelerometerAndATapHidesIt() throws Exception {
        // No accelerometer is added, so the panel shows; tapping it sets it GONE.
        Activity main = Device.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_sensor).getVisibility());
        click(main, R.id.ll_no_sensor);
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_sensor).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Activity main = Device.launch();
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back press follows at once, inside the two seconds, and finishes the screen.
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void navigationOpensScreensAndCalculatorIconHidesOnceViewed() throws Exception {
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_calculator).getVisibility());
        int[] views = {R.id.iv_2d_level, R.id.iv_settings, R.id.iv_calculator};
        Class<?>[] screens = {D2Activity.class, SettingsActivity.class, CalculatorActivity.class};
        for (int i = 0; i < views.length; i++) {
            click(main, views[i]);
            // Each click's started intent is checked at once, so only one is pending each time.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Device.finishAll();
        // A count_view_calc of 1 hides the calculator icon at the next launch.
        prefs().setValue("count_view_calc", 1);
        assertEquals(View.GONE, Device.launch().findViewById(R.id.iv_calculator).getVisibility());
    }

    @Test
    public void laserOpensOnceImagesAndCameraPermissionsAreGranted() throws Exception {
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        ShadowActivity shadow = shadowOf(main);
        click(main, R.id.iv_camera);
        // The device's part: the user grants each permission asked for, one after the other.
        for (String asked : new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Images are asked for first, then the camera, one permission per request; each is
            // granted and its result delivered, then the looper is idled for whatever the screen
            // posts.
            assertEquals(asked, request.requestedPermissions[0]);
            shadowOf(main.getApplication()).grantPermissions(asked);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requesting permissions starts an activity with this action, which Robolectric records.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // With both permissions granted, a second click starts LaserActivity.
        click(main, R.id.iv_camera);
        assertEquals(LaserActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
