/*
 * Runs a landscape bubble level. It turns accelerometer readings, plus magnetic-field readings
 * when that sensor exists, into a tilt angle in degrees. onSensorChanged computes the angle,
 * subtracts the optional calibration offset and passes it to update_gyro_data, which averages
 * recent samples into mCurrentY and mCurrentY2. Two loops read that shared state. MyAsyncTask
 * calls update_UI on the main thread every mDelayMS to compare against the target, colour the
 * tolerance bands and beep. The DrawThread inside DoThings repaints the SurfaceView every mDelay
 * and places the bubble from mCurrentY2. Settings come from SharedPreferenceUtil in init(), which
 * runs in both onCreate and onResume; saved readings are kept under keys record1..recordN, newest
 * first.
 */
package com.torsario.level;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.torsario.level.utils.DialogSimpleUtils;
import com.torsario.level.utils.RepeatListener;
import com.torsario.level.utils.SharedPreferenceUtil;

import hk.torsario.level.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


public class MainActivity extends BaseActivity implements SensorEventListener {

	/**
	 * Banner ad view; onResume resumes it, onPause pauses it and onDestroy destroys it.
	 */
	private AdView mAdView;

	/**
	 * Placeholder text shown as the last record whenever the stored last_record is blank; loaded
	 * in init and reused when records are cleared.
	 */
	private String str_no_record;
	/**
	 * Shows how many consecutive update ticks have stayed inside tolerance band 1 while auto-stop
	 * beeping is enabled.
	 */
	private TextView tv_perfect_count;
	/**
	 * Shown instead of the count once that count passes mAutoStopCountMax and beeping has stopped.
	 */
	private ImageView iv_sound_mute;
	/**
	 * Calculator hint icon; onResume shows it only while the stored count_view_calc is below 1.
	 */
	private ImageView iv_calculator;

	//控件们
	private ImageView iv_sound_on_off;
	private ImageView iv_calibrate_on_off;
	/**
	 * Overlay shown by init when the device has no accelerometer; onclick_hide_no_sensor hides it.
	 */
	private RelativeLayout ll_no_sensor;
	private TextView tv_no_sensor_details;

	/**
	 * The raw bitmaps below are decoded at half size in init; the *Scaled copies are rebuilt in
	 * surfaceCreated for the current surface size.
	 */
	private Bitmap bg_1000x200;
	private Bitmap bg_1200x200;
	private Bitmap bubble;
	private Bitmap end;
	private Bitmap bgScaled;
	private Bitmap bubbleScaled;
	private Bitmap endScaled;

	/**
	 * True when an accelerometer exists but no magnetic sensor does; onSensorChanged uses it to
	 * pick the angle formula.
	 */
	private boolean mHasAcceleroMeterOnly = false;

	/**
	 * Range and starting position of the music-stream volume seek bar, both read from the
	 * AudioManager in init.
	 */
	private int max_volume;
	private int cur_volume;

	private SeekBar sbar_volume;
	private AudioManager mAudioManager;



