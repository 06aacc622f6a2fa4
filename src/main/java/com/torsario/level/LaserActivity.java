/*
 * Shows the camera preview in landscape with a transparent overlay, on which a background thread
 * redraws a green centre cross, two perpendicular red lines tilted by the measured device angle,
 * and that angle drawn from digit bitmaps. Sensor callbacks write the shared angle fields, and the
 * draw code reads them. surfaceCreated fits the overlay to the camera aspect, scales the glyphs
 * and starts the draw thread; surfaceDestroyed stops it. Dragging shifts the red lines, and a long
 * press asks for autofocus. Taking a picture redraws the same overlay onto the rotated photo,
 * scaled by mRatio_w/mRatio_h, and writes it as a JPEG under Pictures/LevelWithVoice.
 */
package com.torsario.level;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torsario.level.utils.CameraSurfaceView;
import com.torsario.level.utils.CameraUtils;
import com.torsario.level.utils.ImageUtils;

import hk.torsario.level.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own SensorEventListener. It is registered in onResume and removed in
 * onPause, so onSensorChanged only runs while the activity is resumed.
 */
public class LaserActivity extends BaseActivity implements SensorEventListener{

    private SensorManager mSensorManager;
    /**
     * Accelerometer, magnetic field and legacy orientation sensors. getDefaultSensor returns null
     * for any sensor the device lacks.
     */
    private Sensor aSensor, mSensor, oSensor;
    /*     orientation={yaw,pitch,roll}
     *     yaw: 裝置繞著Z-axis的轉動，北0, 東90, 南180, 西270
     *     xita, 裝置繞著X-axis的轉動, greater than 0 : facing sky;  less than 0 : facing ground;
     */
    private boolean mHasAcceleroMeterOnly = false;
    /**
     * Camera picture pixels per overlay pixel, set in resetSV_size and 0 before that. For example,
     * a 1920x1080 picture on a 1777x1000 overlay gives about 1.08 on both axes.
     */
    private float mRatio_w=0, mRatio_h=0;
    /**
     * These start as the whole display size from initView. resetSV_size then replaces them with
     * the fitted overlay size, and getXY and drawCanvas take every coordinate from these values.
     */
    private int screenWidth, screenHeight,screenCenterW,screenCenterH;
    private FrameLayout mCameraAspectLayout;
    private CameraSurfaceView mCameraSurfaceView;
    private SurfaceView sv_transparentView;
    private SurfaceHolder holder;

    private Paint paint;
    /**
     * Replaced by a copy on each accelerometer event and all zero until the first one arrives. The
     * magnetic array below works the same way.
     */
    float accelerometerValues[]=new float[3];        // x,y,z axis acceleromet, gravity : 9.8m/s square (up direction)
    float magneticFieldValues[]=new float[3];        // in microTesla, uT
    /**
     * volatile so the draw thread sees the false written by surfaceDestroyed and leaves its loop.
     */
    private volatile boolean isDraw = false;
    /**
     * Milliseconds the draw thread sleeps between frames. It is 250 when idle, 50 from onDown, and
     * back to 250 on ACTION_UP, so the lines follow a drag more smoothly.
     */
    private long mDelay = 250;
    /**
     * The Y/Z/X fields hold pitch, azimuth and roll, rounded to one decimal; the *2 copies keep
     * the unrounded values. OX/OY/OZ come from the orientation sensor. In accelerometer-only mode
     * OZ is overwritten with an angle derived from gravity.
     */
    private float mCurrentY=0 ,mCurrentY2=0, mCurrentX=0, mCurrentX2=0, mCurrentZ = 0,mCurrentZ2=0,
            mCurrentOX=0,mCurrentOY=0,mCurrentOZ=0;
    private int mCamera_w=0, mCamera_h=0;
    /**
     * Computed by CameraUtils at start and after each camera switch, then passed to
     * ImageUtils.getRotatedBitmap for each saved photo.
     */
    private int mOrientation;       // 0,90,180,270 degree, for rotating the captured image
    /**
     * mOffset_* is the live drag shift added to the red lines. mLastOffset_* stores it when the
     * finger lifts so the next drag continues from there. mMove_start_* is where the current touch
     * went down.
     */
    private int mOffset_x=0, mOffset_y=0,mLastOffset_x=0, mLastOffset_y=0,mMove_start_x=0,mMove_start_y=0;//Line  move
    /**
     * Glyph images decoded once in initBitmap at half their stored size. They are the source for
     * both scaled sets.
     */
    private Bitmap rawChar0, rawChar1, rawChar2, rawChar3, rawChar4,
            rawChar5, rawChar6, rawChar7, rawChar8, rawChar9,rawBlank,rawDegree,rawDot,rawDot2;
    /**
     * Glyphs sized for the overlay and rebuilt in redrawCharBitmap.
     */
    private Bitmap scaledChar0, scaledChar1, scaledChar2, scaledChar3, scaledChar4,
            scaledChar5, scaledChar6, scaledChar7, scaledChar8, scaledChar9,scaledBlank,scaledDegree, scaledDot,scaledDot2;
    /**
     * Glyph width as a share of overlay height. For example, a height of 1000 gives 32 px wide
     * glyphs.
     */
    private double text_height_ratio = 0.032;

    /**
     * Pixel size of one overlay glyph. Glyphs sit side by side at multiples of chr_width.
     */
    private int chr_width, chr_height;

    // scaled Bitmap by the camera picture size ratio
    private Bitmap ratioChar0, ratioChar1, ratioChar2, ratioChar3, ratioChar4,
            ratioChar5, ratioChar6, ratioChar7, ratioChar8, ratioChar9,ratioBlank,ratioDegree,ratioDot,ratioDot2;

