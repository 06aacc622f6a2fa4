package com.torsario.level;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.torsario.level.utils.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part in a run: sensors and their readings, the launcher's start of the app, the
 * passing of time for the update loops, and the end of what a run started.
 */
final class Device {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Device() {
    }

    /** A fresh process: the preferences singleton from an earlier run is dropped. */
    static void reset() throws Exception {
        Field helper = SharedPreferenceUtil.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float... values) {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as the launcher does. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        String name = found.get(0).activityInfo.name;
        return start(Class.forName(name).asSubclass(Activity.class), intent.setClassName(app(), name));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given activity asked for last. */
    static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs what is due on the main thread, then waits for the next post of an update loop. */
    static void waitForUpdate() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        long end = System.currentTimeMillis() + 5000;
        while (looper.isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        looper.idle();
    }

    /**
     * The user comes back to an activity that another screen covered: it pauses and stops, its
     * update loop ends and the main thread handles what that posted (onCancelled), then it
     * restarts and resumes.
     */
    static void returnTo(Activity activity) throws InterruptedException {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop();
                ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                long end = System.currentTimeMillis() + 5000;
                while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                shadowOf(Looper.getMainLooper()).idle();
                controller.restart().resume(); // restart() includes onStart
            }
        }
    }

    /** Ends every activity a run started, so that their update loops stop. */
    static void finishAll() {
        for (ActivityController<?> controller : started) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // already paused or stopped by the run itself
            }
        }
        started.clear();
    }
}
