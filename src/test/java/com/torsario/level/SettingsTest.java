/*
 * Drives the settings screen under Robolectric the way a user would. Each test opens it from the
 * main screen's settings button, then works its sliders, switches, dialog and menu. It then checks
 * the "config" shared preferences, the shown texts and, for some tests, the main screen after
 * returning. Device is reset before every test and Device.finishAll runs after it, so activities
 * from one test do not carry into the next.
 */
package com.torsario.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Main activity launched by openSettings; it stays null until then. Tests use it to return
     * from settings or to press the settings button again.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    /** Settings as the user opens it: the main screen's settings button. */
    private SettingsActivity openSettings() throws Exception {
        main = (MainActivity) Device.launch();
        main.findViewById(R.id.iv_settings).performClick();
        // After the click, startNext yields the activity that the click started; the cast fails if
        // the click did not open SettingsActivity.
        return (SettingsActivity) Device.startNext(main);
    }

    static SharedPreferences prefs() {
        return Device.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user drags the thumb to progress and lets go; returns the toast this shows, or null. */
    private static String release(SeekBar bar, int progress) {
        // Counting toasts before and after the release makes sure the returned text belongs to
        // this release and not to a toast shown earlier.
        int toasts = ShadowToast.shownToastCount();
        bar.setProgress(progress);
        // setProgress alone does not signal a release, so the activity's own listener is invoked
        // directly; that callback is where the validating and saving under test take place.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void toleranceReleaseIsSavedWhenAscendingElseToastsAndSnapsBack() throws Exception {
        SettingsActivity settings = openSettings();
        // Progress is in tenths of a degree: 25 is saved as 2.5 and shown as ±2.5°.
        assertNull(release(settings.findViewById(R.id.sbar_range1), 25));
        assertEquals(2.5f, prefs().getFloat("tolerance1", 0), 0);
        assertEquals("-2.5° ~ +2.5°", text(settings, R.id.tv_range1_summary));

        SeekBar range3 = settings.findViewById(R.id.sbar_range3);
        // A value of 30 (3.0) is not above range2's 4.0, so a toast appears, the bar snaps back to
        // 150 (15.0) and no tolerance3 key is written.
        assertEquals(settings.getString(R.string.str_error_range3), release(range3, 30));
        assertEquals(150, range3.getProgress());
        assertEquals("15.0", text(settings, R.id.tv_range3_text));
        assertFalse(prefs().contains("tolerance3"));

        // The main screen shows the new tolerance after returning, so it reads the saved value and
        // not one it cached at launch.
        Device.returnTo(main);
        assertEquals("-2.5° ~ +2.5°", text(main, R.id.tv_compare1_text));
    }

    @Test
    public void rangeValidationRejectsAReleaseEqualToANeighbour() throws Exception {
        SettingsActivity settings = openSettings(); // 1.0 < 4.0 < 15.0
        SeekBar range1 = settings.findViewById(R.id.sbar_range1);
        SeekBar range2 = settings.findViewById(R.id.sbar_range2);
        SeekBar range3 = settings.findViewById(R.id.sbar_range3);
        // A value of 40 equals range2's 4.0 and is rejected even though it is not below it; 39
        // (3.9) passes.
        assertEquals(settings.getString(R.string.str_error_range1), release(range1, 40));
        assertEquals(10, range1.getProgress());
        assertNull(release(range1, 39));
        // After the last step range1 is 3.9, so 39 ties it from below, and 150 ties range3's 15.0
        // from above.
        assertEquals(settings.getString(R.string.str_error_range21), release(range2, 39));
        assertEquals(settings.getString(R.string.str_error_range22), release(range2, 150));
        assertEquals(40, range2.getProgress());
        assertNull(release(range2, 149));
        assertEquals(settings.getString(R.string.str_error_range3), release(range3, 149));
        // The clamped 200 is above range2's 14.9, so it is accepted and stored as 20.0.
        assertNull(release(range3, 250)); // the slider stops at 20.0
        assertEquals(3.9f, prefs().getFloat("tolerance1", 0), 0);
        assertEquals(14.9f, prefs().getFloat("tolerance2", 0), 0);
        assertEquals(20.0f, prefs().getFloat("tolerance3", 0), 0);
    }

    @Test
    public void frequencyDialogSavesTheDelayThatTheMainLoopThenUses() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("Slow (1 s)", text(settings, R.id.tv_frequency));
        ((View) settings.findViewById(R.id.tv_frequency).getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 2 is the stored default shown as "Slow (1 s)"; clicking item 0 picks the 200 ms
        // option and closes the dialog.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertFalse(dialog.isShowing());
        assertEquals(200, prefs().getInt("delay_ms", 0));
        assertEquals("Fast (0.2 s)", text(settings, R.id.tv_frequency));

        Device.returnTo(main);
        // One untimed wait lets the main screen pick up the new delay before timing starts.
        Device.waitForUpdate();
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            Device.waitForUpdate();
        }
        assertTrue(System.currentTimeMillis() - start < 1500); // 3 x 200 ms, not 3 x 1000 ms
    }

    @Test
    public void withSignSwitchIsSavedShownAndRestored() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals(settings.getString(R.string.settings_sensor_with_sign_text_no), text(settings, R.id.tv_with_sign));
        settings.findViewById(R.id.switch_with_sign).performClick();
        assertTrue(prefs().getBoolean("with_sign", false));
        assertEquals(settings.getString(R.string.settings_sensor_with_sign_text_yes), text(settings, R.id.tv_with_sign));

        // The main activity is still alive, so a second click opens a fresh SettingsActivity that
        // must rebuild the switch state from the preferences.
        main.findViewById(R.id.iv_settings).performClick();
        SettingsActivity again = (SettingsActivity) Device.startNext(main);
        assertTrue(((Switch) again.findViewById(R.id.switch_with_sign)).isChecked());
        assertEquals(settings.getString(R.string.settings_sensor_with_sign_text_yes), text(again, R.id.tv_with_sign));
    }

    @Test
    public void autoStopSwitchAndCountSliderFrom3To15() throws Exception {
        SettingsActivity settings = openSettings();
        String description1 = settings.getString(R.string.settings_auto_stop_beeps_description1);
        SeekBar count = settings.findViewById(R.id.sbar_auto_stop_beeps);
        // Before any change the description shows the default count of 5.
        assertEquals(String.format(description1, "5"), text(settings, R.id.tv_auto_stop_beeps_description));

        settings.findViewById(R.id.switch_auto_stop_beeps).performClick();
        // The default of true means a false result proves the click stored false, not that the key
        // is absent.
        assertFalse(prefs().getBoolean("isEnabledAutoStopBeeps", true));
        assertEquals(settings.getString(R.string.settings_auto_stop_beeps_description2),
                text(settings, R.id.tv_auto_stop_beeps_description));
        assertFalse(count.isEnabled());

        settings.findViewById(R.id.switch_auto_stop_beeps).performClick();
        assertTrue(count.isEnabled());
        // SeekBar clamps 99 to its maximum, which maps to 15; progress 0 maps to 3, so the stored
        // count is the progress offset by the minimum.
        release(count, 99);
        assertEquals(15, prefs().getInt("autoStopCountMax", 0));
        assertEquals(String.format(description1, "15"), text(settings, R.id.tv_auto_stop_beeps_description));
        assertTrue(text(settings, R.id.tv_auto_stop_beeps_description).contains("15"));
        release(count, 0);
        assertEquals(3, prefs().getInt("autoStopCountMax", 0));
        assertEquals("3", text(settings, R.id.tv_auto_stop_count_text));
    }

    @Test
    public void aboutOpensFromSettingsWithTheAppNameAndVersion() throws Exception {
        SettingsActivity settings = openSettings();
        // The view with id textView2 is the entry that opens the about screen.
        settings.findViewById(R.id.textView2).performClick();
        Activity about = Device.startNext(settings);
        assertTrue(about instanceof AboutActivity);
        List<String> shown = new ArrayList<>();
        // Every text under the content root is collected, so the checks do not depend on the about
        // layout's ids.
        texts(about.findViewById(android.R.id.content), shown);
        assertTrue(shown.contains("Bubble Level"));
        assertTrue(shown.contains(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName));
    }

    /**
     * Walks the tree depth-first; TextView subclasses such as buttons add their text, and other
     * leaf views add nothing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void upArrowFinishesSettings() throws Exception {
        SettingsActivity settings = openSettings();
        ActionBar bar = settings.getSupportActionBar();
        assertTrue(bar.isShowing());
        // The up arrow appears only when the DISPLAY_HOME_AS_UP bit is set; a click on
        // android.R.id.home must then finish the activity.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
