/*
 * Checks the calculator promo screen, reached from the main screen and from settings. It must show
 * the drawable that the calculator_image string names. Its button opens the store listing as a web
 * page, or, when an activity handles market links, through that activity. Each press raises
 * count_view_calc until it reaches nine. The first test also checks that the main screen's
 * calculator icon is hidden after returning to it.
 */
package com.torsario.level;

import static com.torsario.level.SettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    @Test
    public void calculatorFromMainShowsItsImageOpensTheWebPageAndHidesTheMainIcon() throws Exception {
        MainActivity main = (MainActivity) Device.launch();
        View icon = main.findViewById(R.id.iv_calculator);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Activity calculator = Device.startNext(main);
        assertTrue(calculator instanceof CalculatorActivity);

        Bitmap shown = ((BitmapDrawable) ((ImageView) calculator.findViewById(R.id.iv_calculator_new)).getDrawable()).getBitmap();
        // Looks up the drawable by the name the string resource holds, so the check follows
        // whichever image that string picks.
        int named = calculator.getResources().getIdentifier(calculator.getString(R.string.calculator_image),
                "drawable", calculator.getPackageName());
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(calculator.getResources(), named)));

        calculator.findViewById(R.id.btn_go_google_play).performClick(); // no store app here
        Intent web = shadowOf(calculator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.calculator", web.getDataString());
        assertEquals(1, prefs().getInt("count_view_calc", 0));

        // The icon is checked only after main has been paused, stopped, restarted and resumed,
        // with one view counted.
        Device.returnTo(main);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void storeAppTakesTheMarketLinkAndTheCountStopsAtNine() throws Exception {
        // Registers a store activity with a VIEW filter for the market scheme, so the app's market
        // intent resolves to it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(store, market);

        Activity main = Device.launch();
        main.findViewById(R.id.iv_settings).performClick();
        Activity settings = Device.startNext(main);
        settings.findViewById(R.id.textView4).performClick();
        Activity calculator = Device.startNext(settings);
        // Ten presses: the count follows i + 1 until it holds at 9 from the ninth press on, so the
        // tenth press still reads 9.
        for (int i = 0; i < 10; i++) {
            calculator.findViewById(R.id.btn_go_google_play).performClick();
            Intent opened = shadowOf(calculator).getNextStartedActivity();
            assertEquals(store, opened.getComponent());
            assertEquals("market://details?id=com.example.calculator", opened.getDataString());
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertEquals(Math.min(i + 1, 9), prefs().getInt("count_view_calc", 0));
        }
    }
}