    // permission request codes
    private final int REQUEST_CAMERA_CODE = 1;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 2;

    // camera picture taking
    private boolean mCameraRequested = true;

    public LaserActivity() {
        super();
    }
    /**
     * Unsigned angle that is printed. drawCanvas recomputes it on each call.
     */
    private float mAdjust_degree;


    //camera safety and job error protection
    private boolean safeToTakePicture = false;

    /**
     * Checks the storage permission at index 0. In both branches the camera check follows:
     * directly when already granted, or from the launcher callback after the dialog.
     */
    public void requestPermissionStorageImages(){
        if(ContextCompat.checkSelfPermission(this,required_permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, required_permissions[0] + " Granted (0)");
            is_storage_image_permitted = true;
            requestPermissionCameraAccess();

        }else{
            request_permission_laucher_storage_images.launch(required_permissions[0]);  //request permission with pop out dialog and callback
        }
    }

    /**
     * Checks the camera permission at index 1. If it is missing, the dialog opens and the callback
     * stores the answer.
     */
    public void requestPermissionCameraAccess(){
        if(ContextCompat.checkSelfPermission(this,required_permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, required_permissions[1] + " Granted (1)");
            is_camera_access_permitted = true;

        }else{
            request_permission_laucher_camera_access.launch(required_permissions[1]);  //request permission with pop out dialog and callback
        }
    }
    /**
     * The two request methods read these by index, so the storage entry must stay first and the
     * camera entry second.
     */
    String [] required_permissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA,
    };
    boolean is_storage_image_permitted = false;
    boolean is_camera_access_permitted = false;
    /**
     * Log tag used by the permission methods and callbacks.
     */
    String TAG= "Permission";

    // Register the permissions callback, which handles the user's response to the
    // system permissions dialog. Save the return value, an instance of
    // ActivityResultLauncher, as a member variable.
    private ActivityResultLauncher<String> request_permission_laucher_storage_images = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Runs once the user answers the storage dialog. The launcher field is initialized
                // during construction, which registers it before the activity starts, as the
                // Activity Result API requires.
                if (isGranted) {
                    Log.d(TAG, required_permissions[0] + " Granted (0-1)");
                    is_storage_image_permitted = true;
                } else {
                    Log.d(TAG, required_permissions[0] + " Not Granted (0-1)");
                    is_storage_image_permitted = false;
                }
                // Called whatever the answer, so the camera request always comes after the storage
                // dialog closes.
                requestPermissionCameraAccess();
            });
    // Register the permissions callback, which handles the user's response to the
    // system permissions dialog. Save the return value, an instance of
    // ActivityResultLauncher, as a member variable.
    private ActivityResultLauncher<String> request_permission_laucher_camera_access = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Records the camera answer. Nothing further is chained from here.
                if (isGranted) {
                    Log.d(TAG, required_permissions[1] + " Granted (1-1)");
                    is_camera_access_permitted = true;
                } else {
                    Log.d(TAG, required_permissions[1] + " Not Granted (1-2)");
                    is_camera_access_permitted = false;
                }
            });


    /**
     * Window flags and orientation are set before setContentView. Permissions are requested before
     * initView creates the camera view and registers the overlay callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden so the preview and overlay get the full window.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // landscape only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // LAYOUT_STABLE and HIDE_NAVIGATION let the content lay out behind the navigation bar
        // area.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Called before setContentView so the content is drawn edge to edge and the insets
        // listener below decides the padding.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_laser);
        initPermission();
        initView();
        // Pads the root by the system bars on the left, right and bottom, but takes the top from
        // the caption bar. For example, a 24 px status bar and no caption bar give a top padding
        // of 0.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets systemBars3 = windowInsets.getInsets(WindowInsetsCompat.Type.captionBar());
            // apply the insets as a padding to the view
            v.setPadding(systemBars.left, systemBars3.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });
        // On API 31 and 32 the camera button row is made INVISIBLE, so it still takes its space in
        // the layout but cannot be seen or tapped.
        if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {           // special for Android 12, 12L
            LinearLayout layout = findViewById(R.id.camera_btn_layout);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On API 33 and above this starts the launcher chain. Separately, camera and write-storage
     * permissions are also requested through requestPermissions, and those answers arrive in
     * onRequestPermissionsResult.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            requestPermissionStorageImages();       //requestPermissionCameraAccess(); in callback chain
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_CODE);
        }
        //要寫存sdcard资料夹的话，需要申请android.permission.WRITE_EXTERNAL_STORAGE权限
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked whenever WRITE_EXTERNAL_STORAGE is not granted, whatever the API level.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE_CODE);
        }
    }

    // result of the permission dialog
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a toast is shown on denial; no field changes. The return and the break both just
        // end the method.
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // An empty grantResults array, as when the request is cancelled, is treated the
                // same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), "請授權使用相機, 否則不能影相", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_CODE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getApplicationContext(), "請授權使用", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
    }

    /**
     * Screen metrics come from Resources.getSystem, so they describe the whole display and not the
     * window. They are temporary until resetSV_size runs.
     */
    private void initView(){
        screenWidth=getScreenWidth();
        screenHeight=getScreenHeight();
        screenCenterW=screenWidth/2;
        screenCenterH=screenHeight/2;
        // sensor open
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Sensor lookup is skipped if the service is null, which leaves all three sensors null.
        if (mSensorManager != null) {
            aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            oSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // With an accelerometer but no magnetometer, onSensorChanged derives angles from gravity
        // alone. If the accelerometer is missing too, the flag stays false.
        if (aSensor != null && mSensor == null)
            mHasAcceleroMeterOnly = true;
        mCameraAspectLayout=findViewById(R.id.layout_camera_aspect);
        Log.e("LaserActivity", "[method]initView(line: 178) --- screen: "+screenWidth+" x "+ screenHeight+
                "  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ SCREEN");
        // The preview view is sized to the full display first. Its aspect is corrected later in
        // resetSV_size.
        mCameraSurfaceView=new CameraSurfaceView(this,screenWidth,screenHeight);
        mCameraAspectLayout.addView(mCameraSurfaceView);
        mOrientation = CameraUtils.calculateCameraPreviewOrientation(this);

        sv_transparentView=findViewById(R.id.sv_transparentView);
        holder = sv_transparentView.getHolder();
        // Drawing starts only when DoThings receives surfaceCreated, not here.
        holder.addCallback(new DoThings());
        // A transparent format means pixels cleared in drawCanvas let the camera preview show
        // through.
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Puts this surface above the camera surface view so the lines draw over the preview.
        sv_transparentView.setZOrderMediaOverlay(true);// set this surfaceView at the top
        isDraw = true;      //open the draw thread
        initTouch();        // dragging screen line
        // Runs during onCreate, before the overlay surface can exist, so the raw glyphs are ready
        // when surfaceCreated scales them.
        initBitmap();       // load bitmap for following drawing
    }

    /**
     * inSampleSize 2 halves each dimension of every glyph image, so a 100x160 resource decodes to
     * 50x80.
     */
    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 2;

        rawChar0 = BitmapFactory.decodeResource(getResources(),R.drawable.t_0, options);
        rawChar1 = BitmapFactory.decodeResource(getResources(),R.drawable.t_1, options);
        rawChar2 = BitmapFactory.decodeResource(getResources(),R.drawable.t_2, options);
        rawChar3 = BitmapFactory.decodeResource(getResources(),R.drawable.t_3, options);
        rawChar4 = BitmapFactory.decodeResource(getResources(),R.drawable.t_4, options);
        rawChar5 = BitmapFactory.decodeResource(getResources(),R.drawable.t_5, options);
        rawChar6 = BitmapFactory.decodeResource(getResources(),R.drawable.t_6, options);
        rawChar7 = BitmapFactory.decodeResource(getResources(),R.drawable.t_7, options);
        rawChar8 = BitmapFactory.decodeResource(getResources(),R.drawable.t_8, options);
        rawChar9 = BitmapFactory.decodeResource(getResources(),R.drawable.t_9, options);
        rawDot= BitmapFactory.decodeResource(getResources(),R.drawable.t_dot, options);
        rawDot2= BitmapFactory.decodeResource(getResources(),R.drawable.t_dot2, options);
        rawDegree= BitmapFactory.decodeResource(getResources(),R.drawable.t_degree, options);
        rawBlank= BitmapFactory.decodeResource(getResources(),R.drawable.t_blank, options);
    }

    /**
     * Most listener overrides only defer to the superclass. Only onDown, which records the drag
     * start and speeds up drawing, and onLongPress, which autofocuses, add behaviour.
     */
    private void initTouch() {
        /***************define GestureListener******************/
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // A long press on the overlay asks the camera to autofocus.
                CameraUtils.autofocus();
            }
            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                return super.onScroll(down, move, distanceX, distanceY);
            }
            @Override
            public boolean onFling(MotionEvent down, MotionEvent move, float vX, float vY) {
                return super.onFling(down, move, vX, vY);
            }
            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
            }
            @Override
            public boolean onDown(MotionEvent e) {
                // The drag start point. ACTION_MOVE measures the finger's travel from here.
                mMove_start_x = (int) e.getX();
                mMove_start_y = (int) e.getY();
                mDelay = 50;            // much drawing during moving the line
                return super.onDown(e);
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
            @Override
            public boolean onContextClick(MotionEvent e) {
                return super.onContextClick(e);
            }
        };
        final GestureDetector detector = new GestureDetector(this,gestureListener);

        // The listener tracks dragging itself, then passes every event to the detector. Returning
        // true keeps MOVE and UP events coming to this view.
        sv_transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so secondary-pointer actions do not
                // match these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // The finished drag offset becomes the base for the next drag, so the
                        // lines stay where they were dropped.
                        mLastOffset_x=mOffset_x;
                        mLastOffset_y=mOffset_y;
                        mDelay = 250;       // recover the drawing interval
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();
                        // For example, with a last offset of 10, a touch down at 400 and the
                        // finger now at 450, x = 10 + 450 - 400 = 60.
                        int x = mLastOffset_x + touchX - mMove_start_x;        // offset this move
                        int y = mLastOffset_y + touchY - mMove_start_y;        //offset this move
                        // A move that would push the lines half a screen or more off centre is
                        // dropped on that axis, and the previous offset stays. For example, with
                        // screenCenterW 800, x = -820 leaves mOffset_x unchanged.
                        if (Math.abs(x) < screenCenterW) {
                            mOffset_x = x;
                        }
                        if (Math.abs(y) < screenCenterH) {
                            mOffset_y = y;
                        }
                        break;
                }
                // The detector sees ACTION_DOWN through this call, so onDown sets the start point
                // before any MOVE is handled.
                detector.onTouchEvent(event);       //再交給GestureDetector處理
                return true;
            }
        });
    }



    /**
     * The preview restarts and pictures are allowed only while mCameraRequested is set. The
     * sensors are registered again each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraRequested) {
            CameraUtils.startPreview();
            safeToTakePicture = true;
        }
        mSensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, oSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The preview is stopped, and one unregister call removes this listener from all three
     * sensors.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CameraUtils.stopPreview();
        mSensorManager.unregisterListener(this);
    }

    /**
     * 1 - id toggles the camera ID between 0 and 1. The preview orientation is recalculated
     * because the new camera may be mounted differently, and later photos use it. Any exception is
     * printed and the switch is abandoned.
     */
    public void switchCamera(View view){
        if(mCameraSurfaceView == null)
            return;
        try {
            CameraUtils.switchCamera(1-CameraUtils.getCameraID(), mCameraSurfaceView.getHolder(),screenWidth,screenCenterH);
            mOrientation = CameraUtils.calculateCameraPreviewOrientation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the camera aspect inside the layout's current size by dividing both camera dimensions
     * by the larger ratio. For example, camera 1920x1080 in a 2000x1000 layout gives ratios 0.96
     * and 1.08, so r = 1.08 and the layout becomes 1777x1000.
     */
    private void resetSV_size() {
        Log.e("LaserActivity", "[method]resetSV_size(line: 488) --- mRatio_w, mRatio_h: "+mRatio_w+", "+mRatio_h);
        // Reads the preview size the camera view selected, so the camera must already be set up
        // when the surface is created.
        Camera.Size csize=mCameraSurfaceView.getCameraSize();
        Log.e("LaserActivity", "[method]initView(line: 182) ---xxxxxxxx Get selected size: "+csize.width+" x "+ csize.height+
                " #############################################");
        mCamera_w=csize.width;
        mCamera_h=csize.height;
        //reajust the surfaceView according to the ratio, this is for draw line
        int mScreenw=mCameraAspectLayout.getWidth();
        int mScreenh=mCameraAspectLayout.getHeight();
        ViewGroup.LayoutParams layoutParams = mCameraAspectLayout.getLayoutParams();
        double r=1;
        if(((double) mCamera_w / (double)mScreenw)>((double) mCamera_h/(double)mScreenh)){
            r =  (double) mCamera_w / (double)mScreenw;
        }else {
            r =  (double) mCamera_h / (double)mScreenh;
        }
        layoutParams.width=(int)((double) mCamera_w/ r);
        layoutParams.height=(int)((double) mCamera_h/ r);
        mCameraAspectLayout.setLayoutParams(layoutParams);
        // The overlay gets the same size as the preview so overlay pixels line up with preview
        // pixels.
        sv_transparentView.setLayoutParams(layoutParams);

        // From here on, the screen fields describe the fitted overlay, and all drawing and getXY
        // use these values.
        screenWidth=layoutParams.width;
        screenHeight=layoutParams.height;
        screenCenterW = screenWidth/2;
        screenCenterH = screenHeight/2;
        // Continuing the example, 1920/1777 ≈ 1.0805 and 1080/1000 = 1.08. These ratios turn
        // overlay coordinates into photo pixels.
        mRatio_w = (float)mCamera_w/screenWidth;
        mRatio_h = (float)mCamera_h/screenHeight;

        Log.e("LaserActivity", "[method]resetSV_size(line: 515) --- mRatio_w, mRatio_h: "+mRatio_w+", "+mRatio_h);

    }
    /**
     * Builds two glyph sets from the raw images: screen-sized ones for the overlay and ratio-sized
     * ones for photos. It must run after resetSV_size, since it reads the new screenHeight and
     * ratios.
     */
    private void redrawCharBitmap() {
       double text_height = screenHeight * text_height_ratio;
        chr_width = (int)text_height;
        // The multiply happens before the integer division. For example, width 32 gives 32*35/22 =
        // 50 px tall.
        chr_height = chr_width*35/22;   //spec
        scaledChar0 = Bitmap.createScaledBitmap(rawChar0, chr_width, chr_height, true);
        scaledChar1 = Bitmap.createScaledBitmap(rawChar1, chr_width, chr_height, true);
        scaledChar2 = Bitmap.createScaledBitmap(rawChar2, chr_width, chr_height, true);
        scaledChar3 = Bitmap.createScaledBitmap(rawChar3, chr_width, chr_height, true);
        scaledChar4 = Bitmap.createScaledBitmap(rawChar4, chr_width, chr_height, true);
        scaledChar5 = Bitmap.createScaledBitmap(rawChar5, chr_width, chr_height, true);
        scaledChar6 = Bitmap.createScaledBitmap(rawChar6, chr_width, chr_height, true);
        scaledChar7 = Bitmap.createScaledBitmap(rawChar7, chr_width, chr_height, true);
        scaledChar8 = Bitmap.createScaledBitmap(rawChar8, chr_width, chr_height, true);
        scaledChar9 = Bitmap.createScaledBitmap(rawChar9, chr_width, chr_height, true);
        scaledDot = Bitmap.createScaledBitmap(rawDot, chr_width, chr_height, true);
        scaledDot2 = Bitmap.createScaledBitmap(rawDot2, chr_width, chr_height, true);   //display in screen show
        scaledDegree = Bitmap.createScaledBitmap(rawDegree, chr_width, chr_height, true);
        scaledBlank = Bitmap.createScaledBitmap(rawBlank, chr_width, chr_height, true);

//refine the scaled rate by the ratio of the camera and drawing screen format ratio
        ratioChar0 = Bitmap.createScaledBitmap(rawChar0, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        // Each photo glyph is the overlay glyph scaled by mRatio_w and mRatio_h. For example,
        // 32x50 at 1.08 becomes 34x54, so the text covers the same share of the photo as of the
        // overlay.
        ratioChar1 = Bitmap.createScaledBitmap(rawChar1, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar2 = Bitmap.createScaledBitmap(rawChar2, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar3 = Bitmap.createScaledBitmap(rawChar3, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar4 = Bitmap.createScaledBitmap(rawChar4, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar5 = Bitmap.createScaledBitmap(rawChar5, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar6 = Bitmap.createScaledBitmap(rawChar6, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar7 = Bitmap.createScaledBitmap(rawChar7, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar8 = Bitmap.createScaledBitmap(rawChar8, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioChar9 = Bitmap.createScaledBitmap(rawChar9, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioDot = Bitmap.createScaledBitmap(rawDot, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioDot2 = Bitmap.createScaledBitmap(rawDot2, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioDegree = Bitmap.createScaledBitmap(rawDegree, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
        ratioBlank = Bitmap.createScaledBitmap(rawBlank, (int)(chr_width*mRatio_w), (int) (chr_height*mRatio_h), true);
    }

    /**
     * Returns the endpoints of two perpendicular lines through the overlay centre, tilted by the
     * given angle. The ends reach half a screen beyond each edge so dragging does not expose them.
     * A positive angle puts the first line's left end higher. Coordinates are overlay pixels
     * before the drag offset is added.
     */
    private XY getXY(float inclinationAngle) {
        double inclinationAngle_abs = Math.abs(inclinationAngle);
        boolean isUp = (inclinationAngle >= 0);         // 是否傾斜在上
        XY xy = new XY();
        // The vertical rise across a full screen width. If it fits within the screen height the
        // first line is treated as near-horizontal and spans x from -cW to W+cW; otherwise it is
        // steep and spans y instead.
        int h = (int) (screenWidth * Math.tan(Math.toRadians(inclinationAngle_abs)));
        if (h <= screenHeight) {      // 在上下線接近水平線, 所以是找 x1,x2
            // Example: W=1600, H=900, 10°: h = 1600*tan10° ≈ 282, giving endpoints (-800,168) and
            // (2400,732). The slope is 2h/2W = tan 10°, and the midpoint is the centre.
            xy.x1 = 0-screenCenterW;
            xy.x2 = screenWidth+screenCenterW;
            if (isUp) {
                xy.y1 = screenCenterH-h;
                xy.y2 = screenCenterH+h;
            } else {
                xy.y1 = screenCenterH + h;
                xy.y2 = screenCenterH - h;
            }
        } else {        //在左右線接近垂直線, 所以是找 y1,y2
            // Steep case: over a y-span of 2H the line shifts x by 2*offsetx, which keeps the
            // slope at tan(angle). Near 90° tan is huge, so offsetx goes to 0 and the line is
            // vertical.
            int offsetx = (int) (screenHeight / Math.tan(Math.toRadians(inclinationAngle_abs)));
            xy.y1 = 0-screenCenterH;
            xy.y2 = screenHeight+screenCenterH;
            if (isUp) {
                xy.x1 = screenCenterW-offsetx ;  // so that 0 will be at image center
                xy.x2 = screenCenterW+offsetx ;
            } else {
                xy.x1 = screenCenterW+offsetx ;
                xy.x2 = screenCenterW-offsetx ;
            }
        }
        // The second line is perpendicular to the first: its x shift over the height is
        // H*tan(angle). For example, with H=900 at 10°, h2 ≈ 158.
        int h2 = (int) (screenHeight * Math.tan(Math.toRadians(inclinationAngle_abs)));
        if (h2 <= screenWidth) {      // x3, x4
            xy.y3 = 0-screenCenterH;
            xy.y4 = screenHeight+screenCenterH;
            if (isUp) {
                // Example for the isUp case at 10°: the top end is x = 800+158 = 958 and the
                // bottom end is 642, perpendicular to the first line.
                xy.x3 = screenCenterW + h2;
                xy.x4 = screenCenterW - h2;
            } else {
                xy.x3 = screenCenterW - h2;
                xy.x4 = screenCenterW + h2;
            }
        } else {        //y3, y4
            // Once h2 exceeds the width, the second line is near-horizontal and spans x instead.
            // Its y shift is W/tan(angle), so the slope stays perpendicular.
            int offsy = (int) (screenWidth / Math.tan(Math.toRadians(inclinationAngle_abs)));
            xy.x3 = 0-screenCenterW;
            xy.x4 = screenWidth+screenCenterW;
            if (isUp) {
                xy.y4 = screenCenterH - offsy;
                xy.y3 = screenCenterH + offsy;
            } else {
                xy.y4 = screenCenterH + offsy;
                xy.y3 = screenCenterH - offsy;
            }
        }
        return xy;
    }

    /**
     * Each event updates only its own sensor's cache, but the angles are recomputed on every event
     * of any type, from the latest cached readings.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Copied because the framework may reuse an event's values array after this callback
            // returns.
            magneticFieldValues = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {      // android.hardware.SensorEvent.values
            accelerometerValues = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Legacy orientation values are rounded to one decimal and kept separately from the
            // angles computed below.
            mCurrentOX = round_it(event.values[0], 1);
            mCurrentOY = round_it(event.values[1], 1);
            mCurrentOZ = round_it(event.values[2], 1);
        }
        float[] values = new float[3];
        double accel;
        double accely;
        double accelz;

        // Gravity-only mode: each angle is acos(component/|g|) - 90°, that is minus the arcsine.
        // For example, x = 4.9 with |g| = 9.8 gives acos(0.5) = 60°, minus 90 = -30°.
        if (mHasAcceleroMeterOnly) {
            accel = accelerometerValues[0];
            accely = accelerometerValues[1]; //might be the gravity vector in vertical plane
            accelz = accelerometerValues[2];
            float normOfAccelerometer = (float) (Math.sqrt(accel * accel + accely * accely + accelz * accelz));
            // clamp to the norm of the acceleration
            accel = (accel > normOfAccelerometer) ? normOfAccelerometer : accel;
            accel = (accel < -normOfAccelerometer) ? -normOfAccelerometer : accel;
            double cosangle = accel / normOfAccelerometer;
            if (cosangle > 1)
                cosangle = 1;
            else if (cosangle < -1)
                cosangle = -1;
            // This replaces the orientation sensor's OZ with the roll about the x component, which
            // drawCanvas uses once the pitch passes 50°.
            mCurrentOZ = (float) (Math.toDegrees(Math.acos(cosangle) - Math.PI / 2));

            mCurrentOZ = round_it(mCurrentOZ, 1);

            accely = (accely > normOfAccelerometer) ? normOfAccelerometer : accely;
            accely = (accely < -normOfAccelerometer) ? -normOfAccelerometer : accely;

            cosangle = accely / normOfAccelerometer;
            if (cosangle > 1)
                cosangle = 1;
            else if (cosangle < -1)
                cosangle = -1;
            // Pitch from the y component of gravity, in the same -90 to 90 range. The unrounded
            // copy is stored before rounding.
            mCurrentY =   (float) (Math.toDegrees(Math.acos(cosangle) - Math.PI / 2));
            mCurrentY2 = mCurrentY;

            mCurrentY = round_it(mCurrentY, 1);

        } else {    // have all kind of sensor
            // Full-sensor path: a rotation matrix from gravity and the magnetic field, then
            // azimuth, pitch and roll, converted from radians to degrees.
            float[] rotationMatrix = new float[9];
            // The inclination matrix is not needed, so null is passed. Before both sensors have
            // reported, getRotationMatrix returns false and leaves the fresh zero matrix, which
            // gives all angles 0.
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(rotationMatrix, values);
            values[1] = (float) Math.toDegrees(values[1]);
            values[0] = (float) Math.toDegrees(values[0]);
            values[2] = (float) Math.toDegrees(values[2]);
            // Pitch goes to Y, azimuth to Z and roll to X. Only the rounded pitch is read by
            // drawCanvas; OZ here still comes from the orientation sensor.
            mCurrentY = round_it(values[1], 1);
            mCurrentY2 = values[1];
            mCurrentZ = round_it(values[0], 1);
            mCurrentZ2 = values[0];
            mCurrentX = round_it(values[2], 1);
            mCurrentX2 = values[2];

            /*     orientation={yaw,pitch,roll}
             *     yaw: 裝置繞著Z-axis的轉動，北0, 東90, 南180, 西270
             *     pitch, 裝置繞著X-axis的轉動, greater than 0 : facing sky;  less than 0 : facing ground;
             *
             */
        }
    }

    /**
     * Accuracy changes are not acted on; readings are used whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Follows the overlay surface's lifecycle. Each creation resizes, rebuilds the glyphs and
     * starts a fresh thread with a new Paint; each destruction stops and joins that thread.
     */
    private class DoThings implements SurfaceHolder.Callback {
        private DrawThread drawThread;
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The order matters: the glyph sizes depend on the overlay height and ratios that
            // resetSV_size sets.
            resetSV_size();
            redrawCharBitmap();
            isDraw = true;
            drawThread = new DrawThread();
            // The Paint is created before start(), so the new thread sees it when it first draws.
            paint = new Paint();
            drawThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int i, int width, int height) {
            // Size changes are only logged; the overlay is not refitted here.
            Log.e("DoThings", "[method]surfaceChanged(line: 414) ---WWWWWWWWWWWWWWWWWWWW2wwwwww  width : " + width +" x " + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The draw loop stops when it next reads isDraw as false; the frame in progress is
            // waited for, so nothing draws on the released surface.
            synchronized (this) {
                isDraw = false;
            }
            try {
                // The thread may be sleeping for up to mDelay before it rechecks isDraw, so this
                // can wait up to that long.
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * lockCanvas may return null when the surface is not ready, and that frame is skipped. The
         * canvas is posted in finally, so it is released even if drawing throws.
         */
        private void drawUI() {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // true selects overlay mode, so the ratios passed here are ignored.
                    drawCanvas(canvas,true, 1, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
        /**
         * Draws a frame, then sleeps. mDelay is read on each iteration, so a drag's faster rate
         * takes effect from the next frame.
         */
        private class DrawThread extends Thread {
            @Override
            public void run() {
                synchronized (this) {
                    while (isDraw) {
                        drawUI();
                        try {
                            // An interrupt is only printed; the loop continues until isDraw is
                            // false.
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

    //get screen width
    public int getScreenWidth() {
        // Resources.getSystem gives whole-display metrics, not the size of this window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    //get screen height
    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    /*float 四舍五入 */
    private float round_it(float value, int point) {
        // Scales by 10^point, rounds, and divides back. For example, 12.36 → 123.6 → 124 → 12.4,
        // and -2.25 → -22.5 → -22 → -2.2, since Math.round takes halves toward positive infinity.
        float x = (int) Math.pow(10, point);
        value = Math.round(value * x) / x;
        return value;
    }
    /*double 四舍五入 */
    private double round_it(double value, int point) {
        // Same steps for doubles. Math.round returns a long here, and it is divided by the double
        // scale.
        double x = (int) Math.pow(10, point);
        value = Math.round(value * x) / x;
        return value;
    }


    /**
     * Draws the green centre cross, the two red tilt lines and the degree text. With isSV true it
     * draws on the overlay at screen scale and clears it first; with false it draws on a captured
     * photo, scaling screen coordinates by ratio_w/ratio_h. The draw thread and the photo callback
     * take turns, as both set the shared paint and degree.
     */
    private synchronized void drawCanvas(Canvas canvas, boolean isSV, float ratio_w, float ratio_h){
        // Only the overlay is cleared. A photo keeps its camera pixels under the drawing.
        if(isSV) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  //clear canvas before drawing, have ripple effect if no this
        }
        // The overlay is always drawn 1:1, whatever ratios the caller passed.
        if(isSV) {
            ratio_w = 1;
            ratio_h = 1;
        }
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3);
        // The cross passes through the overlay centre, scaled to the photo when drawing on one.
        canvas.drawLine(0, (int )(screenCenterH*ratio_h),(int)(screenWidth*ratio_w), (int)(screenCenterH*ratio_h), paint);
        canvas.drawLine((int)(screenCenterW*ratio_w), 0,(int)(screenCenterW*ratio_w), (int)(screenHeight*ratio_h), paint);

        float y;

        // 當正對天花板 x,z軸屬水平時, 改用 OZ 作傾斜角
        if (Math.abs(mCurrentY) > 50){      //範圍開放為 +-90度
            // Past 50° of pitch the roll-type angle mCurrentOZ tilts the lines instead of pitch. A
            // pitch of exactly 50 stays on pitch.
            y = mCurrentOZ;
        }else{
            y = mCurrentY;
        }

        // In gravity-only mode a pitch below -50 negates OZ. For example, OZ 30 gives a tilt of
        // -30.
        if (mHasAcceleroMeterOnly == true ) {        //use acceleroZ to determine
            if ((mCurrentY<0) && (Math.abs(mCurrentY) > 50)){   //比屏幕正中間圖片傾斜
                y = -mCurrentOZ;
            }
        }else{      //use gyroscope z to determine
            // With all sensors, a pitch above 50 uses 90 - OZ. For example, OZ 30 gives a tilt of
            // 60.
            if ((mCurrentY>0) && (Math.abs(mCurrentY) > 50)){  //比屏幕正中間圖片傾斜
                y = 90 - mCurrentOZ;
            }
        }
        // Near-level pitch can be mirrored depending on the sign of OZ: gravity-only mode flips
        // when OZ > 0, full mode when OZ < 0, and OZ = 0 never flips. For example, Y = 20 and OZ =
        // 5 in gravity-only mode give y = -20.
        if (mHasAcceleroMeterOnly == true ) {
            if (Math.abs(mCurrentY)<50 && mCurrentOZ>0){
                y = -mCurrentY;
            }
        }else{      //use gyroscope to determine
            if (Math.abs(mCurrentY)<50 && mCurrentOZ<0){
                y = -mCurrentY;
            }
        }
        //顯示美式角度範圍爲 +-90
        if (Math.abs(mCurrentY) > 50){
            // The printed value drops the sign. For example, OZ = -25 gives 90 - 25 = 65.0, and a
            // pitch of -12.3 shows 12.3.
            mAdjust_degree= 90 - Math.abs(mCurrentOZ);
        }else {
            mAdjust_degree= Math.abs(mCurrentY);
        }
        mAdjust_degree = round_it(mAdjust_degree,1);  //round out to 這度數1位小數
        // Endpoints before the drag offset. The offset and ratio are applied per coordinate below.
        XY  xy= getXY(y);
        paint.setColor(Color.RED);

        // The offset is added in overlay pixels before scaling, so on a photo it scales too: a 100
        // px drag at ratio 1.2 becomes 120 photo pixels.
        canvas.drawLine((int) ((xy.x1+mOffset_x)*ratio_w), (int) ((xy.y1 + mOffset_y)*ratio_h), (int) ((xy.x2+mOffset_x)*ratio_w), (int) ((xy.y2+mOffset_y)*ratio_h), paint);  //紅色第一根

        canvas.drawLine((int) ((xy.x3+mOffset_x)*ratio_w), (int) ((xy.y3+mOffset_y)*ratio_h), (int) ((xy.x4+mOffset_x)*ratio_w), (int) ((xy.y4+mOffset_y)*ratio_h), paint);  // red 2nd

        // The text is anchored 80 px right of and 20 px below the centre, and it does not follow
        // the drag.
        int x = (int) ((screenCenterW + 80) * ratio_w);
        int char_y = (int)((screenCenterH + 20) * ratio_h);

        // draw text degree
        String text = mAdjust_degree + "+";
        // '+' stands for the degree glyph. Short values get a leading space so text stays five
        // characters wide: 5.3 becomes " 5.3+", while 45.0 gives "45.0+" unchanged.
        if(text.length() < 5)
            text =" " + text;

        for(int i = 0; i < text.length(); ++i) {
            String c = text.substring(i, i+1);
            // Each character is offset by whole glyph widths, scaled by ratio_w on photos to match
            // the ratio glyphs.
            int start_x = isSV ? chr_width*i : (int) (chr_width*i*ratio_w);

            Bitmap bm;
            if(isSV) {
                switch (c) {
                    case "0":
                        bm = scaledChar0;
                        break;
                    case "1":
                        bm = scaledChar1;
                        break;
                    case "2":
                        bm = scaledChar2;
                        break;
                    case "3":
                        bm = scaledChar3;
                        break;
                    case "4":
                        bm = scaledChar4;
                        break;
                    case "5":
                        bm = scaledChar5;
                        break;
                    case "6":
                        bm = scaledChar6;
                        break;
                    case "7":
                        bm = scaledChar7;
                        break;
                    case "8":
                        bm = scaledChar8;
                        break;
                    case "9":
                        bm = scaledChar9;
                        break;
                    case ".":
                        // The decimal-point glyph depends on whether localeFormat equals
                        // LOCALE_FRANCE.
                        bm = (localeFormat == LOCALE_FRANCE) ? scaledDot2 : scaledDot;
                        break;
                    case "+":
                        bm = scaledDegree;
                        break;
                    // default falls through to the blank case, so any unexpected character draws
                    // as blank.
                    default:
                    case " ":
                        bm = scaledBlank;
                        break;
                }
            }else{
                switch (c) {
                    case "0":
                        bm = ratioChar0;
                        break;
                    case "1":
                        bm = ratioChar1;
                        break;
                    case "2":
                        bm = ratioChar2;
                        break;
                    case "3":
                        bm = ratioChar3;
                        break;
                    case "4":
                        bm = ratioChar4;
                        break;
                    case "5":
                        bm = ratioChar5;
                        break;
                    case "6":
                        bm = ratioChar6;
                        break;
                    case "7":
                        bm = ratioChar7;
                        break;
                    case "8":
                        bm = ratioChar8;
                        break;
                    case "9":
                        bm = ratioChar9;
                        break;
                    case ".":
                        bm = (localeFormat == LOCALE_FRANCE) ? ratioDot2 : ratioDot;
                        break;
                    case "+":
                        bm = ratioDegree;
                        break;
                    default:
                    case " ":
                        bm = ratioBlank;
                        break;
                }
            }
            // Drawn with no Paint, so the red and green colour set above does not tint the glyphs.
            canvas.drawBitmap(bm, x + start_x, char_y, null);
        }
    }

    /**
     * Logs the layout size, then finishes. onPause then stops the preview and the sensors.
     */
    public void onclick_exit( View view){
        Log.e("LaserActivity", "[method]onclick_exit(line: 822) --- mCameraAspectLayout: " + mCameraAspectLayout.getWidth() + "x" + mCameraAspectLayout.getHeight() +
                "  %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        finish();
    }

    /**
     * safeToTakePicture blocks a second capture until the callback finishes and sets it true
     * again, even when the JPEG cannot be decoded.
     */
    public void onclick_takePicture(View view) {
        if (safeToTakePicture) {
            safeToTakePicture = false;
            // The shutter callback does nothing. The raw callback is null, and only the JPEG
            // callback does the work.
            CameraUtils.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The preview is restarted straight away so the screen keeps updating while
                    // the photo is processed.
                    CameraUtils.startPreview();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bitmap is made mutable so a Canvas can draw on it.
                    options.inMutable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);   // 支援非square format
                    // Undecodable data saves nothing. The code skips straight to re-enabling
                    // capture.
                    if (bitmap != null) {
                        Log.e("MainActivity", "[method]onPictureTaken(line: 681) --- : " + bitmap.getWidth()+","+bitmap.getHeight()+ "   length:"+data.length+"$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        // 圖片保存目錄
                        File dir1 = new File(Environment.getExternalStorageDirectory() + "/Pictures/");
                        // mkdir creates one level only, so Pictures is made before its subfolder.
                        if (!dir1.exists()) {
                            dir1.mkdir();
                        }
                        File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/LevelWithVoice/");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // 圖片名
                        Date date2 = Calendar.getInstance().getTime();
                        // Names have one-second resolution. Two photos taken within the same
                        // second get the same name, and the later one overwrites the file.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss", LOCALE_US);

                        String timestamp = sdf.format(date2);
                        // On API 33 the path is a fixed absolute string; on other levels it is
                        // built from getExternalStorageDirectory.
                        String filename = (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)? "/storage/emulated/0/Pictures/LevelWithVoice/"+ timestamp + ".jpg":
                                Environment.getExternalStorageDirectory() + "/Pictures/LevelWithVoice/" + timestamp+ ".jpg";
                        // The photo is rotated to the preview's orientation before drawing, so
                        // overlay coordinates land on the matching photo pixels.
                        bitmap = ImageUtils.getRotatedBitmap(bitmap, mOrientation); // to get ready for the canvas

                        Canvas newBMcanvas = new Canvas(bitmap);
                        Log.e("LaserActivity", "[method]onPictureTaken(line: 906) --- mRatio_w, mRatio_h: "+mRatio_w+", "+mRatio_h);
                        // The ratios from resetSV_size map overlay coordinates to photo pixels.
                        // This call waits while the draw thread is inside drawCanvas.
                        drawCanvas(newBMcanvas,false, mRatio_w, mRatio_h);

                        try (OutputStream stream = new FileOutputStream(filename);
                             BufferedOutputStream outBuff = new BufferedOutputStream(stream)) {
                            // JPEG at quality 100. try-with-resources closes both streams again
                            // after the explicit closes.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outBuff);
                            outBuff.flush();
                            outBuff.close();
                            stream.close();
                            // mContext supplies the message text, and the full path is appended.
                            String toastMsg = mContext.getResources().getString(R.string.laser_save_to);
                            Toast.makeText(LaserActivity.this.getApplicationContext(), toastMsg+" "+filename, Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    CameraUtils.startPreview();
                    // Runs after the save whether it succeeded or not, so the capture button works
                    // again.
                    safeToTakePicture = true;
                }});
        }
    }


    /**
     * Two segments: (x1,y1)-(x2,y2) is the first line and (x3,y3)-(x4,y4) the perpendicular one,
     * in overlay pixels before the drag offset.
     */
    private class XY{
        private int x1=0,y1=0,x2=0,y2=0,x3=0,y3=0,x4=0,y4=0;
    }

}
