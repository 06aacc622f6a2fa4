/*
 * Checks the language setting from end to end. The settings dialog saves a choice and restarts the
 * main screen in it. MyApp's start uses the saved choice, or the system language when nothing is
 * saved. LanguageCode maps codes to and from list positions, names, locales and number formats.
 * Each test starts with the preferences singleton dropped and ends with every started activity
 * destroyed.
 */
package com.torsario.level;

import static com.torsario.level.SettingsTest.prefs;
import static com.torsario.level.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torsario.level.multilang.LanguageCode;
import com.torsario.level.multilang.MultiLanguageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.EnumSet;
import java.util.Locale;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() throws Exception {
        Device.finishAll();
    }

    private static String language(Activity activity) {
        // Reads the language the activity's resources were built with, for example "de" after
        // Deutsch is confirmed.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** A dialog button posts its click to the main thread, which then handles it. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the posted click, so the dialog has closed before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void languageDialogConfirmRestartsMainInTheChoiceAndCancelKeepsIt() throws Exception {
        MainActivity main = (MainActivity) Device.launch();
        main.findViewById(R.id.iv_settings).performClick();
        SettingsActivity settings = (SettingsActivity) Device.startNext(main);
        assertEquals("English", text(settings, R.id.tv_language_name));
        View row = (View) settings.findViewById(R.id.tv_language_name).getParent();

        row.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(3); // Français
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(LanguageCode.EN, ((MyApp) Device.app()).getLocale());
        assertEquals("EN", prefs().getString("locale", null));

        row.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reopens with the saved English still checked at position 1, even though
        // French was tapped before the cancel.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0); // Deutsch
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("DE", prefs().getString("locale", null));
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the restarted main replaces the old task's activities rather than
        // stacking on them.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity restarted = Device.startNext(settings);
        assertEquals("de", language(restarted));
        // German formats the decimal with a comma, which shows the choice also reached number
        // formatting.
        assertEquals("-1,0° ~ +1,0°", text(restarted, R.id.tv_compare1_text));
    }

    @Test
    @Config(qualifiers = "fr")
    public void appStartTakesTheSystemLanguageFirstThenTheSavedOne() throws Exception {
        MyApp app = (MyApp) Device.app();
        // onCreate is called by hand to run the start logic under the fr qualifier with no saved
        // locale.
        app.onCreate(); // first start: nothing saved yet
        assertEquals(LanguageCode.FR, app.getLocale());
        assertEquals("FR", prefs().getString("locale", null));

        // commit writes synchronously, so the next onCreate reads JA.
        prefs().edit().putString("locale", "JA").commit();
        app.onCreate(); // the app starts again
        assertEquals(LanguageCode.JA, app.getLocale());
        assertEquals("ja", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Activity main = Device.launch();
        assertEquals("ja", language(main));
        // Japanese keeps the decimal dot, unlike German.
        assertEquals("-1.0° ~ +1.0°", text(main, R.id.tv_compare1_text));
    }

    @Test
    public void systemLanguageFallsBackToEnglishAndSplitsChinese() {
        MyApp app = (MyApp) Device.app();
        // Taiwan and Hong Kong both map to ZH and China to ZH_CN; Italian has no code and falls
        // back to EN; Brazilian Portuguese keeps only its language, PT.
        String[][] cases = {{"zh-rCN", "ZH_CN"}, {"zh-rTW", "ZH"}, {"zh-rHK", "ZH"}, {"it", "EN"}, {"pt-rBR", "PT"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // Removes the saved locale each round so the system qualifier decides, not the
            // previous round's saved result.
            prefs().edit().remove("locale").commit();
            app.onCreate();
            // The qualifier serves as the assertion message, so a failing case names itself.
            assertEquals(c[0], LanguageCode.valueOf(c[1]), app.getLocale());
        }
    }

    @Test
    public void languageCodesMapBothWays() {
        String[] names = LanguageCode.getLanguageNameArray();
        assertEquals(LanguageCode.values().length, names.length);
        for (LanguageCode code : LanguageCode.values()) {
            // For every code, the round trips through the sequence id, the name array, the Locale
            // and the saved string must all return the same code.
            int id = LanguageCode.getSequenceID(code);
            assertEquals(code, LanguageCode.getLanguageCodeBySequenceID(id));
            assertEquals(names[id], LanguageCode.getLanguageNameByLocale(code));
            assertEquals(code, MultiLanguageUtil.getLanguageCode(MultiLanguageUtil.getLocale(code)));
            assertEquals(code, LanguageCode.valueOf(code.toString())); // as saved and read back
            // Only these five codes format 1.5 as "1,5"; every other code uses a dot.
            boolean comma = EnumSet.of(LanguageCode.DE, LanguageCode.ES, LanguageCode.FR, LanguageCode.PT,
                    LanguageCode.RU).contains(code);
            assertEquals(code.name(), comma ? "1,5" : "1.5",
                    String.format(LanguageCode.getLocaleFormatByLocale(code), "%.1f", 1.5f));
        }
        // Ids outside 0 to length − 1, on either side, fall back to EN.
        assertEquals(LanguageCode.EN, LanguageCode.getLanguageCodeBySequenceID(-1));
        assertEquals(LanguageCode.EN, LanguageCode.getLanguageCodeBySequenceID(names.length));
        assertEquals("Français", names[LanguageCode.getSequenceID(LanguageCode.FR)]);
        // ZH_CN maps to the simplified Chinese locale, while ZH maps to the traditional one.
        assertEquals(Locale.SIMPLIFIED_CHINESE, MultiLanguageUtil.getLocale(LanguageCode.ZH_CN));
    }
}