	/**
	 * Releases the ad view, stops the UI ticker and frees the tone generator under its lock, so a
	 * playTone already running finishes first and later calls find null and return.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		stopTask();
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * Loop flag for MyAsyncTask. startTask sets it true; stopTask, or onCancelled while no newer
	 * task exists, sets it false.
	 */
	private boolean running = true;
	/**
	 * Periodic UI refresher: the background loop calls publishProgress and then sleeps mDelayMS.
	 * Each publish runs update_UI on the main thread, so the readout and beeps refresh at the
	 * delay_ms preference (1000 ms by default).
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The loop ends only when running turns false. An interrupt from cancel(true) during
			// the sleep is caught, and the loop then re-reads the flag that stopTask has already
			// cleared.
			while (running == true) {
				try {
					publishProgress();
					Thread.sleep(mDelayMS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// 更新界面
			update_UI();
			super.onProgressUpdate();
		}

		@Override
		protected void onCancelled() {
			// 在调用AsyncTask.cancal(boolean)时触发，后台任务运行结束时，不会触发
			super.onCancelled();
			// Makes sure the loop condition is false once the task is cancelled, unless a newer
			// task has started since: a late onCancelled must not end that task's loop.
			if (task == null) {
				running = false;
			}
		}
	}
	
	
	/**
	 * Guards mToneGenerator among initAudioManager, playTone and onDestroy, which can run at
	 * different times in the lifecycle.
	 */
	private Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;
	/**
	 * Creates the tone generator only once, at volume 80 on the music stream. If construction
	 * fails, it stays null and playTone becomes a no-op. Also points the activity's volume control
	 * at that same stream.
	 */
	private void initAudioManager() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
					this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				} catch (Exception e) {
					e.printStackTrace();
					mToneGenerator = null;
				}
			}
		}
	}
	
	/**
	 * Beeps with a ToneGenerator tone type for toneTime milliseconds. It stays silent when sound
	 * is off, when the ringer is silent or vibrate, or when no generator exists.
	 */
	void playTone(int resID, int toneTime) {
		if (mSoundOn == false) {
			return;
		}
		int ringerMode = mAudioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			mToneGenerator.startTone(resID, toneTime);
		}
	}
	
	
	
	/**
	 * Smoothed angle shown as text; update_UI may replace it with its absolute value when
	 * mWithSign is false.
	 */
	private float mCurrentY;
	/**
	 * Same smoothed angle as mCurrentY but always signed. Drawing and calibration read it, so they
	 * keep the direction of tilt.
	 */
	private float mCurrentY2;
	private float mCurrentOZ;
	/**
	 * Current minus target, rounded to tenths; update_UI tests its magnitude against the three
	 * tolerances, narrowest first.
	 */
	private float mDifference;
	private float mTargetY;
	/**
	 * Period of the update ticker in ms, from delay_ms (default 1000).
	 */
	private int mDelayMS;
	/**
	 * Half-widths in degrees of the three bands, from tolerance1..3 (defaults 1, 4 and 15).
	 */
	private float mTolerance1;
	private float mTolerance2;
	private float mTolerance3;
	/**
	 * Tone types played for bands 1 to 3, read from tone1..tone3 and passed straight to playTone.
	 */
	private int mTone1;
	private int mTone2;
	private int mTone3;
	/**
	 * When false, target and current are both compared as magnitudes, so a tilt either way counts
	 * the same.
	 */
	private boolean mWithSign;
	/**
	 * Number of stored records; tideup_record keeps it between 0 and MAX_RECORD_COUNT.
	 */
	private int mRecord_count;
	private boolean mSoundOn;
	/**
	 * Timestamps for debouncing: set_target2 ignores calls within 700 ms, save_record2 within 990
	 * ms, and the back key exits only on a second press within 2000 ms.
	 */
	private long mTimeSetTarget;
	private long mTimeSaveRecord;
	private long mTimeExit;
	/**
	 * Most recent toast, cancelled before the next one is shown so messages replace each other
	 * instead of queuing.
	 */
	private Toast myToast;
	private Sensor mSensor;
	private SensorManager mSensorManager;

	// 添加显示加速度感应器的对象
	private Sensor aSensor;
	/**
	 * Latest reading of each sensor, replaced by a copy on each event; both stay all zeros until
	 * that sensor first reports.
	 */
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];


	/**
	 * Sliding window of recent angles. Because update_gyro_data trims to GYRP_SAMPLE_COUNT before
	 * adding, it holds at most five samples.
	 */
	private ArrayList<Float> array_y = new ArrayList<>();
	private final int GYRP_SAMPLE_COUNT = 4;

	private int MAX_RECORD_COUNT = 20;

	/**
	 * While calibration is on, mCalibrate1Y (the signed reading captured when it was switched on)
	 * is subtracted from each new angle.
	 */
	private boolean mIsCalibrate1;
	private float mCalibrate1Y;

	private TextView tv_target;
	private TextView tv_current;
	private Button btn_input_target;
	private Button btn_lock;
	private TextView tv_difference;
	private TextView tv_last_record_value;
	private TextView tv_record_count;
	private TextView tv_compare1_title;
	private TextView tv_compare2_title;
	private TextView tv_compare3_title;
	private TextView tv_compare1_text;
	private TextView tv_compare2_text;
	private TextView tv_compare3_text;

	private static final String DEGREE_SIGN = "\u00B0";


	/**
	 * Factors applied to the bubble bitmap's decoded size; surfaceCreated computes them from the
	 * surface size.
	 */
	private float ratio_w;
	private float ratio_h;
	private int end_scale_width;
	private int end_scale_height;
	private int bubble_scale_width;
	private int bubble_scale_height;
	/**
	 * Horizontal pixels the bubble moves per degree. The bubble offset is clamped to plus or minus
	 * bubbleMaxDegree (15) degrees.
	 */
	private float pxPerDegree;
	private int bubbleMaxDegree = 15;
	/**
	 * Width in pixels of the two black bars that mark the bubble's edges at rest.
	 */
	private int lineWidth = 4;
	private int bubble_x;
	private int bubble_y;
	private int end_x1;
	private int end_y1;
	private int end_x2;
	private int end_y2;
	/**
	 * Two vertical bars, each lineWidth wide, centred on the left and right edges of the bubble at
	 * its rest position and as tall as the bubble.
	 */
	private int rect1_x1;
	private int rect1_x2;
	private int rect1_y1;
	private int rect1_y2;
	private int rect2_x1;
	private int rect2_x2;
	private int rect2_y1;
	private int rect2_y2;
	private int bubble_height;
	private int bubble_width;
	private int end_height;
	private int end_width;
	//游戏循环控制变量等
	private volatile boolean isDraw = false;
	private SurfaceView sv;
	private SurfaceHolder holder;
	/**
	 * Surface callback; it owns the draw thread and the scaled layout.
	 */
	private final DoThings doThings = new DoThings();
	private MyAsyncTask task = null; // 后台任务

	private int svWidth;
	private int svHeight;
	/**
	 * Sleep between drawn frames in ms, so the bubble repaints about five times a second.
	 */
	private long mDelay = 200;
	private int frameCount = 0;

	/**
	 * Request code for the pre-Android-13 permission request; onRequestPermissionsResult handles
	 * only this code.
	 */
	public final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;

	/**
	 * Index 0 (reading images) and index 1 (camera) are the permissions the Android 13+ path asks
	 * for, one after the other.
	 */
	String[] required_permissions = {
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.CAMERA
	};
	/**
	 * Outcomes recorded by the launcher callbacks below; laser_click opens the laser screen only
	 * when both are true.
	 */
	boolean is_storage_image_permitted = false;
	boolean is_camera_access_permitted = false;
	String TAG = "Permission";

	//宣告權限執行後, 呼叫的函式, 使用了lambda
	private ActivityResultLauncher<String> request_permission_laucher_storage_images;
	private ActivityResultLauncher<String> request_permission_laucher_camera_access;

	//用來執行上述權限的動作
	public void requestPermissionStorageImages() {
		if (ContextCompat.checkSelfPermission(this, required_permissions[0]) == PackageManager.PERMISSION_GRANTED) { //有賦予, 則執行
			Log.d(TAG, required_permissions[0] + " Granted.");
			is_storage_image_permitted = true;

			//再檢查:
			requestPermissionCameraAccess();
		} else { //未賦予, 則要求授權
			request_permission_laucher_storage_images.launch(required_permissions[0]);
		}
	}
	/**
	 * Marks the camera as granted at once if it already is; otherwise asks, and the camera
	 * launcher's callback records the answer.
	 */
	public void requestPermissionCameraAccess() {
		if (ContextCompat.checkSelfPermission(this, required_permissions[1]) == PackageManager.PERMISSION_GRANTED) { //有賦予, 則執行
			Log.d(TAG, required_permissions[1] + " Granted (Main_1)!");
			is_camera_access_permitted = true;
		} else { //未賦予, 則要求授權
			request_permission_laucher_camera_access.launch(required_permissions[1]);
		}
	}
	{
		// Registration happens in an instance initializer because activity result launchers must
		// be registered before the activity reaches the started state.
		request_permission_laucher_storage_images = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> {
					if (isGranted) { //有賦予, 則執行
						Log.d(TAG, required_permissions[0] + " Granted!!");
						is_storage_image_permitted = true;
					} else {
						Log.d(TAG, required_permissions[0] + " Not Granted!!");
						is_storage_image_permitted = false;
					}

					// Continues to the camera request whether or not images were granted, so the
					// user is asked for both in one sequence.
					requestPermissionCameraAccess();
				}
		);
		request_permission_laucher_camera_access = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> {
					if (isGranted) { //有賦予, 則執行
						Log.d(TAG, required_permissions[1] + " Granted (Main_2)");
						is_camera_access_permitted = true;
					} else {
						Log.d(TAG, required_permissions[1] + " Not Granted (Main_2)");
						is_camera_access_permitted = false;
					}
				}
		);
	}


	/**
	 * Sets fullscreen landscape, edge-to-edge and keep-screen-on, hides the action bar, then
	 * inflates the layout before init so the views it looks up exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		EdgeToEdge.enable(this);

		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// requireNonNull throws a NullPointerException if the theme provides no action bar.
		Objects.requireNonNull(getSupportActionBar()).getHeight();
		// 隐藏标题栏
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		setContentView(R.layout.activity_main);
		// Pads the root from the system bars on the left, right and bottom, but only from the
		// caption bar at the top, so content can sit under the status bar area.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout),  (v, insets) -> {
			// Edge to Edge 的內邊距
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets systemBar2 = insets.getInsets(WindowInsetsCompat.Type.captionBar());
			v.setPadding(systemBars.left, systemBar2.top, systemBars.right, systemBars.bottom);

			return insets;
		});
		init();
	}

	/**
	 * Handles the legacy two-permission request. The map is pre-filled as granted, so a permission
	 * that was not in this request (because it was already granted) still counts as granted; each
	 * result in the callback then overwrites its entry.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
			Map<String, Integer> perms = new HashMap<>();
			perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

			if (grantResults.length > 0){
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				//判断权限
				if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// Both camera and storage write are granted: restarts the activity.
					restartActivity();

				}  else {
					boolean rationale_camera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
					boolean rationale_storage = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// When neither permission may show a rationale, the user has refused further
					// prompts, so the code offers a dialog leading to the app's settings page.
					if (!rationale_camera && !rationale_storage) { //不同意並且不再詢問
						DialogSimpleUtils dalog = new DialogSimpleUtils(this, "");
						dalog.setButtonOkText(getResources().getString(R.string.dialog_btn_go));
						dalog.setButtonCancelText(getResources().getString(R.string.dialog_btn_cancel));
						dalog.setTitleText(getResources().getString(R.string.str_notice_to_goto_setting));
						// A false result from the dialog restarts the activity instead of opening
						// settings.
						if (dalog.show() == false) {
							restartActivity();
							return;
						}
						// Opens this app's details page in system settings; onActivityResult
						// restarts the activity when the user comes back.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));

						try {
							startActivityForResult(intent, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else { //不同意, 未勾選不再詢問
						Toast.makeText(this, getResources().getString(R.string.str_notice_for_granting), Toast.LENGTH_LONG).show();
						restartActivity();
					}
				}
			}
		}
	}

	/**
	 * Starts MainActivity again with clear-top and clear-task flags; it is used after each
	 * permission outcome and after returning from settings.
	 */
	private void restartActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Restarts the activity for every result and request code, including the return from the
	 * settings page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		restartActivity();
	}

	//------ Permission 权限代码 Start
	private  boolean checkAndRequestPermissions() {

		//检查那些权限还没有被授权---------------------------
		int permissionCAMERA = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// Returns true only when camera and external-storage write are both granted. Otherwise it
		// requests only the missing ones and returns false, and the answer arrives in
		// onRequestPermissionsResult.
		int write_external_storage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (write_external_storage != PackageManager.PERMISSION_GRANTED){
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		//------------------------------------------

		//表示其中一个权限检查失败, 于是开启询问授权
		if (!listPermissionsNeeded.isEmpty()) {
			//请求权限 (ActivityCompat.requestPermissions)
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}


	/**
	 * Toggles calibration. Turning it on captures the current signed reading as the offset; for
	 * example, 2.3 captured makes a later raw 2.3 read 0. The window in array_y still holds
	 * uncalibrated samples, so the shown value settles over the next few sensor events. Turning it
	 * off resets the offset to 0.
	 */
	public void calibrate_click(View v){
		mIsCalibrate1 = !mIsCalibrate1;
		if(mIsCalibrate1 == true){
			mCalibrate1Y = mCurrentY2;
		} else {
			mCalibrate1Y = 0;
		}

		if(myToast != null){
			myToast.cancel();
		}
		if(mIsCalibrate1 == true){
			myToast = Toast.makeText(this, getResources().getString(R.string.str_calibration_on), Toast.LENGTH_LONG);
		} else {
			myToast = Toast.makeText(this, getResources().getString(R.string.str_calibration_off), Toast.LENGTH_LONG);
		}
		myToast.show();
		show_calibrate_picture();
	}

	public void laser_click(View v){
		// On API 33+ this tap starts the permission chain but navigates only if both flags are
		// already true. A tap that has to ask therefore does not open the screen; a later tap does
		// once both are granted.
		if (Build.VERSION.SDK_INT >= 33) { // Android 13 以上
			requestPermissionStorageImages();
			if(is_camera_access_permitted == true && is_storage_image_permitted == true){
				goto_LaserActivity();
			}
		} else {
			// On older versions this navigates only when both legacy permissions are already held;
			// otherwise the request is shown and nothing else happens.
			if (checkAndRequestPermissions()) {
				goto_LaserActivity();
				return;
			}
		}
	}
	//-------------------------------------------------------------

	private void goto_LaserActivity() {
		// Stops the draw loop before leaving; onResume restarts it if the surface survived.
		isDraw = false;
		Intent intent = new Intent(this, LaserActivity.class);
		startActivity(intent);
	}

	/**
	 * Probes the default camera by opening it and re-applying its own parameters. Any exception,
	 * including a null from open when there is no such camera, yields false, and a camera that did
	 * open is always released.
	 */
	public boolean isCameraCanUse() {
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			mCamera.setParameters(mCamera.getParameters());
		} catch (Exception e) {
			canUse = false;
		}
		if (mCamera != null) {
			mCamera.release();
		}
		return canUse;
	}


	//-------------------------------------------------------
	public void init() {

		// Loads resources, preferences, views, ads, sensors and audio. onResume calls it again, so
		// settings changed on another screen take effect on return. inSampleSize 2 decodes every
		// bitmap at half width and half height.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 2;
		bg_1000x200 = BitmapFactory.decodeResource(getResources(),R.drawable.level_bg, opts);
		bg_1200x200 = BitmapFactory.decodeResource(getResources(),R.drawable.level_bg_1200x200, opts);
		bubble = BitmapFactory.decodeResource(getResources(),R.drawable.bubble_oval, opts);
		end = BitmapFactory.decodeResource(getResources(),R.drawable.end, opts);

		// A bounds-only decode with the same sample size reports the halved dimensions, matching
		// the bitmaps decoded above; surfaceCreated scales from these sizes.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 2;
		BitmapFactory.decodeResource(getResources(), R.drawable.bubble_oval, options);
		bubble_height = options.outHeight; //圖片的長寬
		bubble_width = options.outWidth;

		BitmapFactory.decodeResource(getResources(), R.drawable.end, options);
		end_height = options.outHeight; //圖片的長寬
		end_width = options.outWidth; //圖片的長寬

		sv = findViewById(R.id.sv1);
		holder = sv.getHolder();// 获取接口
		holder.addCallback(doThings);

		// Each preference falls back to the default shown when it is absent, for example a 0
		// target and a 1000 ms update delay.
		mIsEnabledAutoStopBeeps = SharedPreferenceUtil.getInstance(mContext).getBoolean("isEnabledAutoStopBeeps", true);
		mAutoStopCountMax = SharedPreferenceUtil.getInstance(mContext).getInt("autoStopCountMax", 5);
		mTargetY = SharedPreferenceUtil.getInstance(mContext).getFloat("target_y", 0);
		mTolerance1 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance1", 1);
		mTolerance2 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance2", 4);
		mTolerance3 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance3", 15);
		mTone1 = SharedPreferenceUtil.getInstance(mContext).getInt("tone1", 45);
		mTone2 = SharedPreferenceUtil.getInstance(mContext).getInt("tone2", 5);
		mTone3 = SharedPreferenceUtil.getInstance(mContext).getInt("tone3", 16);
		mWithSign = SharedPreferenceUtil.getInstance(mContext).getBoolean("with_sign", false);
		mSoundOn = SharedPreferenceUtil.getInstance(mContext).getBoolean("sound_on", false);
		mDelayMS = SharedPreferenceUtil.getInstance(mContext).getInt("delay_ms", 1000);
		mRecord_count = SharedPreferenceUtil.getInstance(mContext).getInt("record_count", 0);
		mLastRecord = SharedPreferenceUtil.getInstance(mContext).getString("last_record", "");


		tv_target = findViewById(R.id.tv_target_value);
		tv_current = findViewById(R.id.tv_current_value);
		tv_difference = findViewById(R.id.tv_difference_text);
		tv_compare1_title = findViewById(R.id.tv_compare1_title);
		tv_compare2_title = findViewById(R.id.tv_compare2_title);
		tv_compare3_title = findViewById(R.id.tv_compare3_title);
		tv_compare1_text = findViewById(R.id.tv_compare1_text);
		tv_compare2_text = findViewById(R.id.tv_compare2_text);
		tv_compare3_text = findViewById(R.id.tv_compare3_text);
		tv_last_record_value = findViewById(R.id.tv_last_record_value);
		tv_record_count = findViewById(R.id.tv_record_count);

		tv_no_sensor_details = findViewById(R.id.tv_no_sensor_details);
		ll_no_sensor = findViewById(R.id.ll_no_sensor);

		// Labels each band with its range; for example tolerance 1 gives -1.0° ~ +1.0° in
		// localeFormat's number style.
		tv_compare1_text.setText(String.format(localeFormat, "-%.1f" + DEGREE_SIGN + " ~ +%.1f" + DEGREE_SIGN, mTolerance1, mTolerance1));
		tv_compare2_text.setText(String.format(localeFormat, "-%.1f" + DEGREE_SIGN + " ~ +%.1f" + DEGREE_SIGN, mTolerance2, mTolerance2));
		tv_compare3_text.setText(String.format(localeFormat, "-%.1f" + DEGREE_SIGN + " ~ +%.1f" + DEGREE_SIGN, mTolerance3, mTolerance3));
		tv_record_count.setText(String.valueOf(mRecord_count));

		btn_input_target = findViewById(R.id.btn_input_target);
		btn_lock = findViewById(R.id.btn_lock);
		//音量開關
		iv_sound_on_off = findViewById(R.id.iv_sound_on_off);
		iv_calibrate_on_off = findViewById(R.id.iv_calibrate_on_off);
		tv_perfect_count = findViewById(R.id.tv_perfect_count);
		iv_sound_mute = findViewById(R.id.iv_sound_mute);
		tv_perfect_count.setVisibility(View.INVISIBLE);
		iv_sound_mute.setVisibility(View.INVISIBLE);
		// If sound was saved as on but the ringer is not in normal mode, sound is switched off
		// (the XOR flips true to false) and the change is saved.
		if(mSoundOn == true){
			try {
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				if (audioManager != null) {
					int ringerMode = audioManager.getRingerMode();
					if (AudioManager.RINGER_MODE_NORMAL != ringerMode) {
						// 靜音或震動模式時關閉聲音
						mSoundOn ^= true;
						SharedPreferenceUtil.getInstance(mContext).setValue("sound_on", mSoundOn);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		show_sound_picture();
		show_calibrate_picture();

		// Initialises the ads library and requests a banner on every init pass.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Looks up the default accelerometer and magnetic sensors; either can be null on devices
		// without it.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		//-------------------------------------------------
		str_no_record = getResources().getString(R.string.str_no_record);
		//no sensor dialog
		if(aSensor == null){
			ll_no_sensor.setVisibility(View.VISIBLE);
		} else {
			if (mSensor == null) { //accelerometer only
				mHasAcceleroMeterOnly = true;
			}
		}

		// A blank or whitespace-only stored last record is shown as the placeholder text.
		if(mLastRecord.trim().equals("")){
			mLastRecord = str_no_record;
		}
		// Under the France locale, stored dots are shown as decimal commas.
		if (localeFormat == LOCALE_FRANCE) {
			tv_last_record_value.setText(mLastRecord.replace(".", ","));
		}
		else {
			tv_last_record_value.setText(mLastRecord);
		}

		//--------初始化------------------------------
		initAudioManager();


		//初始化SeekBar
		sbar_volume = findViewById(R.id.sbar_volume);
		// The seek bar maps directly to music-stream volume steps, from 0 to the stream maximum;
		// dragging sets the volume with no flags, so no system volume panel appears. Without an
		// AudioManager the bar is disabled.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager != null){
			max_volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			cur_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			sbar_volume.setMax(max_volume);
			sbar_volume.setProgress(cur_volume);
			//拖动进度条监听事件
			sbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					//设置声音
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}

				//开始拖动进度条时调用
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				//停止拖动进度条时调用
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		} else{
			sbar_volume.setEnabled(false);
		}
		iv_calculator = findViewById(R.id.iv_calculator);
	}
	/**
	 * Stops the draw loop before opening the 2D level screen.
	 */
	public void start_level_2d(View view) {
		isDraw = false; //要將多餘的thread關閉...
		Intent intent = new Intent(mContext, D2Activity.class);
		startActivity(intent);
	}
	public void onclick_hide_no_sensor(View view) {
		ll_no_sensor.setVisibility(View.GONE);
	}

	public void start_calculator(View view) {
		Intent intent = new Intent(mContext, CalculatorActivity.class);
		startActivity(intent);
	}

	//-------------------------------------------------------------
	private void update_UI() {
		// In unsigned mode the mTargetY field itself loses its sign. The stored preference keeps
		// the original until a new target is saved, and init re-reads it on the next resume.
		if(mWithSign == false){
			mTargetY = Math.abs(mTargetY);
			mCurrentY = Math.abs(mCurrentY);
		}
		// Example: target 2.0 and current 3.4 give 1.4; rounding removes float residue such as
		// 1.4000001. That value misses band 1 (1.0) and falls in band 2 (4.0).
		mDifference = round_it(mCurrentY - mTargetY, 1);
		tv_target.setText(String.valueOf(mTargetY));
		tv_current.setText(String.valueOf(mCurrentY));
		btn_input_target.setText(String.format(localeFormat, "%.1f" + DEGREE_SIGN, mTargetY));
		btn_lock.setText(String.format(localeFormat, "%.1f" + DEGREE_SIGN, mCurrentY));
		tv_difference.setText(String.format(localeFormat, "%.1f" + DEGREE_SIGN, mDifference));

		// Dims all six band labels to translucent black before at most one band is highlighted
		// below.
		tv_compare1_title.setTextColor(0x40000000);
		tv_compare2_title.setTextColor(0x40000000);
		tv_compare3_title.setTextColor(0x40000000);
		tv_compare1_text.setTextColor(0x40000000);
		tv_compare2_text.setTextColor(0x40000000);
		tv_compare3_text.setTextColor(0x40000000);

		// Band 1. With auto-stop enabled and max 5, ticks one to five show the count and beep. The
		// sixth tick makes the count 6, which exceeds 5, so it hides the count, shows the mute
		// icon and returns without a beep. The count then stays at 6 until the reading leaves band
		// 1.
		if (Math.abs(mDifference) <= mTolerance1) {
			tv_compare1_title.setTextColor(0xFFFF0000);
			tv_compare1_text.setTextColor(0xFFFF0000);
			if(mSoundOn == true){
				if(mIsEnabledAutoStopBeeps == true){
					if (mCurrentAutoStopCount <= mAutoStopCountMax) {
						mCurrentAutoStopCount++;
					}
					if (mCurrentAutoStopCount > mAutoStopCountMax) { //超過計數
						tv_perfect_count.setVisibility(View.INVISIBLE);
						iv_sound_mute.setVisibility(View.VISIBLE);
						return;
					} else { //計數顯示中
						tv_perfect_count.setVisibility(View.VISIBLE);
						tv_perfect_count.setText(String.valueOf(mCurrentAutoStopCount));
					}
				}
				else {
					mCurrentAutoStopCount = 0;
				}
				// Returns so the reset at the end does not clear the counter while the reading
				// stays in band 1.
				playTone(mTone1, 200);
				return;
			}
		} else if (Math.abs(mDifference) <= mTolerance2) {
			tv_compare2_title.setTextColor(0xB0FF0000);
			tv_compare2_text.setTextColor(0xB0FF0000);
			playTone(mTone2, 150);
		} else if (Math.abs(mDifference) <= mTolerance3) {
			tv_compare3_title.setTextColor(0x80FF0000);
			tv_compare3_text.setTextColor(0x80FF0000);
			playTone(mTone3, 150);
		}

		// Reached outside band 1, or in band 1 with sound off. It hides both indicators and resets
		// the counter, so the next entry into band 1 counts from 1 again.
		tv_perfect_count.setVisibility(View.INVISIBLE);
		iv_sound_mute.setVisibility(View.INVISIBLE);
		mCurrentAutoStopCount = 0;
	}
	
	
	
	/**
	 * Stops any earlier task first so only one ticker runs, and sets running before execute so the
	 * new loop does not exit straight away.
	 */
	private void startTask() {
		stopTask();
		running = true;
		
		task = (MyAsyncTask) new MyAsyncTask().execute();
	}

	/**
	 * Clears running and nulls task after cancel(true), so the old task's onCancelled finds task
	 * null. That handler leaves running alone only when startTask has already created a newer
	 * task.
	 */
	private void stopTask() {
		if (task != null) {
			running = false;
			task.cancel(true); // 调用AsyncTask.cancal(boolean)
			task = null;
		}
	}

	/**
	 * Runs init before restarting the loops so the ticker and drawing use freshly loaded
	 * preferences and bitmaps. Sensor listeners are registered each time because onPause removes
	 * them.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mAdView != null) {
			mAdView.resume();
		}

		mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		init();
		// A pause that kept the surface (a dialog over the screen) stopped the drawing: draw again.
		if (doThings.drawThread != null) {
			doThings.surfaceCreated(holder);
		}
		startTask();
		// The calculator hint stays visible only while count_view_calc is still below 1.
		int count_view_calc = SharedPreferenceUtil.getInstance(mContext).getInt("count_view_calc", 0);
		if(count_view_calc < 1) {
			iv_calculator.setVisibility(View.VISIBLE);

		} else {
			iv_calculator.setVisibility(View.GONE);
		}

	}



	@Override
	public void onPause() {
		// Clears isDraw and waits for the draw thread before anything else, so no frame is being
		// drawn while the activity pauses; the ticker is stopped after super.onPause.
		isDraw = false; //要將多餘的thread關閉...
		doThings.joinDrawThread();

		if (mAdView != null) {
			mAdView.pause();
		}

		// Removes this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);

		super.onPause();

		stopTask();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}



	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event updates only its own sensor's array; the angle below always uses the latest
		// stored pair.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticFieldValues = event.values.clone();
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values.clone();
		}

		float degree_z;
		// Accelerometer only: the angle is acos(aY / |a|) minus 90°. For example aY = 0 (lying
		// flat) gives 0°, and aY = 0.5·|a| gives 60° − 90° = −30°. A zero vector makes the ratio
		// NaN.
		if(mHasAcceleroMeterOnly == true) {
			/* 只有加速度傳感器的數據轉換成角度方法 */
			double aX = accelerometerValues[0];
			double aY = accelerometerValues[1];
			double aZ = accelerometerValues[2];
			float f = (float) Math.sqrt(aX * aX + aY * aY + aZ * aZ);
			// Clamps aY to the vector's length so rounding cannot push the ratio outside acos's
			// domain of −1 to 1.
			if (aY > f) {
				aY = f;
			}
			if (aY < -f) {
				aY = -f;
			}
			degree_z = (float) Math.toDegrees(Math.acos(aY / f) - Math.PI / 2.0);

		}
		else { //有都加速度和磁北極傳感器的數據轉換角度方法
			// With both sensors, the rotation matrix from gravity and magnetic field gives an
			// orientation whose index 1 (pitch, in radians) becomes the angle in degrees.
			float[] values = new float[3];
			float[] R = new float[9];
			SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
			SensorManager.getOrientation(R, values);
			degree_z = (float) Math.toDegrees(values[1]);
		}

		float my_value_z;
		// Calibration stores the signed reading (mCurrentY2) when it was switched on and subtracts
		// it from every later reading, so that pose reads as 0.
		if(mIsCalibrate1 == true){
			my_value_z = degree_z - mCalibrate1Y;
		}
		else{
			my_value_z = degree_z;
		}


		update_gyro_data(my_value_z);
	}

	/**
	 * Rounds to the given number of decimals with Math.round, which rounds halves upward: 1.25 at
	 * 1 decimal gives 12.5, then 13, then 1.3, while −1.25 gives −12.5, then −12, then −1.2.
	 */
	private float round_it(float num, int decimals) {
		int factor = (int)Math.pow(10, decimals);
		return (float) Math.round(num * factor) / factor;
	}

	
	/**
	 * Button handler; set_target2 is also bound to the volume-up key.
	 */
	public void set_target(View v){
		set_target2();
	}
	public void set_target2(){
		try {
			// Ignores calls within 700 ms of the last accepted one, so a held key or double tap
			// sets the target only once.
			if(System.currentTimeMillis() - mTimeSetTarget < 700){
				return;
			}
			mTimeSetTarget = System.currentTimeMillis();
			// tv_current holds String.valueOf(mCurrentY), which always uses a dot, so parseFloat
			// can read it. On a parse failure the catch leaves the target unchanged. In unsigned
			// mode the value is already non-negative.
			mTargetY = Float.parseFloat(tv_current.getText().toString());
			tv_target.setText(String.valueOf(mTargetY));

			SharedPreferenceUtil.getInstance(mContext).setValue("target_y", mTargetY);

			if(myToast != null){
				myToast.cancel();
			}
			myToast = Toast.makeText(this, getResources().getString(R.string.str_after_set_target) + " " + String.format(localeFormat, "%.1f" + DEGREE_SIGN, mTargetY), Toast.LENGTH_LONG);
			myToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//---------------------------------------------------------
	private int mEditingTargetNumber1;
	/**
	 * Dialog editing state: whole degrees (wrapping 0 to 89), tenths (0 to 9) and the sign; copied
	 * into mTargetY only on confirm.
	 */
	private int mEditingTargetNumber2;
	private boolean mEditingTargetIsNegative;
	
	/**
	 * Splits the target for editing. For example −12.5 gives negative, 125 tenths, whole 12 and
	 * tenths 5. The cast truncates, so any extra digits beyond tenths are dropped.
	 */
	public void input_target(View v){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.util_dialog_edit_target, null);

		final TextView tv_dialog_target_sign = layout.findViewById(R.id.tv_dialog_target_sign);
		final TextView tv_dialog_target_decimal = layout.findViewById(R.id.tv_dialog_target_decimal);
		final TextView tv_dialog_target_number1 = layout.findViewById(R.id.tv_dialog_target_number1);
		final TextView tv_dialog_target_number2 = layout.findViewById(R.id.tv_dialog_target_number2);
		final Button btn_dialog_target_sign = layout.findViewById(R.id.btn_dialog_target_sign);
		final Button btn_dialog_number1_plus = layout.findViewById(R.id.btn_dialog_number1_plus);
		final Button btn_dialog_number1_minus = layout.findViewById(R.id.btn_dialog_number1_minus);
		final Button btn_dialog_number2_plus = layout.findViewById(R.id.btn_dialog_number2_plus);
		final Button btn_dialog_number2_minus = layout.findViewById(R.id.btn_dialog_number2_minus);

		if (localeFormat == LOCALE_FRANCE) {
			tv_dialog_target_decimal.setText(",");
		}
		else {
			tv_dialog_target_decimal.setText(".");
		}

		//設定隱藏按鈕
		btn_dialog_target_sign.setEnabled(mWithSign);
		// In unsigned mode the sign button is disabled and hidden, so a new target can only be
		// non-negative.
		if(mWithSign == true){
			btn_dialog_target_sign.setVisibility(View.VISIBLE);
		} else {
			btn_dialog_target_sign.setVisibility(View.INVISIBLE);
		}
		//初始化number1和number2等的數值
		mEditingTargetIsNegative = (mTargetY < 0) ? true : false;
		float abs_targetY = Math.abs(mTargetY);
		if (mEditingTargetIsNegative == true) {
			tv_dialog_target_sign.setText("-");
		}
		else {
			tv_dialog_target_sign.setText("");
		}

		int target_1000 = (int) (abs_targetY * 10f);
		mEditingTargetNumber1 = target_1000 / 10;
		mEditingTargetNumber2 = target_1000 % 10;
		tv_dialog_target_number1.setText(String.valueOf(mEditingTargetNumber1));
		tv_dialog_target_number2.setText(String.valueOf(mEditingTargetNumber2));

		//设置按键事件Listener
		class BtnClickListener implements View.OnClickListener{
			/**
			 * One listener class serves all five buttons and dispatches on view id. It only
			 * changes the editing fields and their labels; nothing is saved until confirm.
			 */
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btn_dialog_target_sign){ //按鈕1
					mEditingTargetIsNegative = !mEditingTargetIsNegative;
					
					if (mEditingTargetIsNegative == true) {
						tv_dialog_target_sign.setText("-");
					}
					else {
						tv_dialog_target_sign.setText("");
					}
					return;
				}
				else if(v.getId() == R.id.btn_dialog_number1_plus){ //按鈕2
					// Whole degrees wrap upward from 89 to 0, and downward from 0 to 89 below.
					mEditingTargetNumber1 =  (mEditingTargetNumber1 != 89) ? mEditingTargetNumber1 + 1 : 0;
					tv_dialog_target_number1.setText(String.valueOf(mEditingTargetNumber1));
					return;
				}
				else if(v.getId() == R.id.btn_dialog_number1_minus){ //按鈕3
					mEditingTargetNumber1 =  (mEditingTargetNumber1 != 0) ? mEditingTargetNumber1 - 1 : 89;
					tv_dialog_target_number1.setText(String.valueOf(mEditingTargetNumber1));
					return;
				}
				else if(v.getId() == R.id.btn_dialog_number2_plus){ //按鈕4
					// Tenths wrap 9 to 0 going up and 0 to 9 going down.
					mEditingTargetNumber2 =  (mEditingTargetNumber2 != 9) ? mEditingTargetNumber2 + 1 : 0;
					tv_dialog_target_number2.setText(String.valueOf(mEditingTargetNumber2));
					return;
				}
				else if(v.getId() == R.id.btn_dialog_number2_minus){ //按鈕5
					mEditingTargetNumber2 =  (mEditingTargetNumber2 != 0) ? mEditingTargetNumber2 - 1 : 9;
					tv_dialog_target_number2.setText(String.valueOf(mEditingTargetNumber2));
					return;
				}

			}
		}

		btn_dialog_target_sign.setOnClickListener(new BtnClickListener());
		btn_dialog_number1_plus.setOnClickListener(new BtnClickListener());
		btn_dialog_number1_minus.setOnClickListener(new BtnClickListener());
		btn_dialog_number2_plus.setOnClickListener(new BtnClickListener());
		btn_dialog_number2_minus.setOnClickListener(new BtnClickListener());

		//-----------------
		// 触摸按钮时, 按钮不断触发点击事件
		//设置长按等一连串的动作
		btn_dialog_number1_plus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
			// Runs on each repeat RepeatListener fires while the button is held. It replays the
			// button's click so the same BtnClickListener step is applied.
			@Override
			public void onClick(View v) {
				// the code to execute repeatedly
				btn_dialog_number1_plus.performClick(); //模擬點擊效果
			}
		}));
		//动作1
		btn_dialog_number1_minus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the code to execute repeatedly
				btn_dialog_number1_minus.performClick(); //模擬點擊效果
			}
		}));
		//动作2
		btn_dialog_number2_plus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the code to execute repeatedly
				btn_dialog_number2_plus.performClick(); //模擬點擊效果
			}
		}));
		//动作3
		btn_dialog_number2_minus.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the code to execute repeatedly
				btn_dialog_number2_minus.performClick(); //模擬點擊效果
			}
		}));

		//-----------------

		builder.setView(layout);
		builder.setPositiveButton(getResources().getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds sign × (whole + 0.1 × tenths) and rounds to tenths, removing float
				// residue from 0.1f. For example negative, 12 and 5 give −12.5. The value is saved
				// and appears on the next ticker update.
				mTargetY = round_it(((mEditingTargetIsNegative == true) ? -1 : 1) * (mEditingTargetNumber1 + 0.1f * mEditingTargetNumber2), 1);
				SharedPreferenceUtil.getInstance(mContext).setValue("target_y", mTargetY);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//显示
		builder.create();
		builder.show();
	}

	//---------------------------------------------------------
	
	
	public void sound_on_off(View v){
		// Turning sound on is refused, with a toast, in silent or vibrate mode. Turning it off is
		// always allowed. If the ringer lookup throws, the exception is printed and the toggle
		// still goes ahead.
		if(mSoundOn == false){
			try {
				AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				if (audioManager != null) {
					int ringerMode = audioManager.getRingerMode();
					if (AudioManager.RINGER_MODE_SILENT == ringerMode) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_in_silent_mode), Toast.LENGTH_LONG).show();
						return;
					}
					if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_in_silent_mode), Toast.LENGTH_LONG).show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//----------------------
		mSoundOn ^= true;
		SharedPreferenceUtil.getInstance(mContext).setValue("sound_on", mSoundOn);
		show_sound_picture();
	}

	public void show_sound_picture(){
		if(mSoundOn == true){
			iv_sound_on_off.setImageResource(R.drawable.sound_on);
		}
		else {
			iv_sound_on_off.setImageResource(R.drawable.sound_off);
		}
	}
	public void show_calibrate_picture(){
		if(mIsCalibrate1 == true){
			iv_calibrate_on_off.setImageResource(R.drawable.calibrate_on);
		}
		else {
			iv_calibrate_on_off.setImageResource(R.drawable.calibrate_off);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits only on a second press within 2 s. The volume keys are consumed (return true)
		// to set the target or save a record, so they do not change the volume.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mTimeExit > 2000) {
				Toast.makeText(MainActivity.this, mContext.getResources().getString(R.string.str_press_again_exit), Toast.LENGTH_SHORT).show();
				mTimeExit = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			set_target2();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			save_record2();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * Auto-stop settings and state: the limit comes from autoStopCountMax (default 5), the counter
	 * is advanced in update_UI, and the switch comes from isEnabledAutoStopBeeps.
	 */
	private int mAutoStopCountMax;
	private int mCurrentAutoStopCount = 0;
	private boolean mIsEnabledAutoStopBeeps;
	/**
	 * Text of the newest saved reading without its timestamp, from last_record.
	 */
	private String mLastRecord;

	public void settings_click(View v){
		Intent intent1 = new Intent (this, SettingsActivity.class);
		// Stops the draw loop before opening settings; init on return re-reads whatever settings
		// changed.
		this.isDraw = false; //要將多餘的thread關閉...
		startActivity(intent1);
	}

	public void save_record(View v) {
		save_record2();
	}
	
	public void save_record2(){
		// Accepts at most one save per 990 ms, whether from the button or the volume-down key.
		if(System.currentTimeMillis() - mTimeSaveRecord < 990){
			return;
		}
		mTimeSaveRecord = System.currentTimeMillis();
		String tv_currentString = tv_current.getText() + "";
		Log.e("MainActivity", "[method]save_record2(line: 1082) --- tv_currentString: " + tv_currentString);

		// The toast shows the locale-formatted value with one decimal, while the stored record
		// keeps tv_current's dot text plus the degree sign, for example "3.4°".
		String record_current = String.format(localeFormat, "%.1f" + DEGREE_SIGN,  Float.parseFloat(tv_currentString));
		Log.e("MainActivity", "[method]save_record2(line: 1085) --- formattedRecord: " + record_current);
		tideup_record(tv_currentString + DEGREE_SIGN);
		

		if(myToast != null){
			myToast.cancel();
		}
		
		myToast = Toast.makeText(this, getResources().getString(R.string.str_after_save_record) + " " + record_current, Toast.LENGTH_LONG);
		myToast.show();
	}

	//------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the change; the activity keeps its current state and layout.
		super.onConfigurationChanged(newConfig);

		Log.e("MainActivity", "[method]onConfigurationChanged(line: 1204) --- onConfigurationChanged !!!!!!!!!!!!!!!!!!!: ");
	}

	private void tideup_record(String shows_last_record) {
		// Shows the new reading at once, with decimal commas under the France locale.
		if (localeFormat == LOCALE_FRANCE) {
			tv_last_record_value.setText(shows_last_record.replace(".", ","));
		}
		else {
			tv_last_record_value.setText(shows_last_record);
		}

		int i2;
		//如果record到達上限, 往上遞增record丟失則移除
		if (mRecord_count == MAX_RECORD_COUNT) {
			i2 = mRecord_count - 1;
		}
		else{ //沒到達上限Record
			i2 = mRecord_count;
			mRecord_count = mRecord_count + 1;
		}

		//從 (record_count + 1) ~ record1全部搬上一個record順番
		for (int i=i2; i>0; i--) {
			String string_i = "record" + String.valueOf(i);
			String string_i_next = "record" + String.valueOf(i + 1);
			String string_value = SharedPreferenceUtil.getInstance(mContext).getString(string_i, "");
			SharedPreferenceUtil.getInstance(mContext).setValue(string_i_next, string_value);
		}
		tv_record_count.setText(String.valueOf(mRecord_count));
		//----------------------------------------------
		Date nowTime  = Calendar.getInstance().getTime();
		// Timestamp pattern with the US locale keeps the digits stable across languages. The
		// stored entry is timestamp, four spaces, then the reading.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss", LOCALE_US);
		//定义时间的输出格式
		String strNowTime = sdFormatter.format(nowTime);
		String strNowTimeRecord = strNowTime + "    " + shows_last_record;

		// Saves the count, the new entry as record1 and the bare reading as last_record.
		SharedPreferenceUtil.getInstance(mContext).setValue("record_count", mRecord_count);
		SharedPreferenceUtil.getInstance(mContext).setValue("record1", strNowTimeRecord);
		SharedPreferenceUtil.getInstance(mContext).setValue("last_record", shows_last_record);
	}
	
	/**
	 * Lists record1..record(count), newest first, one per line, converting dots to commas under
	 * the France locale.
	 */
	public void view_records(View v){
		String record = "";
		for (int i=1; i<=mRecord_count; i++) {
			String recordi = "record" + String.valueOf(i);
			String record_something = SharedPreferenceUtil.getInstance(mContext).getString(recordi, "");
			if (localeFormat == LOCALE_FRANCE) {
				record_something = record_something.replace(".", ",");
			}
			record = record + record_something + "\n";
		}
		//提示框
		String title = getResources().getString(R.string.dialog_title_view_records);
		new AlertDialog.Builder(this).setTitle(title).setMessage(record)
		.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	    	  }).setNegativeButton(getResources().getString(R.string.dialog_btn_clear), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing resets only the count, record1 and last_record. Older keys stay stored
				// but are never read past the count, and later saves overwrite them through the
				// shift before they become reachable again.
				SharedPreferenceUtil.getInstance(mContext).setValue("record_count", 0);
				SharedPreferenceUtil.getInstance(mContext).setValue("record1", "");
				SharedPreferenceUtil.getInstance(mContext).setValue("last_record", "");
				mLastRecord = str_no_record;
				tv_last_record_value.setText(mLastRecord);
				tv_record_count.setText("0");
				mRecord_count = 0;
				Toast.makeText(MainActivity.this, getResources().getString(R.string.str_after_clear_records), Toast.LENGTH_SHORT).show();
				}
			}).show();
	}
	
	//---------------------------------------------------------
	public void update_gyro_data(Float my_value) {
		// Keeps a window of at most five samples. Example: holding 1, 2, 3, 4 and 5 averages 3.0;
		// adding 6 drops the 1, and 2 to 6 average 4.0.
		if(array_y.size() > GYRP_SAMPLE_COUNT) {
			array_y.remove(0);
		}//刪除最前面的元素
		if(array_y.size() > GYRP_SAMPLE_COUNT) {
			array_y.remove(0);
		}
		array_y.add(my_value);
		float sum_array_y = 0;
		for (Float value:array_y
			 ) {
			sum_array_y = sum_array_y + value;
		}
		//除以size()
		float value = sum_array_y / array_y.size();
		// Stores the average, rounded to tenths, in both fields; update_UI may later make
		// mCurrentY unsigned, while mCurrentY2 stays signed.
		mCurrentY2 = mCurrentY = round_it(value, 1);
	}




	//---------------------- 繪圖區之類的 sv ---------------
	private class DoThings implements SurfaceHolder.Callback {

		/**
		 * Only records the new size and logs it; the scaled bitmaps and positions are not rebuilt
		 * here, only in surfaceCreated.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// 在surface的大小发生改变时激发
			Log.e("DoThings", "[method]surfaceChanged(line: 577) ---- : 在surface的大小发生改变时激发");
			svWidth = sv.getWidth();
			svHeight = sv.getHeight();
			Log.e("DoThings", "[method]surfaceCreated(line: 584) ---=========svWidth : " + svWidth + " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Log.e("DoThings", "[method]surfaceCreated(line: 584) ---===========svHeight : " + svHeight);
			Log.e("DoThings", "[method]surfaceCreated(line: 586) ---==================== svHeight/svWidth = " + (float)svHeight / (float)svWidth);
		}

		/**
		 * 創建時激發
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Lays out the level for the current surface; the system calls it and onResume calls
			// it directly. Height-to-width ratio picks the background: 1000×200 gives 0.2, above
			// 0.125, so the first branch is used, while 2400×250 gives about 0.104, so the narrow
			// 1200×200 art is used.
			svWidth = sv.getWidth();
			svHeight = sv.getHeight();

			float ratio_HeightWidth = (float)svHeight / (float)svWidth;
			Log.e("DoThings", "[method]surfaceCreated(line: 584) ---svWidth : " + svWidth + " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Log.e("DoThings", "[method]surfaceCreated(line: 584) ---svHeight : " + svHeight);
			Log.e("DoThings", "[method]surfaceCreated(line: 586) --- svHeight/svWidth = " + (float)svHeight / (float)svWidth);

			if ( ratio_HeightWidth > 0.125f) {
				Log.e("DoThings", "[method]surfaceCreated(line: 617) --- : bg_1000x200 #################################################");
				bgScaled = Bitmap.createScaledBitmap(bg_1000x200, svWidth, svHeight, true);
				// svWidth / bubble_width is integer division, so it is truncated before scaling.
				// For example 2000 / 100 = 20, and 20 × 200/1500 ≈ 2.67. ratio_h scales the bubble
				// to half the surface height.
				ratio_w = (float) (svWidth / bubble_width * (200.0 / 1500.0));
				ratio_h = (float) (svHeight * 0.5 / bubble_height);
				// End markers are 40/1000 of the width and two thirds of the height, placed
				// 290/1000 of the width in and 30/180 of the height down; end_x2 mirrors the first
				// from the right edge.
				end_scale_width = svWidth * 40 / 1000;
				end_scale_height = svHeight * 120 / 180;
				end_x1 = svWidth * 290 / 1000;
				end_y1 = svHeight * 30 / 180;
			} else { // 屏幕窄長 用bg_1200x200背景
				Log.e("DoThings", "[method]surfaceCreated(line: 630) --- : 屏幕窄長 用bg_1200x200背景  #################################################");
				bgScaled = Bitmap.createScaledBitmap(bg_1200x200, svWidth, svHeight, true);
				ratio_w = (float) (svWidth / bubble_width * 0.11111333333333334);
				ratio_h = (float) (svHeight * 0.5 / bubble_height);
				end_scale_width = svWidth * 40 / 900;
				end_scale_height = svHeight * 120 / 180;
				end_x1 = svWidth * 290 / 900;
				end_y1 = svHeight * 30 / 180;
			}

			end_x2 = svWidth - end_x1 - end_scale_width;
			end_y2 = end_y1;
			bubble_scale_width = (int) (ratio_w * bubble_width);
			bubble_scale_height = (int) (ratio_h * bubble_height);
			// At rest the bubble is centred on the surface.
			bubble_x = (svWidth - bubble_scale_width) / 2;
			bubble_y = (svHeight - bubble_scale_height) / 2;
			// Full tilt (15°) moves the bubble's far edge to 70% of the width, or about 66.7% on
			// narrow screens. For example width 2000 and bubble width 266 give (400 − 133) / 15 ≈
			// 17.8 px per degree.
			if(ratio_HeightWidth > 0.125f) {
				pxPerDegree = (float) ((svWidth * 0.2 - bubble_scale_width * 0.5) / bubbleMaxDegree);
			} else {
				pxPerDegree = (float) ((svWidth * (1.0 / 6.0) - bubble_scale_width * 0.5) / bubbleMaxDegree);
			}

			bubbleScaled = Bitmap.createScaledBitmap(bubble, bubble_scale_width, bubble_scale_height, true);
			endScaled = Bitmap.createScaledBitmap(end, end_scale_width, end_scale_height, true);

			// rect1 is centred on x = (width − bubble width) / 2, the bubble's left edge at rest;
			// rect2 is on its right edge. Both span the bubble's height.
			rect1_x1 = (svWidth  - bubble_scale_width - lineWidth) / 2;
			rect1_x2 = (svWidth - bubble_scale_width + lineWidth) / 2;
			rect1_y1 = (svHeight - bubble_scale_height) / 2;
			rect1_y2 = (svHeight + bubble_scale_height) / 2;
			rect2_x1 = (svWidth + bubble_scale_width - lineWidth) / 2;
			rect2_x2 = (svWidth  + bubble_scale_width + lineWidth) / 2;
			rect2_y1 = rect1_y1;
			rect2_y2 = rect1_y2;

			// isDraw must be true before the thread starts, or its loop would exit immediately;
			// each surface gets a fresh thread and Paint.
			isDraw = true; // 是否畫圖
			drawThread = new DrawThread();
			paint = new Paint();
			drawThread.start();
		}
		/**
		 * 鎖定畫布並繪製一幀
		 */
		private void drawUI() {

			// lockCanvas can return null when the surface is not ready, and then this frame is
			// skipped. The canvas is posted only if it was locked, and exceptions are printed so
			// the draw loop keeps running.
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();

				if(canvas != null) {
					drawCanvas(canvas);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Fill paint for the two edge bars; created in surfaceCreated.
		 */
		private Paint paint;

		private void drawCanvas(Canvas canvas) {
			// Reads mCurrentY2, which the sensor callback writes on the main thread, and clamps it
			// to ±15°. For example 20° draws at bubble_x + 15 × pxPerDegree.
			canvas.drawBitmap(bgScaled, 0, 0, null);
			float current_bubble_y2 = mCurrentY2;
			if (current_bubble_y2 > bubbleMaxDegree){
				current_bubble_y2 = bubbleMaxDegree;
			}
			if (current_bubble_y2 < -bubbleMaxDegree){
				current_bubble_y2 = -bubbleMaxDegree;
			}

			canvas.drawBitmap(bubbleScaled, bubble_x + current_bubble_y2 * pxPerDegree, bubble_y, null);
			canvas.drawBitmap(endScaled, end_x1, end_y1, null);
			canvas.drawBitmap(endScaled, end_x2, end_y2, null);

			paint.setColor(Color.BLACK);
			canvas.drawRect(rect1_x1, rect1_y1, rect1_x2, rect1_y2, paint);
			canvas.drawRect(rect2_x1, rect2_y1, rect2_x2, rect2_y2, paint);
		}


		/**
		 * Non-null from surfaceCreated until surfaceDestroyed; onResume treats it as meaning the
		 * surface is still alive.
		 */
		private DrawThread drawThread;
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 销毁
			synchronized (DoThings.this) {
				// Clearing isDraw ends the running DrawThread loop after its current frame, which
				// is waited for, so nothing draws on the released surface.
				isDraw = false;
			}
			joinDrawThread();
			drawThread = null;
		}

		/**
		 * Waits for the DrawThread to end once isDraw is false.
		 */
		private void joinDrawThread() {
			// The loop checks isDraw only after its sleep, so this wait can last up to one frame
			// plus mDelay (200 ms). An interrupt ends the wait early and prints the trace.
			if (drawThread != null) {
				try {
					drawThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 描画スレッドクラス
		 */
		private class DrawThread extends Thread {

			/**
			 * Resets frameCount, then draws one frame and sleeps mDelay for as long as isDraw
			 * stays true.
			 */
			@Override
			public void run() {
				synchronized (this) {
					frameCount = 0;
					while (isDraw) {
						// 绘画的代码
						drawUI();
						try {
							Thread.sleep(mDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				super.run();
			}
		}
	}
}
