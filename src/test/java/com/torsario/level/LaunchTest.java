package com.torsario.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.torsario.level.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @After
    public void tearDown() {
        Device.finishAll();
    }

    @Test
    public void launcherStartsMainScreenWhichShowsTheTiltOfASensorEvent() throws Exception {
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Activity main = Device.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertTrue(main instanceof MainActivity);

        // Tilted 10 degrees about the x axis: acos(1.7 / 9.8) - 90 = -10.0, shown without sign.
        Device.send(accelerometer, 0f, 1.7f, 9.65f);
        Device.waitForUpdate();

        assertEquals("10.0", ((TextView) main.findViewById(R.id.tv_current_value)).getText().toString());
        assertEquals("10.0°", ((TextView) main.findViewById(R.id.tv_difference_text)).getText().toString());
    }
}
