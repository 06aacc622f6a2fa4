/*
 * Turns device tilt into a two-axis bubble level drawn on a SurfaceView, with numeric readouts,
 * lock, calibration and a saved history. Sensor events become pitch and roll degrees in
 * onSensorChanged, using the rotation matrix when a magnetic sensor exists and a per-axis
 * arccosine otherwise. Calibration offsets are subtracted, and the result is averaged over a short
 * window in update_gyro_data into mCurrentX/mCurrentY and their X2/Y2 copies. Two loops read that
 * shared state: DrawThread repaints the level every mDelay ms while isDraw holds, and MyAsyncTask
 * refreshes the text every mDelayMS ms while running holds. surfaceCreated must compute all layout
 * geometry before the first frame, since every drawing position derives from it.
 */
package com.torsario.level;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.torsario.level.db.Coordinate;
import com.torsario.level.utils.DialogSimpleUtils;
import com.torsario.level.utils.SharedPreferenceUtil;

import hk.torsario.level.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class D2Activity extends BaseActivity implements SensorEventListener {

    private static final String TAG = "D2Activity";

    /**
     * Set true in init only when an accelerometer exists but no magnetic-field sensor does; it
     * switches onSensorChanged to the arccosine tilt formula.
     */
    private boolean mHasAcceleroMeterOnly = false;
    private SensorManager mSensorManager;
    private boolean mWithSign;
    private SurfaceView sv;
    private SurfaceHolder holder;
    private final DoThings doThings = new DoThings();
    private Bitmap  bubble;
    private Bitmap  bubbleScaled;
    private Bitmap  bubble2Scaled;
    private Sensor mSensor;
    /**
     * Period of the readout loop in MyAsyncTask, while mDelay below is the DrawThread frame
     * period; at 200 ms each both refresh about five times a second.
     */
    private int   mDelayMS=200;
    private long  mDelay = 200L;
    /**
     * Sliding windows of recent pitch (x) and roll (y) samples, trimmed and averaged in
     * update_gyro_data.
     */
    private ArrayList<Float> array_x = new ArrayList<Float>();
    private ArrayList<Float> array_y = new ArrayList<Float>();
    /**
     * Tube thickness as a percentage of standardWidth; with standardWidth 1062 px this gives
     * level_height 138.06 px.
     */
    private  float level_percent = 13;
    private float ratio_bubble;
    private int   bubble_scale;
    private float   level_height;
    private  double level_padding_dp = 6d;
    private float  level_padding_px;
    private int   bubble2_scale;
    private int   bubble2_radius_scale;
    private int   bubble_radius_scale;
    /**
     * Square bounding box of the main circle in surface pixels, filled in surfaceCreated; the
     * tubes and crosshair are placed relative to it.
     */
    private int   bigCircleX1;
    private int   bigCircleX2;
    private int   bigCircleY1;
    private int   bigCircleY2;
    /**
     * Smoothed degrees rounded to one decimal; the plain fields feed the text and the calibration
     * baseline, and the X2/Y2 copies are what DrawThread reads.
     */
    private float mCurrentY = 0f;
    private float mCurrentY2 = 0f;
    private float mCurrentX = 0f;
    private float mCurrentX2 = 0f;
    private int MAX_RECORD_COUNT = 20;
    /**
     * Number of d2_recordN preference keys in use, numbered from 1 (newest) upward and never above
     * MAX_RECORD_COUNT.
     */
    private int mRecord_count;
    private volatile boolean isDraw;
    private String str_no_record;
    /**
     * Time of the last accepted save or lock toggle; both actions share it, so either one within
     * 500 ms of the other is ignored.
     */
    private long mTimeSaveRecord;
    private long mTimeLockUnlock;
    private Toast myToast;
    /**
     * Latest reading of each sensor, replaced by a clone on every event so later changes to the
     * event array cannot alter it; zeros until the first event of that type.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    private Sensor aSensor;
    private AdView mAdView;
    private float margin_right;
    private int svHeight;
    private int svWidth;
    private float standardWidth;
    private float bubble_width;
    private final String DEGREE_SIGN = "°";
    /**
     * Loop flag of MyAsyncTask; stopTask clears it before cancelling so the loop ends even when no
     * interrupt lands in the sleep.
     */
    private boolean running = true;
    private int borderWidth_px;
    private int lineWidth_px;
    private double lineWidth_dp = 1.5d;
    private double borderWidth_dp = 2d;
    private float center_x;
    private float center_y;
    private Object mToneGeneratorLock = new Object();
    private MyAsyncTask task = null;
    private float radius_inner_circle;
    private double inner_circle_extend_dp = 3d;
    /**
     * Tilt in degrees at which every bubble reaches the end of its travel; larger tilts are
     * clamped.
     */
    private int bubbleMaxDegree = 15;
    /**
     * Pixels per degree for the circle bubble; pxPerDegree2 below is the same for the tube
     * bubbles.
     */
    private float pxPerDegree;
    private float pxPerDegree2;
    /**
     * Farthest distance the circle bubble's centre may move from center_x/center_y, so the whole
     * bubble stays inside the circle.
     */
    private float radius_max_go;
    /**
     * While true, onSensorChanged skips update_gyro_data, so the text and all bubbles stay frozen
     * on the last values.
     */
    private boolean isLocked;
    private TextView tv_2d_degree_x;
    private TextView tv_2d_degree_y;


    private ImageView iv_2d_calibrate;
    /**
     * Offsets captured when calibration is switched on and subtracted from every new reading until
     * it is switched off.
     */
    private float mCalibrate2X;
    private float mCalibrate2Y;
    private boolean mIsCalibrate2;
    private FrameLayout ll_2d_calibrate;
    private FrameLayout ll_2d_lock_unlock;
    private ImageView iv_2d_lock_unlock;

    public final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;


    /**
     * Runs a background loop whose only job is to call publishProgress every mDelayMS ms, so
     * update_UI runs on the main thread where the TextViews may be touched.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            while (running) {
                try {
                    publishProgress();
                    Thread.sleep(mDelayMS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPreExecute () {
        }

        protected void onProgressUpdate(Void... values) {
            update_UI();
            super.onProgressUpdate();
        }

        @Override
        protected void onCancelled () {
            super.onCancelled();
            // A late onCancelled must not end the loop of a task started since.
            if (task == null) {
                running = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        stopTask();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks portrait, goes fullscreen and edge-to-edge, hides the action bar and keeps the
        // screen on before inflating the layout and running init.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        EdgeToEdge.enable(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_d2);


        // Pads the root by the system-bar insets on the left, right and bottom but by the
        // caption-bar inset on top, so content is not pushed below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets systemBars3 = insets.getInsets(WindowInsetsCompat.Type.captionBar());
            v.setPadding(systemBars.left, systemBars3.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with both permissions
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++){
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for both permissions
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    restartActivity();
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //we will give warning to user that they haven't granted permissions.
                        Toast.makeText(this, getResources().getString(R.string.str_notice_for_granting),
                                Toast.LENGTH_LONG).show();
                        restartActivity();
                    } else {
                        DialogSimpleUtils ds = new DialogSimpleUtils(this, "");
                        ds.setButtonOkText(getResources().getString(R.string.dialog_btn_go));
                        ds.setButtonCancelText(getResources().getString(R.string.dialog_btn_cancel));
                        ds.setTitleText(getResources().getString(R.string.str_notice_to_goto_setting));

                        // When show() returns false the activity restarts at once instead of
                        // opening the settings screen.
                        if (!ds.show()) {
                            restartActivity();
                            return;
                        }
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        final Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        try {
                            // Opened with request code 1; onActivityResult restarts the activity
                            // whatever the outcome.
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Launches a fresh instance of this activity with CLEAR_TOP and CLEAR_TASK; the current
     * instance is not finished here.
     */
    private void restartActivity() {
        Intent intent = new Intent(this, D2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        restartActivity();
    }

    /**
     * Returns true when both permissions are already granted; otherwise requests only the missing
     * ones and returns false, with the answer arriving later in onRequestPermissionsResult.
     */
    private  boolean  checkAndRequestPermissions() {
        int permissionCAMERA = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int write_external_storage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (write_external_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Runs from onCreate and again from every onResume: converts dp sizes to pixels, decodes the
     * bubble image, attaches the surface callback, loads the ad, looks up sensors and restores the
     * record count.
     */
    public void init() {
        lineWidth_px = dip2px(mContext, lineWidth_dp);
        borderWidth_px = dip2px(mContext, borderWidth_dp);
        // The same padding serves as the right margin subtracted from the width when sizing the
        // circle in surfaceCreated.
        margin_right = level_padding_px = dip2px(mContext, level_padding_dp);



        tv_2d_degree_x = findViewById(R.id.tv_2d_degree_x);
        tv_2d_degree_y = findViewById(R.id.tv_2d_degree_y);

        BitmapFactory.Options op2=new BitmapFactory.Options();
        op2.inJustDecodeBounds = false;
        op2.inPurgeable=true;
        op2.inInputShareable=true;
        // inSampleSize 2 decodes at half the width and height, a quarter of the pixels.
        op2.inSampleSize = 2;
        bubble = BitmapFactory.decodeResource(getResources(), R.drawable.d2_bubble, op2);

        BitmapFactory.Options op3=new BitmapFactory.Options();
        // Bounds-only pass with the same sample size, so bubble_width matches the pixel width of
        // the decoded bubble; a 400 px wide image gives 200.
        op3.inJustDecodeBounds = true;
        op3.inSampleSize = 2;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.d2_bubble,op3);
        bubble_width = op3.outWidth;

        sv = findViewById(R.id.sv_2d);
        holder = sv.getHolder();
        // DoThings computes the layout and starts drawing once the surface exists.
        holder.addCallback(doThings);

        mWithSign = SharedPreferenceUtil.getInstance(mContext).getBoolean("with_sign", false);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // If the manager is missing, aSensor stays null and the no-accelerometer toast below is
        // shown.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 加速度传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);// 磁场传感器
        }

        Resources res = getResources();
        String str_no_accelerometer = res.getString(R.string.str_no_accelerometer);
        str_no_record = res.getString(R.string.str_no_record);

        // Without an accelerometer only a toast is shown; with one but no magnetic sensor, the
        // accelerometer-only formula is used.
        if (aSensor == null) {
            Toast.makeText(this, str_no_accelerometer, Toast.LENGTH_LONG).show();
        } else if (mSensor == null){
            //use calculation of acceleration
            mHasAcceleroMeterOnly = true;
        }

        mRecord_count = SharedPreferenceUtil.getInstance(mContext).getInt("d2_record_count", 0);

        iv_2d_lock_unlock = findViewById(R.id.iv_2d_lock_unlock);
        ll_2d_lock_unlock = findViewById(R.id.ll_2d_lock_unlock);

        iv_2d_calibrate = findViewById(R.id.iv_2d_calibrate);
        ll_2d_calibrate = findViewById(R.id.ll_2d_calibrate);

    }

    private void update_UI() {
        // mCurrentX is already rounded to one decimal, so 3.14 was stored as 3.1 and shows as "X:
        // 3.1°"; localeFormat decides the decimal separator.
        tv_2d_degree_x.setText(String.format(localeFormat, "X: %.1f" + DEGREE_SIGN, mCurrentX));
        tv_2d_degree_y.setText(String.format(localeFormat, "Y: %.1f" + DEGREE_SIGN, mCurrentY));
    }


    private void startTask() {
        // Any earlier task is stopped first so only one readout loop runs; running is set true
        // only after stopTask has cleared it.
        stopTask();
        running = true;
        task = (MyAsyncTask) new MyAsyncTask().execute();
    }

    private void stopTask() {
        if (task != null) {
            running = false;
            task.cancel(true);
            task = null;
        }
    }

    @Override
    protected void onResume() {
        // Hiding and re-showing the SurfaceView releases and recreates its surface, so
        // surfaceCreated runs again and starts a new DrawThread after onPause stopped the old one.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        sv.setVisibility(View.GONE);
        sv.setVisibility(View.VISIBLE);

        // Both sensors are registered at normal rate; their events alternate in onSensorChanged,
        // each recomputing tilt from the latest values of both.
        mSensorManager.registerListener(this, aSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        init();

        startTask();
    }

    @Override
    public void onPause() {
        isDraw = false;
        if (mAdView != null) {
            mAdView.pause();
        }
        mSensorManager.unregisterListener(this);
        super.onPause();
        stopTask();
    }

    /**
     * Trim threshold for the smoothing windows; update_gyro_data trims above 4 and then appends,
     * so each window holds at most 5 samples.
     */
    private final int GYRP_SAMPLE_COUNT = 4;
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the array for this event's sensor is replaced; the other keeps its last reading.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        }
        float rollDegree = 0;
        float pitchDegree = 0;
        // Each angle is arccos(component / g) minus 90°, which equals minus arcsine: a component
        // of 0 gives 0°, one of g/2 gives 60° − 90° = −30°.
        if (mHasAcceleroMeterOnly) {
            Log.e(TAG, "[method]onSensorChanged(line: 787) --- : 用重力加速度");
            // Length of the gravity vector, used to normalise each axis component.
            double g = (float) Math.sqrt((double) accelerometerValues[0] * accelerometerValues[0]
                    + (double) accelerometerValues[1] * accelerometerValues[1]
                    + (double) accelerometerValues[2] * accelerometerValues[2]);
            // Index 0 of the accelerometer feeds pitchDegree, and index 1 further down feeds
            // rollDegree.
            double value = accelerometerValues[0];
            // Clamping to ±g and then the ratio to ±1 keeps rounding from passing acos a value
            // outside its domain, which would yield NaN.
            if (value > g) {
                value = g;
            }
            if (value < -g) {
                value = -g;
            }
            double temp = value/g;
            if (temp > 1) {
                temp = 1;
            } else if (temp < -1) {
                temp = -1;
            }
            double angle = Math.acos(temp) - Math.PI/2;
            pitchDegree = (float)Math.toDegrees(angle);

            Log.e(TAG, "[method]onSensorChanged(line: 808) --- xDegree: " + pitchDegree);
            value = accelerometerValues[1];
            if (value > g) {
                value = g;
            }
            if (value < -g) {
                value = -g;
            }

            temp = value/g;
            if (temp > 1) {
                temp = 1;
            } else if (temp < -1) {
                temp = -1;
            }
            angle = Math.acos(temp) - Math.PI/2;
            rollDegree = (float)Math.toDegrees(angle);
        } else {
            Log.e(TAG, "[method]onSensorChanged(line: 829) --- 磁場sensor: ");
            float[] values = new float[3];
            float[] R = new float[9];
            // getRotationMatrix combines gravity and geomagnetic readings into R, and
            // getOrientation fills azimuth, then two tilt angles in radians; index 1 becomes
            // rollDegree and index 2 pitchDegree.
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, values);
            values[1] = (float)Math.toDegrees(values[1]); // 翻滚
            values[2] = (float)Math.toDegrees(values[2]);
            rollDegree = values[1];
            pitchDegree = values[2]; // 俯仰
            // Folds pitch into [−90, 90] to match the accelerometer path: 120 becomes 60, −150
            // becomes −30.
            if (pitchDegree > 90) {
                pitchDegree = 180 - pitchDegree;
            }
            if (pitchDegree < -90) {
                pitchDegree = -180 - pitchDegree;
            }
        }


        // Offsets come from onclick_calibrate; the X offset is taken from pitch and the Y offset
        // from roll, so the pose at calibration reads zero.
        if (mIsCalibrate2) {
                rollDegree-= mCalibrate2Y;
                pitchDegree -= mCalibrate2X;
        }
        if (!isLocked) {
            update_gyro_data(pitchDegree, rollDegree);
        }
    }


    private float round_it(float value, int d) {
        // Scales by ten to the power d, rounds and scales back: 2.46 with d 1 gives round(24.6) =
        // 25, then 2.5; d 0 rounds to a whole number.
        int e = (int) Math.pow(10, d);
        return Math.round(value * e) / (float) e;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public int dip2px(Context context, double dip) {
        // Adding 0.5 before truncation rounds positive values: 1.5 dp at density 3 gives 4.5 + 0.5
        // = 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5);
    }

    public void save_record2() {
        // Debounce shared with lock_unlock through mTimeSaveRecord.
        if ((System.currentTimeMillis() - mTimeSaveRecord) < 500) {
            return;
        }
        mTimeSaveRecord = System.currentTimeMillis();
        // The record is built from the displayed text, so it matches the screen, including frozen
        // values while locked; a wide space separates the two axes.
        String x = tv_2d_degree_x.getText().toString() + "　" + tv_2d_degree_y.getText().toString();
        // Commas become dots so stored records use one decimal separator; onclick_view_record
        // converts them back for the France locale.
        tideup_record(x.replace(",", "."));

        // Cancelling the previous toast stops rapid saves from queueing a line of toasts.
        if (myToast != null) {
            myToast.cancel();
        }
        myToast = Toast.makeText(this, getResources().getString(R.string.str_after_save_record) + "\n " + x, Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * Shifts records up by one key and writes the new one into d2_record1, so d2_record1 is always
     * the newest. When full, count becomes 19, records 1..19 move to 2..20 and the old record 20
     * is overwritten.
     */
    private  void tideup_record(String new_value) {

        // Once the list is full the count stays the same and the oldest record is overwritten
        int count = mRecord_count;
        if (count == MAX_RECORD_COUNT) {
            count--;
        } else {
            mRecord_count = count + 1;
        }
        String key;
        String value;
        String next_key;
        // Iterating from the highest index down copies each record before its own key is
        // overwritten by the one below it.
        for (int i = count; i > 0; i--) {
            key = "d2_record" + String.valueOf(i);
            value = SharedPreferenceUtil.getInstance(mContext).getString(key, "");
            next_key = "d2_record" + String.valueOf(i+1);
            SharedPreferenceUtil.getInstance(mContext).setValue(next_key, value);

        }

        //get time
        Date date = Calendar.getInstance().getTime();
        // Locale.US keeps the date in ASCII digits; the first 10 characters are the date and index
        // 11 starts the rest, which onclick_view_record depends on.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
        String string_date = df.format(date);
        // The stored value is the timestamp, a wide space, then the reading wrapped in bold blue
        // HTML, rendered later by Html.fromHtml.
        string_date = string_date + "　<b><font color=\"#022296\">" + new_value + "</font></b>";

        // The count is written after the shift, so it includes the new record.
        SharedPreferenceUtil.getInstance(mContext).setValue("d2_record_count", mRecord_count);
        SharedPreferenceUtil.getInstance(mContext).setValue("d2_record1", string_date);
    }




    /**
     * Walks records newest first and emits a green date header whenever an entry's date differs
     * from the previous one, so same-day entries share one header; the fixed starting value of
     * last_date means the first entry normally gets one.
     */
    public void onclick_view_record(View btn) {
        String prefix = "";
        String last_date = "2004-04-10";
        for (int i = 1; i <= mRecord_count; i++) {

            String d2_key = "d2_record" + String.valueOf(i);
            String drecord = SharedPreferenceUtil.getInstance(mContext).getString(d2_key, "");
            String d = drecord.substring(0, 10);
            if (!d.equals(last_date)) {
                last_date = d;
                prefix = prefix + "<b>" + "<font color=\"#028008\">" + d + "</font></b><br>";
            }
            // The comparison is by reference; when localeFormat is the LOCALE_FRANCE object, dots
            // return to commas for display.
            if (localeFormat == LOCALE_FRANCE) {
                prefix = prefix + drecord.substring(11, drecord.length()).replace(".", ",") + "<br>";
            } else {
                prefix = prefix + drecord.substring(11, drecord.length()) + "<br>";
            }


        }

        String dialog_title = getResources().getString(R.string.dialog_title_view_records);

        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(dialog_title);
        mDialog.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Clearing resets the count to zero and blanks d2_record1; higher keys stay in preferences
        // but are never read, because the loop stops at the count and later saves shift over them.
        mDialog.setNegativeButton(getResources().getString(R.string.dialog_btn_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferenceUtil.getInstance(mContext).setValue("d2_record_count", 0);
                SharedPreferenceUtil.getInstance(mContext).setValue("d2_record1", "");
                mRecord_count = 0;
                Toast.makeText(D2Activity.this, getResources().getString(R.string.str_after_clear_records), Toast.LENGTH_SHORT).show();
            }
        });
        // Legacy mode renders the bold, font-colour and line-break tags built above.
        mDialog.setMessage(Html.fromHtml(prefix, Html.FROM_HTML_MODE_LEGACY));
        mDialog.show();
    }

    public void onclick_exit(View view) {
        finish();
    }

    public void onclick_save_record(View view) {
        save_record2();
    }

    public void onclick_lock_unlock(View view) {
        lock_unlock();
    }

    /**
     * Turning on captures the current smoothed readings as offsets; since they are subtracted
     * before smoothing, the display settles to zero once the five-sample window refills. Turning
     * off zeroes the offsets.
     */
    public void onclick_calibrate(View view) {
        mIsCalibrate2 = !mIsCalibrate2;
        if (mIsCalibrate2) {
            mCalibrate2Y = mCurrentY;
            mCalibrate2X = mCurrentX;
        } else {
            mCalibrate2Y = 0;
            mCalibrate2X = 0;
        }
        if (myToast != null) {
            myToast.cancel();
        }
        if (mIsCalibrate2) {
            myToast = Toast.makeText(this, getResources().getString(R.string.str_calibration_on), Toast.LENGTH_LONG);
        } else {
            myToast = Toast.makeText(this, getResources().getString(R.string.str_calibration_off), Toast.LENGTH_LONG);
        }
        myToast.show();
        if (mIsCalibrate2) {

            iv_2d_calibrate.setImageDrawable(getResources().getDrawable(R.drawable.calibrate2_on));
            // Orange background marks calibration as active; translucent white marks it off.
            ll_2d_calibrate.setBackgroundColor(0xFFF48024);
        } else {
            iv_2d_calibrate.setImageDrawable(getResources().getDrawable(R.drawable.calibrate2_off));
            ll_2d_calibrate.setBackgroundColor(0x44FFFFFF);
        }

    }

    private void lock_unlock() {
        // Shares the 500 ms debounce with save_record2, so a lock toggle right after a save is
        // ignored and vice versa.
        if ((System.currentTimeMillis() - mTimeSaveRecord) < 500) {
            return;
        }
        mTimeSaveRecord = System.currentTimeMillis();

        isLocked = !isLocked;

        if (isLocked) {

            iv_2d_lock_unlock.setImageDrawable(getResources().getDrawable(R.drawable.lock));
            ll_2d_lock_unlock.setBackgroundColor(0xFFF48024);
        } else {
            iv_2d_lock_unlock.setImageDrawable(getResources().getDrawable(R.drawable.unlock));
            ll_2d_lock_unlock.setBackgroundColor(0x44FFFFFF);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            lock_unlock();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            save_record2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Surface callback that owns drawing: computes the layout when the surface is created, runs
     * DrawThread, and stops it when the surface is destroyed.
     */
    private class DoThings implements SurfaceHolder.Callback {
        private Paint  paint;
        private DrawThread drawThread;


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            svWidth = sv.getWidth();
            svHeight = sv.getHeight();
            // In portrait the circle side is the width minus margin, indented by one tube
            // thickness on the left and dropped a third of the spare height plus a tube thickness.
            // Width 1080, margin 18, height 1920 give side 1062, X1 138, X2 1062, Y1 424, Y2 1348.
            if (svHeight > svWidth) {
                standardWidth = svWidth - margin_right;
                bigCircleX1 = (int) round_it(standardWidth * level_percent / 100f, 0);
                bigCircleY1 = (int) round_it((svHeight - standardWidth) / 3f + standardWidth * level_percent / 100f, 0);
                bigCircleX2 = (int) round_it(standardWidth, 0);
                bigCircleY2 = (int) round_it((svHeight - standardWidth) / 3f + standardWidth, 0);
            } else {
                // Landscape centres the circle horizontally and keeps one tube thickness above it.
                standardWidth = svHeight - margin_right;
                bigCircleX1 = (int) round_it((svWidth - standardWidth) / 2f + standardWidth * level_percent / 100f, 0);
                bigCircleY1 = (int) round_it(standardWidth * level_percent / 100f, 0);
                bigCircleX2 = (int) round_it((svWidth - standardWidth) / 2f + standardWidth, 0);
                bigCircleY2 = (int) round_it(standardWidth, 0);
            }

            level_height = standardWidth * level_percent /100;
            // Scales the bubble to one sixth of standardWidth: 1062 / 6 = 177 px, whatever the
            // image's own width.
            ratio_bubble = (float)(standardWidth / bubble_width * (1d/6d));
            bubble_scale = (int) round_it(bubble_width * ratio_bubble, 0);
            bubble_radius_scale = (int) round_it(bubble_width * ratio_bubble / 2f, 0);

            // The tube bubble fills the tube thickness minus padding on both sides: 138.06 − 36 =
            // 102 px, radius 51.
            bubble2_scale = (int) round_it(level_height - level_padding_px * 2f, 0);
            bubble2_radius_scale = (int) round_it(bubble2_scale / 2, 0);

            // The inner ring sits 3 dp outside the circle bubble: radius 89 + 9 = 98 px at density
            // 3.
            radius_inner_circle = bubble_radius_scale + dip2px(mContext, inner_circle_extend_dp);

            // With the example box, centre is 138 + 924 / 2 = 600 and 424 + 462 = 886.
            center_x = bigCircleX1 + (bigCircleX2 - bigCircleX1)/2;
            center_y = bigCircleY1 + (bigCircleY2 - bigCircleY1)/2;
            // Travel limit (924 − 177) / 2 = 373.5 px gives 24.9 px per degree at 15°; the tubes
            // get (924 − 102) / 30 = 27.4 px per degree.
            radius_max_go = round_it(((bigCircleX2 - bigCircleX1) - bubble_scale)/2f, 1);
            pxPerDegree = radius_max_go/(bubbleMaxDegree);
            pxPerDegree2 = (bigCircleX2 - bigCircleX1 - bubble2_scale)/(bubbleMaxDegree*2f);
            bubbleScaled = Bitmap.createScaledBitmap(bubble, bubble_scale, bubble_scale, true);
            bubble2Scaled = Bitmap.createScaledBitmap(bubble, bubble2_scale, bubble2_scale, true);

            // isDraw must be true before the thread starts, or its loop exits at once.
            isDraw = true;
            drawThread = new DrawThread();
            paint = new Paint();
            drawThread.start();

        }

        private  void  drawUI()
        {
            // lockCanvas can return null while the surface is unavailable, and that frame is
            // skipped; unlocking in finally posts the frame even if drawing throws.
            Canvas mCanvas = null;
            try {
                mCanvas = holder.lockCanvas();  //对整个SurfaceView对象锁定
                if (mCanvas != null)
                    drawCanvas(mCanvas);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                if(mCanvas != null)
                    holder.unlockCanvasAndPost(mCanvas);   //释放对象,并且提交修改
            }
        }

        /**
         * Converts degree magnitudes to a pixel offset and, beyond radius_max_go, rescales it
         * along the same angle onto that radius. Signs then restore the quadrant, and subtracting
         * the radius gives the bitmap's top-left. 20° and 0° give 498 px, clamped to 373.5.
         */
        private Coordinate getCoordinate(float x, float y) {
            float xTemp = Math.abs(x);
            float yTemp = Math.abs(y);
            float xTemp2 =  xTemp * pxPerDegree;
            float yTemp2 =  yTemp * pxPerDegree;
            double mGoDistancePx = Math.sqrt(xTemp2 * xTemp2 + yTemp2 * yTemp2);
            int goDistance = (int)mGoDistancePx;
            if (goDistance > radius_max_go) {
                // Both parts are non-negative here, so atan gives a first-quadrant angle; with x
                // zero the ratio is infinite and atan returns 90°.
                float angle = (float)Math.toDegrees(Math.atan(yTemp2/xTemp2));
                xTemp2 = (float)Math.cos(Math.toRadians(angle)) * radius_max_go;
                yTemp2 = (float)Math.sin(Math.toRadians(angle)) * radius_max_go;
            }

            Coordinate coordinate = new Coordinate();
            if (x > 0) {
                coordinate.x = (int)(center_x + xTemp2 - bubble_radius_scale);
            } else {
                coordinate.x = (int)(center_x - xTemp2 - bubble_radius_scale);
            }
            if (y > 0) {
                coordinate.y = (int)(center_y + yTemp2 - bubble_radius_scale);
            } else {
                coordinate.y = (int)(center_y - yTemp2 - bubble_radius_scale);
            }
            return coordinate;
        }

        /**
         * Clamps the tilt to ±15°, converts with pxPerDegree2 and returns the bubble's top-left in
         * the horizontal tube; y is ignored. At 15°, x = 600 + 411 − 51 = 960, so the right edge
         * reaches 1062.
         */
        private Coordinate getHorizontalCoordinate(float x, float y) {

            float x2;
            if (x > bubbleMaxDegree) {
                x2 = bubbleMaxDegree;
            } else if (x < -bubbleMaxDegree){
                x2 = -bubbleMaxDegree;
            } else {
                x2 = x;
            }

            float x_pos = x2 * pxPerDegree2;

            Coordinate coordinate = new Coordinate();
            coordinate.x = (int)(round_it(center_x + x_pos - bubble2_radius_scale, 2));
            coordinate.y = (int)round_it(bigCircleY1 - level_height + level_padding_px, 0);
            return coordinate;
        }

        /**
         * Same as the horizontal case for the vertical tube, with x ignored; the left edge lands
         * on the tube's padding, 138 − 138.06 + 18 ≈ 18.
         */
        private Coordinate getVerticalCoordinate(float x, float y) {

            float y2;
            if (y > bubbleMaxDegree) {
                y2 = bubbleMaxDegree;
            } else if (y < -bubbleMaxDegree){
                y2 = -bubbleMaxDegree;
            } else {
                y2 = y;
            }
            float y_pos = y2 * pxPerDegree2;

            Coordinate coordinate = new Coordinate();
            coordinate.y = (int)(round_it(center_y + y_pos - bubble2_radius_scale, 2));
            coordinate.x = (int)round_it(bigCircleX1 - level_height + level_padding_px, 0);
            return coordinate;
        }

        /**
         * Finds the point on the main circle's edge in the direction of the tilt, the outer end of
         * the dashed guide line.
         */
        private Coordinate getPathCoordinate( float x, float y) {

            float yA = Math.abs(y);
            float xA = Math.abs(x);
            float radius_inner = (bigCircleX2 - bigCircleX1)/2;
            float angle = (float)Math.toDegrees(Math.atan(yA/xA));
            float x_pos = (float)Math.cos(Math.toRadians(angle)) * radius_inner;
            float y_pos = (float)Math.sin(Math.toRadians(angle)) * radius_inner;

            Coordinate coordinate = new Coordinate();
            if (x > 0) {
                coordinate.x = (int)(bigCircleX1 + radius_inner + x_pos);
            } else {
                coordinate.x = (int)(bigCircleX1 + radius_inner - x_pos);
            }
            if (y > 0) {
                coordinate.y = (int)(bigCircleY1 + radius_inner + y_pos);
            } else {
                coordinate.y = (int)(bigCircleY1 + radius_inner - y_pos);
            }

            return coordinate;
        }

        /**
         * Painting order matters: background, filled shapes, guide line, bubbles, then outlines
         * last so the rings and ticks stay visible over the bubbles. X is negated before mapping,
         * Y is not.
         */
        private  void drawCanvas(Canvas mCanvas){
            paint.setColor(getResources().getColor(R.color.colorBackground2D)); //背景颜色
            paint.setStyle(Paint.Style.FILL);
            mCanvas.drawPaint(paint); //清屏


            Paint mInsidePaint = new Paint();
            mInsidePaint.setStyle(Paint.Style.FILL);
            mInsidePaint.setColor(getResources().getColor(R.color.colorInside2D)); // 圆圈内侧颜色
            mInsidePaint.setAntiAlias(true);

            // Horizontal tube spanning the circle's width just above it, inset by the padding top
            // and bottom.
            RectF oval2 = new RectF();
            oval2.left = bigCircleX1;
            oval2.top = bigCircleY1 - level_height + level_padding_px;
            oval2.right = bigCircleX2;
            oval2.bottom = bigCircleY1 - level_padding_px;
            mCanvas.drawRoundRect(oval2, bubble2_radius_scale, bubble2_radius_scale, mInsidePaint);

            // Vertical tube along the left edge spanning the circle's height.
            RectF oval3 = new RectF();
            oval3.left = 0 + level_padding_px;
            oval3.top = bigCircleY1;
            oval3.right = 0 + level_height - level_padding_px;
            oval3.bottom = bigCircleY2;
            mCanvas.drawRoundRect(oval3, bubble2_radius_scale, bubble2_radius_scale, mInsidePaint);

            // init Rect Rect(int left, int top, int right, int bottom)
            Rect mRect = new Rect(bigCircleX1, bigCircleY1, bigCircleX2, bigCircleY2);
            RectF mRectF = new RectF(mRect);
            mCanvas.drawOval(mRectF, mInsidePaint);

            //path
            Coordinate coordinate = getPathCoordinate(mCurrentX2 * -1f, mCurrentY2);
            // When both tilts are exactly zero, atan(0/0) yields NaN, which casts to 0 for both
            // coordinates, so no guide line is drawn on a level surface.
            if (coordinate.x != 0 || coordinate.y != 0) {
                //path
                Paint  paint1 = new Paint();
                paint1.reset();//重置
                paint1.setAntiAlias(true);
                paint1.setStyle(Paint.Style.STROKE);//设置非填充
                paint1.setColor(Color.YELLOW);
                paint1.setStrokeWidth(lineWidth_px);
                // Dashes of 15 px on and 15 px off, starting 2 px into the pattern.
                paint1.setPathEffect(new DashPathEffect(new float[] { 15, 15, 15, 15}, 2));
                Path path = new Path();
                path.moveTo(coordinate.x, coordinate.y);
                path.lineTo(center_x, center_y);
                mCanvas.drawPath(path, paint1);

            }

            Coordinate coordinate2 = getCoordinate(mCurrentX2 * -1f, mCurrentY2);
            mCanvas.drawBitmap(bubbleScaled, coordinate2.x, coordinate2.y, null);


            Coordinate coordinate3 = getHorizontalCoordinate(mCurrentX2 * -1f, mCurrentY2);
            mCanvas.drawBitmap(bubble2Scaled, coordinate3.x, coordinate3.y, null);

            Coordinate coordinate4 = getVerticalCoordinate(mCurrentX2 * -1f, mCurrentY2);
            mCanvas.drawBitmap(bubble2Scaled, coordinate4.x, coordinate4.y, null);

            //outer and inner circle outlines
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);//抗锯齿
            paint2.setColor(Color.BLACK);
            paint2.setStrokeWidth(lineWidth_px);
            paint2.setStyle(Paint.Style.STROKE);//空心
            mCanvas.drawOval(mRectF, paint2);
            // Square around the centre sized by radius_inner_circle, for the inner ring.
            mRect = new Rect((int)(center_x - radius_inner_circle), (int)(center_y - radius_inner_circle),
                    (int)(center_x + radius_inner_circle), (int)(center_y + radius_inner_circle));

            RectF mRectF2 = new RectF(mRect);
            mCanvas.drawOval(mRectF2, paint2);
            // 画一条线
            Paint paint3 = new Paint();
            paint3.setColor(Color.BLACK);
            paint3.setStrokeWidth(lineWidth_px);
            // Crosshair arms run from the circle edge to the inner ring only, leaving the ring's
            // interior clear.
            mCanvas.drawLine(bigCircleX1, center_y, center_x - radius_inner_circle, center_y, paint3);
            mCanvas.drawLine(center_x + radius_inner_circle, center_y, bigCircleX2, center_y, paint3);
            mCanvas.drawLine(center_x, bigCircleY1, center_x, center_y - radius_inner_circle, paint3);
            mCanvas.drawLine(center_x, center_y + radius_inner_circle, center_x, bigCircleY2, paint3);


            Paint paint5 = new Paint();
            paint5.setAntiAlias(true);//抗锯齿
            paint5.setColor(Color.BLACK);
            paint5.setStrokeWidth(borderWidth_px);
            paint5.setStyle(Paint.Style.STROKE);
            mCanvas.drawRoundRect(oval2, bubble2_radius_scale, bubble2_radius_scale, paint5);

            // Tick marks at centre ± tube bubble radius show where a level bubble should sit in
            // the horizontal tube.
            mCanvas.drawLine(center_x - bubble2_radius_scale, bigCircleY1 - level_height + level_padding_px,
                    center_x - bubble2_radius_scale, bigCircleY1 - level_padding_px, paint3);

            mCanvas.drawLine(center_x + bubble2_radius_scale, bigCircleY1 - level_height + level_padding_px,
                    center_x + bubble2_radius_scale, bigCircleY1 - level_padding_px, paint3);


            mCanvas.drawRoundRect(oval3, bubble2_radius_scale, bubble2_radius_scale, paint5);

            // Matching tick marks on the vertical tube, at center_y ± the bubble radius.
            mCanvas.drawLine(0 + level_padding_px, center_y - bubble2_radius_scale,
                    0 + level_height - level_padding_px, center_y - bubble2_radius_scale, paint3);


            mCanvas.drawLine(0 + level_padding_px, center_y + bubble2_radius_scale,
                    0 + level_height - level_padding_px, center_y + bubble2_radius_scale, paint3);




        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (this) {
                isDraw = false;
            }
            // Waits for the frame in progress, so nothing draws on the released surface.
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Repaints every mDelay ms until isDraw turns false, reading mCurrentX2/mCurrentY2 as they
         * stand when each frame is drawn.
         */
        private class DrawThread extends Thread {
            @Override
            public void run() {
                synchronized (this) {
                    while (isDraw) {
                        drawUI();
                        try {
                            sleep(mDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                super.run();
            }
        }
    }
    /**
     * Appends the new sample to each window, averages, rounds to one decimal and copies the result
     * into the X2/Y2 fields read by DrawThread. Samples 1.0, 1.2, 1.1, 0.9 and 1.3 average to 1.1.
     */
    public void update_gyro_data(Float x, Float y) {
        // Trimming happens before the append: at 5 samples, 5 > 4 removes the oldest, leaving 4,
        // and the append restores 5, so the window never exceeds 5.
        if (array_x.size() > GYRP_SAMPLE_COUNT) {
            array_x.remove(0);
        }
        if (array_x.size() > GYRP_SAMPLE_COUNT) {
            array_x.remove(0);
        }
        if (array_y.size() > GYRP_SAMPLE_COUNT) {
            array_y.remove(0);
        }
        if (array_y.size() > GYRP_SAMPLE_COUNT) {
            array_y.remove(0);
        }

        array_x.add(x);
        array_y.add(y);

        float sum_x = 0f;
        float sum_y = 0f;

        for (float value : array_x) {
            sum_x = sum_x + value;
        }
        mCurrentX = round_it(sum_x / array_x.size(), 1);
        mCurrentX2 = mCurrentX;
        for (float value : array_y) {
            sum_y = sum_y + value;
        }
        mCurrentY = round_it(sum_y / array_y.size(), 1);
        mCurrentY2 = mCurrentY;
    }
}
