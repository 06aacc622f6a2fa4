/*
 * Full-screen landscape screen that shows a drawable image chosen by name and a button leading to
 * a store listing. onCreate lays out the window and loads the image through getLocalBitmap;
 * go_google_play_calc opens the listing, preferring the com.android.vending app and falling back
 * to the web URL. While the screen is resumed, a Timer flashes the button text white and blue
 * every four seconds; onResume creates the timer and task and onPause cancels and discards both,
 * so each resume starts fresh.
 */
package com.torsario.level;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torsario.level.utils.SharedPreferenceUtil;

import hk.torsario.level.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CalculatorActivity extends BaseActivity {
    /**
     * Click count persisted under "count_view_calc"; loaded in onCreate and raised in
     * go_google_play_calc.
     */
    private int count_view_calc = 0;
    private TextView btn_go_google_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏顶部导航栏，地址，电池栏
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_calculator);

        //根据系统栏的边距，设置根布局的padding
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.captionBar());
            v.setPadding(systemBarsInsets.left, systemInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);

            return insets;
        });

        count_view_calc = SharedPreferenceUtil.getInstance(mContext).getInt("count_view_calc", 0);

        btn_go_google_play = findViewById(R.id.btn_go_google_play);

        ImageView iv_calc = findViewById(R.id.iv_calculator_new);
        iv_calc.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is chosen by the name stored in the calculator_image string resource and
        // resolved in getLocalBitmap.
        iv_calc.setImageBitmap(getLocalBitmap(mContext, getResources().getString(R.string.calculator_image)));
    }

    //获取本地资源图片
    public Bitmap getLocalBitmap(Context context, String stringURL) {
        // Resolves stringURL as a drawable name in this app's package, opens its raw stream and
        // decodes it at full size (inSampleSize 1); the stream is closed after decoding and a
        // close failure is only logged.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        //设置Bitmap内存回收
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 1;

        int resourceId = context.getResources().getIdentifier(stringURL, "drawable", context.getPackageName());
        InputStream ins = context.getResources().openRawResource(resourceId);

        Bitmap bitmap = BitmapFactory.decodeStream(ins, null, opt);
        try {
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void go_google_play_calc(View view) {
        // Pre-increment then compare: the stored count stops at 9, e.g. a stored 9 becomes 10 in
        // memory on the next click but is not saved, while the in-memory value keeps rising.
        if (++count_view_calc < 10) {
            SharedPreferenceUtil.getInstance(mContext).setValue("count_view_calc", count_view_calc);
        }
        String marketName = "market://details?id=com.example.calculator";
        String marketUrl = "https://play.google.com/store/apps/details?id=com.example.calculator";

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketName));
        // 判断是否存在谷歌商店
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        boolean tag = false;
        // Only a resolver from the com.android.vending package is targeted explicitly; the
        // new-task and clear-top flags go on that intent, and the loop stops at the first match.
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName comp = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(comp);
                mContext.startActivity(intent);
                tag = true;
                break;
            }
        }
        // With no such resolver, a plain VIEW intent on the https listing is started instead.
        if (!tag) {
            Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
            mContext.startActivity(intent2);
        }
    }

    private Timer mResumeTimer;
    private TimerTask mResumeTimerTask;

    @Override
    protected void onResume() {
        super.onResume();

        if (mResumeTimer == null)
            mResumeTimer = new Timer();

        // The task is created lazily; onPause nulls both fields, because a cancelled Timer or
        // TimerTask cannot be scheduled again.
        if (mResumeTimerTask == null) {
            mResumeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_go_google_play.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });

                    // The sleep runs on the Timer's own thread, not the UI thread; with the 4000
                    // ms period the text stays white for about 2 s and then blue for about 2 s.
                    SystemClock.sleep(2000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_go_google_play.setTextColor(Color.parseColor("#0000BB"));
                        }
                    });

                }
            };
        }

        if (mResumeTimer != null && mResumeTimerTask != null)
            //延时2ms启动mResumeTimerTask定时器，然后每隔4000ms在启动一次mResumeTimerTask定时器
            mResumeTimer.schedule(mResumeTimerTask, 2, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling stops future runs; nulling the fields makes the next onResume build a new
        // Timer and TimerTask.
        mResumeTimer.purge();//从计划任务的队列中删除所有已取消的任务
        mResumeTimer.cancel();
        mResumeTimer = null;

        mResumeTimerTask.cancel();
        mResumeTimerTask = null;

    }
}
