package com.torsario.level;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hk.torsario.level.R;

/**
 * Starts the app as Android does (README: the start command): MyApp, then the manifest's
 * MAIN/LAUNCHER activity, resumed on a device whose accelerometer and magnetic-field sensor each
 * deliver one reading. Prints the main screen's readings and writes the screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.reset();
        Sensor accelerometer = Device.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = Device.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity main = Device.launch();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher:    " + main.getClass().getName());

        // The device lies tilted about its x axis; the field points north and down.
        Device.send(accelerometer, 0f, 1.7f, 9.65f);
        Device.send(magnetic, 0f, 22f, -40f);
        Device.waitForUpdate();

        System.out.println("Current:     " + text(main, R.id.tv_current_value));
        System.out.println("Target:      " + text(main, R.id.tv_target_value));
        System.out.println("Difference:  " + text(main, R.id.tv_difference_text));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:      " + png.getAbsolutePath());
        Device.finishAll();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
