package com.torsario.level;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torsario.level.utils.CameraUtils;
import com.torsario.level.utils.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The device's part in a run: sensors and their readings, the launcher's start of the app, the
 * passing of time for the update loops, and the end of what a run started.
 */
final class Device {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Device() {
    }

    /** A fresh process: the preferences singleton from an earlier run is dropped. */
    static void reset() {
        try {
            Field helper = SharedPreferenceUtil.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        ActivityController<?> controller = controllerOf(activity);
        controller.pause().stop();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume(); // restart() includes onStart
    }

    /**
     * Ends every activity a run started, so that their update loops stop, and the process, so
     * that the next run's MyApp starts with its own preferences.
     */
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
        reset();
    }

    /** Pauses a started activity, as Android does to the screen that starts another. */
    static void pause(Activity activity) {
        controllerOf(activity).pause();
    }

    /** Resumes a paused activity, as Android does when a dialog over it goes. */
    static void resume(Activity activity) {
        controllerOf(activity).resume();
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started by this run: " + activity);
    }

    /**
     * Creates the surface of a SurfaceView: the view's holder, and the activity's field "holder"
     * that it draws through, become a Screen of the view's size with the view's callbacks, which
     * then hear surfaceCreated.
     */
    static Screen createSurface(Activity activity, SurfaceView view) throws Exception {
        Screen screen = new Screen(view.getWidth(), view.getHeight());
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            screen.addCallback(callback);
        }
        Field viewHolder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        viewHolder.setAccessible(true);
        viewHolder.set(shadowOf(view), screen);
        Field holder = activity.getClass().getDeclaredField("holder");
        holder.setAccessible(true);
        holder.set(activity, screen);
        for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
            callback.surfaceCreated(screen);
        }
        return screen;
    }

    /** Adds a camera to the device, facing back or front, its sensor turned by the given degrees. */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The camera the app holds open (CameraUtils keeps it in a static field). */
    static Camera openCamera() throws Exception {
        Field camera = CameraUtils.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(null);
    }

    /** Reads a private number field (of the app's state) as a float. */
    static float field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(owner);
    }

    /**
     * The window system's part for a SurfaceView: each lockCanvas gives a canvas over a fresh
     * bitmap of the given size, one drawer at a time; unlockCanvasAndPost shows it as the latest
     * frame.
     */
    static final class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        private final ReentrantLock surfaceLock = new ReentrantLock();
        private final int width;
        private final int height;
        private Bitmap drawing;
        private Bitmap frame;

        Screen(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Waits for the next posted frame and returns it. */
        synchronized Bitmap nextFrame() throws InterruptedException {
            Bitmap last = frame;
            long end = System.currentTimeMillis() + 5000;
            while (frame == last && System.currentTimeMillis() < end) {
                wait(50);
            }
            if (frame == last) {
                throw new AssertionError("no frame drawn");
            }
            return frame;
        }

        @Override
        public Canvas lockCanvas() {
            surfaceLock.lock();
            drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                frame = drawing;
                notifyAll();
            }
            surfaceLock.unlock();
        }
    }
}
