/*
 * Builds a settings screen that loads stored preferences through SharedPreferenceUtil, shows them,
 * and writes each change straight back under the same key. onCreate fills the fields first, then
 * the views, then attaches the slider and switch listeners. The three tolerance sliders save only
 * when the user lets go, and only if isValidRange confirms that tolerance1 < tolerance2 <
 * tolerance3 still holds. Sensor frequency and language are chosen in dialogs opened by click
 * handlers bound from the layout. A confirmed language change restarts MainActivity with a cleared
 * task. refresh_changed_auto_stop_beeps brings the auto-stop views in line with
 * mIsEnabledAutoStopBeeps and mAutoStopCountMax, so it must run after either of them changes.
 */
package com.torsario.level;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torsario.level.multilang.LanguageCode;
import com.torsario.level.multilang.MultiLanguageUtil;
import com.torsario.level.utils.SharedPreferenceUtil;

import hk.torsario.level.R;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    private static final String DEGREE_SIGN = "°";

    private TextView tv_language_name;

    /**
     * Parallel arrays from resources: each title is shown in the dialog, and the value at the same
     * index is the delay in milliseconds as a string. The list views wrap the arrays so indexOf
     * can map a stored delay back to its position.
     */
    String frequecy_items_title[];
    String frequecy_items_value[];
    List<String> frequecy_listTitles;
    List<String> frequecy_listValues;

    private TextView tv_frequency;
    private TextView tv_with_sign;

    private SeekBar sbar_range1;
    private SeekBar sbar_range2;
    private SeekBar sbar_range3;

    private Switch switch_auto_stop_beeps;
    private Switch switch_with_sign;

    /**
     * Shared by the auto-stop switch, the auto-stop slider and refresh_changed_auto_stop_beeps.
     * When set from the slider, the count is always between 3 and 15.
     */
    private boolean mIsEnabledAutoStopBeeps;
    private int mAutoStopCountMax;

    private TextView tv_range1_summary;
    private TextView tv_range2_summary;
    private TextView tv_range3_summary;

    private TextView tv_range1_text;
    private TextView tv_range2_text;
    private TextView tv_range3_text;

    private TextView tv_auto_stop_count_text;
    private TextView tv_auto_stop_beeps_description;

    /**
     * Half-widths in degrees of the three tolerance bands, shown as "-t° ~ +t°". A slider release
     * is only saved when it keeps them strictly ascending.
     */
    private float mTolerance1;
    private float mTolerance2;
    private float mTolerance3;
    private boolean mWithSign;
    private int mDelayMS;

    private SeekBar sbar_auto_stop_beeps;

    /**
     * Scratch value for the three slider release handlers. Each handler assigns it before reading
     * it, so nothing carries over between calls.
     */
    float tmp_value;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 전체화면으로 구성하기 위해서 사용함. 풀 스크린. 상태바 상단바 없앰.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Forces landscape for this screen whatever the device rotation is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // edge to edge
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_settings);
        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by the
        // bar insets to keep controls out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Sets the title only after setContentView, once the action bar exists.
        setTitle(getResources().getString(R.string.menu_settings));

        // 언어
        tv_language_name = findViewById(R.id.tv_language_name);
        // Reads the current locale from myApp, which is inherited from BaseActivity, so the row
        // shows the language in use.
        LanguageCode currnet_lang_code = myApp.getLocale();

        tv_language_name.setText(LanguageCode.getLanguageNameByLocale(currnet_lang_code));

        // tolerance1
        mTolerance1 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance1", 1.0f);

        // tolerance2
        mTolerance2 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance2", 4.0f);

        // tolerance3
        mTolerance3 = SharedPreferenceUtil.getInstance(mContext).getFloat("tolerance3", 15.0f);

        // with sign?
        mWithSign = SharedPreferenceUtil.getInstance(mContext).getBoolean("with_sign", false);

        // delay
        mDelayMS = SharedPreferenceUtil.getInstance(mContext).getInt("delay_ms", 1000);

        // Auto Stop Beeps Enabled
        mIsEnabledAutoStopBeeps = SharedPreferenceUtil.getInstance(mContext).getBoolean("isEnabledAutoStopBeeps", true);

        // Auto Stop Beeps Count Max
        mAutoStopCountMax = SharedPreferenceUtil.getInstance(mContext).getInt("autoStopCountMax", 5);


        // frequency
        frequecy_items_title = getResources().getStringArray(R.array.settings_sensor_frequency_titles);
        frequecy_items_value = getResources().getStringArray(R.array.settings_sensor_frequency_values);
        frequecy_listTitles = Arrays.asList(frequecy_items_title);
        frequecy_listValues = Arrays.asList(frequecy_items_value);
        tv_frequency = findViewById(R.id.tv_frequency);

        // Turns the stored delay into its string, finds that string among the values, and shows
        // the title at the same index. For example, if the stored delay is 1000 and "1000" is at
        // index 2, then title 2 is shown.
        tv_frequency.setText(frequecy_items_title[frequecy_listValues.indexOf(String.valueOf(mDelayMS))]);

        // with sign
        tv_with_sign = findViewById(R.id.tv_with_sign);

        if(mWithSign) {
            tv_with_sign.setText(getResources().getString(R.string.settings_sensor_with_sign_text_yes));
        }
        else {
            tv_with_sign.setText(getResources().getString(R.string.settings_sensor_with_sign_text_no));
        }


        tv_range1_summary = findViewById(R.id.tv_range1_summary);
        tv_range2_summary = findViewById(R.id.tv_range2_summary);
        tv_range3_summary = findViewById(R.id.tv_range3_summary);

        // localeFormat comes from BaseActivity and controls the decimal separator; with tolerance
        // 4.0 the text reads "-4.0° ~ +4.0°".
        tv_range1_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance1, mTolerance1));
        tv_range2_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance2, mTolerance2));
        tv_range3_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance3, mTolerance3));


        tv_range1_text = findViewById(R.id.tv_range1_text);
        tv_range2_text = findViewById(R.id.tv_range2_text);
        tv_range3_text = findViewById(R.id.tv_range3_text);

        // The bare number next to each slider, kept separate from the summary so it can follow the
        // thumb while dragging.
        tv_range1_text.setText(String.format(localeFormat, "%.1f", mTolerance1));
        tv_range2_text.setText(String.format(localeFormat, "%.1f", mTolerance2));
        tv_range3_text.setText(String.format(localeFormat, "%.1f", mTolerance3));

        sbar_range1 = findViewById(R.id.sbar_range1);
        sbar_range2 = findViewById(R.id.sbar_range2);
        sbar_range3 = findViewById(R.id.sbar_range3);

        tv_auto_stop_beeps_description = findViewById(R.id.tv_auto_stop_beeps_description);
        tv_auto_stop_count_text = findViewById(R.id.tv_auto_stop_count_text);
        tv_auto_stop_count_text.setText(String.valueOf(mAutoStopCountMax));
        sbar_auto_stop_beeps = findViewById(R.id.sbar_auto_stop_beeps);

        // range 1
        sbar_range1.setMax(200);
        // Slider progress is the tolerance in tenths of a degree. Max 200 covers 0.0 to 20.0, and
        // a tolerance of 1.0 becomes progress 10. Math.round absorbs float error, for example when
        // 0.3f*10 is not exactly 3.
        int tmp = Math.round(mTolerance1*10);
        sbar_range1.setProgress(tmp);

        sbar_range1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only updates the preview text while dragging; nothing is validated or saved
                // until onStopTrackingTouch.
                tv_range1_text.setText(String.format(localeFormat, "%.1f", (float) (sbar_range1.getProgress()*0.1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns progress back into degrees, for example 37 becomes 3.7. The product is a
                // double and is cast to float before comparing.
                tmp_value = (float) (sbar_range1.getProgress()*0.1);
                // isValidRange compares the value with the other two saved tolerances and shows
                // its own toast if it fails. Here the only reaction needed is to keep or reject
                // the value.
                if(isValidRange(tmp_value, 1)) {
                    mTolerance1 = tmp_value;

                    SharedPreferenceUtil.getInstance(mContext).setValue("tolerance1", mTolerance1);

                    tv_range1_text.setText(String.format(localeFormat, "%.1f", mTolerance1));
                    tv_range1_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance1, mTolerance1));
                }
                else {
                    // Snaps the thumb back to the last accepted tolerance. This fires
                    // onProgressChanged, which also resets the preview text to that value.
                    sbar_range1.setProgress(Math.round(mTolerance1*10));

                }
            }
        });

        // range2
        sbar_range2.setMax(200);
        // Reuses tmp with the same tenths-of-a-degree scaling; the default 4.0 becomes progress
        // 40.
        tmp = Math.round(mTolerance2*10);
        sbar_range2.setProgress(tmp);
        sbar_range2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_range2_text.setText(String.format(localeFormat, "%.1f", (float) (sbar_range2.getProgress()*0.1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tmp_value = (float) (sbar_range2.getProgress()*0.1);
                // Group 2 has to sit strictly between tolerance1 and tolerance3. With defaults 1.0
                // and 15.0, a release at 1.0 or at 15.0 is rejected.
                if(isValidRange(tmp_value, 2)) {
                    mTolerance2 = tmp_value;

                    SharedPreferenceUtil.getInstance(mContext).setValue("tolerance2", mTolerance2);

                    tv_range2_text.setText(String.format(localeFormat, "%.1f", mTolerance2));
                    tv_range2_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance2, mTolerance2));
                }
                else {
                    sbar_range2.setProgress(Math.round(mTolerance2*10));
                }
            }
        });

        // range3
        sbar_range3.setMax(200);
        // The default 15.0 becomes progress 150, which is inside the 200 maximum.
        tmp = Math.round(mTolerance3*10);
        sbar_range3.setProgress(tmp);
        sbar_range3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_range3_text.setText(String.format(localeFormat, "%.1f", (float) (sbar_range3.getProgress()*0.1)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tmp_value = (float) (sbar_range3.getProgress()*0.1);
                // Group 3 only has to be greater than tolerance2; its upper limit is the slider
                // maximum of 20.0.
                if(isValidRange(tmp_value, 3)) {
                    mTolerance3 = tmp_value;

                    SharedPreferenceUtil.getInstance(mContext).setValue("tolerance3", mTolerance3);

                    tv_range3_text.setText(String.format(localeFormat, "%.1f", mTolerance3));
                    tv_range3_summary.setText(String.format(localeFormat, "-%.1f\u00b0 ~ +%.1f\u00b0", mTolerance3, mTolerance3));
                }
                else {
                    sbar_range3.setProgress(Math.round(mTolerance3*10));
                }
            }
        });

        // Runs before the auto-stop listeners are attached so the saved enabled state sets the
        // text color, description and slider enabled state from the start.
        refresh_changed_auto_stop_beeps();

        // auto stop beeps

        int count = mAutoStopCountMax - 3;
        sbar_auto_stop_beeps.setMax(12); // Max beeps : 3 + 12
        sbar_auto_stop_beeps.setProgress(count);
        sbar_auto_stop_beeps.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the 3 offset back so the preview shows the beep count rather than the raw
                // progress.
                String count_str = String.valueOf(sbar_auto_stop_beeps.getProgress() + 3);
                tv_auto_stop_count_text.setText(count_str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves on release rather than on every progress tick.
                // refresh_changed_auto_stop_beeps then rebuilds the description with the new
                // count.
                mAutoStopCountMax = sbar_auto_stop_beeps.getProgress() + 3;
                SharedPreferenceUtil.getInstance(mContext).setValue("autoStopCountMax", mAutoStopCountMax);

                refresh_changed_auto_stop_beeps();
            }

        });

        /*
        * Switch 시작
        * */

        // Auto Stop Beeps
        switch_auto_stop_beeps = findViewById(R.id.switch_auto_stop_beeps);
        // setChecked is called before the listener is attached, so restoring the saved state does
        // not write it back or refresh the views again.
        switch_auto_stop_beeps.setChecked(mIsEnabledAutoStopBeeps);
        switch_auto_stop_beeps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean onoff) {
                // Stores the flag before the refresh because refresh_changed_auto_stop_beeps reads
                // the field to choose between the enabled and disabled look.
                mIsEnabledAutoStopBeeps = onoff;
                SharedPreferenceUtil.getInstance(mContext).setValue("isEnabledAutoStopBeeps", mIsEnabledAutoStopBeeps);

                refresh_changed_auto_stop_beeps();
            }
        });

        // With Sign
        switch_with_sign = findViewById(R.id.switch_with_sign);
        // As with the auto-stop switch, the saved state is applied before the listener exists so
        // no save is triggered.
        switch_with_sign.setChecked(mWithSign);
        switch_with_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWithSign = isChecked;
                SharedPreferenceUtil.getInstance(mContext).setValue("with_sign", mWithSign);

                if(mWithSign) {
                    tv_with_sign.setText(getResources().getString(R.string.settings_sensor_with_sign_text_yes));
                }
                else {
                    tv_with_sign.setText(getResources().getString(R.string.settings_sensor_with_sign_text_no));
                }
            }
        });

        /*
         * Switch 끝
         * */
    }

    /**
     * Two visual states. When enabled, it shows the count in stronger text, puts the count into
     * the first description string and makes the slider usable at full opacity. When disabled, it
     * fades the count, shows the second description and disables and dims the slider. The count
     * text is only rewritten in the enabled branch.
     */
    private void refresh_changed_auto_stop_beeps() {
        if (mIsEnabledAutoStopBeeps) {
            tv_auto_stop_count_text.setTextColor(Color.parseColor("#88000000"));
            tv_auto_stop_count_text.setText(String.valueOf(mAutoStopCountMax));

            // The description resource is used as a format pattern with the count inserted as a
            // string; a count of 5 fills its placeholder with "5".
            String second_msg = String.format(getResources().getString(R.string.settings_auto_stop_beeps_description1), String.valueOf(mAutoStopCountMax));
            tv_auto_stop_beeps_description.setText(second_msg);

            sbar_auto_stop_beeps.setEnabled(true);
            sbar_auto_stop_beeps.setAlpha(1.0f);

        } else {
            tv_auto_stop_count_text.setTextColor(Color.parseColor("#28000000"));
            tv_auto_stop_beeps_description.setText(getResources().getString(R.string.settings_auto_stop_beeps_description2));

            sbar_auto_stop_beeps.setEnabled(false);
            sbar_auto_stop_beeps.setAlpha(0.22f);
        }
    }

    /**
     * Returns false if the value would break the strict order tolerance1 < tolerance2 <
     * tolerance3, and shows a toast naming the broken limit. With 1.0/4.0/15.0, a slider 1 release
     * at 4.0 fails because 4.0 >= 4.0. Group 2 checks both limits and can show two toasts. Any
     * other group number passes unchecked. The comparison uses saved fields, so the order is
     * always tested against accepted values, not against thumbs that are still moving.
     */
    private boolean isValidRange(float value, int group) {
        boolean bRet = true;

        switch(group) {
            case 1:
                // value < tolerance2
                if(value >= mTolerance2) {
                    Toast.makeText(this, getResources().getString(R.string.str_error_range1), Toast.LENGTH_LONG).show();
                    bRet = false;
                }
                break;

            case 2:
                // tolerance1 < value < tolerance3
                if(value <= mTolerance1) {
                    Toast.makeText(this, getResources().getString(R.string.str_error_range21), Toast.LENGTH_LONG).show();
                    bRet = false;
                }
                if(value >= mTolerance3) {
                    Toast.makeText(this, getResources().getString(R.string.str_error_range22), Toast.LENGTH_LONG).show();
                    bRet = false;
                }
                break;

            case 3:
                // value > tolerance2
                if(value <= mTolerance2) {
                    Toast.makeText(this, getResources().getString(R.string.str_error_range3), Toast.LENGTH_LONG).show();
                    bRet = false;
                }
                break;

            default:
                break;
        }

        return bRet;
    }

    public void selection_frequency(View view) {
        // Create the object of
        // AlertDialog Builder class
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this);

        // Set the title of the dialog
        builder.setTitle(getResources().getString(R.string.settings_sensor_frequency_title));


        // The dialog opens with the stored delay's entry preselected, found the same way as the
        // label set in onCreate.
        int selected_index = frequecy_listValues.indexOf(String.valueOf(mDelayMS));


        // A single tap both chooses and commits the setting; there are no confirm or cancel
        // buttons.
        builder.setSingleChoiceItems(frequecy_items_title, selected_index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Parses the chosen value string. If it does not parse, the exception
                            // is caught before the save and dismiss steps, so the old delay stays
                            // and the dialog stays open.
                            mDelayMS = Integer.parseInt(frequecy_items_value[which]);

                            SharedPreferenceUtil.getInstance(mContext).setValue("delay_ms", mDelayMS);

                            tv_frequency.setText(frequecy_items_title[which]);
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.show();
    }

    /**
     * Opens a language dialog where tapping a row only records a pending choice in myApp, and only
     * the confirm button applies it. Cancel or dismiss leaves the locale unchanged.
     */
    public void selection_language(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.settings_others_Language));

        int lang_seq = LanguageCode.getSequenceID(myApp.getLocale());
        // Resets the pending choice to the current language each time the dialog opens. Without
        // it, confirming with no tap would apply a choice left over from an earlier cancelled
        // dialog.
        myApp.setTempSelectLanguage(lang_seq);
        Log.e("SettingsActivity", "[method]selection_language(line: 275) --- index: " + lang_seq);

        builder.setSingleChoiceItems(LanguageCode.getLanguageNameArray(), lang_seq, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    Log.e("SettingsActivity", "[method]onClick(line: 271) --- which: " + which);
                    myApp.setTempSelectLanguage(which);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setPositiveButton(R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("SettingsActivity", "[method]onClick(line: 284) --- : OK ");
                // Reads the pending choice, stores it as the app locale and passes it to
                // MultiLanguageUtil so later resource lookups use the new language.
                LanguageCode lang = LanguageCode.getLanguageCodeBySequenceID(myApp.getTempSelectLanguage());
                myApp.setLocale(lang);
                MultiLanguageUtil.getInstance().updateLanguage(lang);

                // Starts MainActivity with CLEAR_TOP and CLEAR_TASK so the existing activities are
                // dropped and the screens are rebuilt under the new language.
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                Log.e("SettingsActivity", "[method]onClick(line: 297) --- lang: " + lang);
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("SettingsActivity", "[method]onClick(line: 290) --- : cancel");
            }
        });
        builder.show();
    }

    public void go_tutorial_activity(View view) {

    }

    /**
     * Opens AboutActivity on top of this screen; settings already saved stay saved.
     */
    public void go_about_activity(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and simply finishes this
     * activity. The item is still passed to super so base handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens CalculatorActivity on top of this screen.
     */
    public void go_calculator_activity(View view) {
        startActivity(new Intent(mContext, CalculatorActivity.class));
    }


    /**
     * Nothing is inflated here; the method only tints the up indicator and any menu item icons
     * white. Returning true keeps the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 타이틀바에 왼쪽에 화살표가 보이게 하기
        Drawable indicator = getResources().getDrawable(R.drawable.ic_back_white_24dp);
        // The tint is applied to the indicator before it is handed to the action bar, so the arrow
        // shows white from the first draw.
        indicator.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(indicator);
        }

        Log.e("SettingsActivity", "[method]onCreateOptionsMenu(line: 359) --- : !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // 메뉴 아이템 색상 변경하기
        for(int i = 0; i < menu.size(); i++) {
            Log.e("SettingsActivity", "[method]onCreateOptionsMenu(line: 361) --- i: " + i);
            MenuItem item = menu.getItem(i);
            // Get the drawable.
            Drawable drawable = item.getIcon();
            if(drawable != null)
            {
                // Mutating as drawable is a reference and without mutating it will set same color to every icon.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }
}
