/*
 * Robolectric tests cover the main screen's rules: the five-reading average, inclusive band edges,
 * auto-stop of beeps, the 20-record limit and the target dialog's wrapping digits. They reuse
 * MainScreenTest's static helpers and seed settings through SharedPreferenceUtil before
 * Device.launch. When a setting changes mid-test, they finish the screen and launch it again. No
 * qualifiers or graphics mode are set, so no frames are read here.
 */
package com.torsario.level;

import static com.torsario.level.MainScreenTest.answer;
import static com.torsario.level.MainScreenTest.band;
import static com.torsario.level.MainScreenTest.click;
import static com.torsario.level.MainScreenTest.prefs;
import static com.torsario.level.MainScreenTest.text;
import static com.torsario.level.MainScreenTest.tilt;
import static com.torsario.level.MainScreenTest.untilMuted;
import static com.torsario.level.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import hk.torsario.level.R;

/** The rules the main screen's readings, bands, beeps and records rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    /**
     * Counts over the whole list of played tones, so counts accumulate across rounds and
     * relaunches within a test.
     */
    private static long tones(int type) {
        return ShadowToneGenerator.getPlayedTones().stream().filter(t -> t.type() == type).count();
    }

    /**
     * Each click also asserts that performClick found a listener.
     */
    private static void tap(AlertDialog dialog, int id, int times) {
        for (int i = 0; i < times; i++) {
            click(dialog, id);
        }
    }

    @Test
    public void accelerometerOnlyReadingAveragesTheLastFive() throws Exception {
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        // One flat reading and four at 10 degrees average (0 + 4 * 10) / 5 = 8.0; a fifth reading
        // at 10 pushes the flat one out, and the average reaches 10.0.
        Device.send(accelerometer, 0f, 0f, 9.8f);
        for (int i = 0; i < 4; i++) {
            Device.send(accelerometer, 0f, 1.7f, 9.65f);
        }
        Device.waitForUpdate();
        assertEquals("8.0", text(main, R.id.tv_current_value));
        Device.send(accelerometer, 0f, 1.7f, 9.65f);
        Device.waitForUpdate();
        assertEquals("10.0", text(main, R.id.tv_current_value));
    }

    @Test
    public void eachBandHoldsUpToItsToleranceInclusive() throws Exception {
        prefs().setValue("delay_ms", 100);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        double[] readings = {1.0, 1.1, 4.0, 4.1, 15.0, 15.1};
        // The tolerances are 1, 4 and 15 degrees: each edge value stays in the lower band, 0.1
        // more moves up a band, and 15.1 is in no band (0).
        int[] bands = {1, 2, 2, 3, 3, 0};
        for (int i = 0; i < readings.length; i++) {
            tilt(accelerometer, readings[i]);
            Device.waitForUpdate();
            assertEquals(String.valueOf(readings[i]), text(main, R.id.tv_current_value));
            assertEquals(bands[i], band(main));
        }
    }

    @Test
    public void autoStopBeepsAfterMaxInBandUpdatesRestartsOutsideAndCanBeOff() throws Exception {
        prefs().setValue("sound_on", true);
        prefs().setValue("autoStopCountMax", 3);
        prefs().setValue("delay_ms", 300);
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        for (int round = 1; round <= 2; round++) {
            // Each round waits up to eight updates for the mute icon, then one more; with
            // autoStopCountMax at 3 the type 45 count grows by exactly three per round, so no tone
            // plays once muted.
            untilMuted(main);
            Device.waitForUpdate();
            assertEquals(3 * round, tones(45));
            // A tilt of 2 leaves the first band and hides the mute icon; going back to 0 starts
            // the next round.
            tilt(accelerometer, 2);
            Device.waitForUpdate();
            assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_sound_mute).getVisibility());
            tilt(accelerometer, 0);
        }

        Device.finishAll();
        prefs().setValue("isEnabledAutoStopBeeps", false);
        main = Device.launch();
        for (int i = 0; i < 5; i++) {
            Device.waitForUpdate();
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_perfect_count).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_sound_mute).getVisibility());
        // With auto-stop off, five updates show neither counter nor mute icon, and beeps go on:
        // the six earlier tones plus at least five new ones.
        assertTrue(tones(45) >= 6 + 5);
    }

    @Test
    public void aFullRecordListDropsTheOldestAndKeepsTwenty() throws Exception {
        prefs().setValue("record_count", 20);
        for (int i = 1; i <= 20; i++) {
            prefs().setValue("record" + i, "r" + i);
        }
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        tilt(accelerometer, 7);
        Device.waitForUpdate();
        // Saving at 7 degrees on a full list puts the new record first, moves r1 to r19 down one
        // key and drops r20.
        click(main, R.id.layout_record);
        assertEquals("20", text(main, R.id.tv_record_count));
        assertTrue(prefs().getString("record1").endsWith("    7.0°"));
        assertEquals("r1", prefs().getString("record2"));
        assertEquals("r19", prefs().getString("record20"));
        assertEquals("", prefs().getString("record21"));
    }

    @Test
    public void dialogSplitsTheTargetAndItsDigitsWrapAround() throws Exception {
        prefs().setValue("with_sign", true);
        prefs().setValue("target_y", -12.7f);
        Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        click(main, R.id.btn_input_target);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("-", text(dialog, R.id.tv_dialog_target_sign));
        assertEquals("12", text(dialog, R.id.tv_dialog_target_number1));
        assertEquals("7", text(dialog, R.id.tv_dialog_target_number2));
        // Thirteen minus taps take 12 down to 0 and then wrap to 89, so the whole part runs from 0
        // to 89; one plus wraps it back to 0.
        tap(dialog, R.id.btn_dialog_number1_minus, 13);
        assertEquals("89", text(dialog, R.id.tv_dialog_target_number1));
        tap(dialog, R.id.btn_dialog_number1_plus, 1);
        assertEquals("0", text(dialog, R.id.tv_dialog_target_number1));
        // The tenths wrap within 0 to 9: 7 plus three is 0 and minus one is 9; with the sign still
        // minus, the saved target is -0.9.
        tap(dialog, R.id.btn_dialog_number2_plus, 3);
        assertEquals("0", text(dialog, R.id.tv_dialog_target_number2));
        tap(dialog, R.id.btn_dialog_number2_minus, 1);
        assertEquals("9", text(dialog, R.id.tv_dialog_target_number2));
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(-0.9f, prefs().getFloat("target_y"), 0f);

        // Without sign the sign button is hidden and disabled.
        Device.finishAll();
        prefs().setValue("with_sign", false);
        prefs().setValue("target_y", 3.4f);
        click(Device.launch(), R.id.btn_input_target);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.INVISIBLE, view(dialog, R.id.btn_dialog_target_sign).getVisibility());
        assertFalse(view(dialog, R.id.btn_dialog_target_sign).isEnabled());
        // Without sign the sign text is empty, so the four texts join to 3.4.
        assertEquals("3.4", text(dialog, R.id.tv_dialog_target_sign) + text(dialog, R.id.tv_dialog_target_number1)
                + text(dialog, R.id.tv_dialog_target_decimal) + text(dialog, R.id.tv_dialog_target_number2));
    }
}
