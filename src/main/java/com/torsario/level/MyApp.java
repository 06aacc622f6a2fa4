/*
 * Application that owns the chosen language: at startup it initialises MultiLanguageUtil, restores
 * the language saved under "locale" or falls back to the util's current language code, then saves
 * and applies it. setLocale keeps the language code, its formatting Locale and the stored
 * preference in step, and BaseActivity reads them back.
 */
package com.torsario.level;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsario.level.multilang.LanguageCode;
import com.torsario.level.multilang.MultiLanguageUtil;
import com.torsario.level.utils.SharedPreferenceUtil;

import java.util.Locale;

public class MyApp extends Application {
    /**
     * Starts as this and is replaced by the application context in onCreate; used as the
     * preference context.
     */
    private Context sContext = this;

    private LanguageCode locale = LanguageCode.EN;
    private Locale localeFormat = Locale.ENGLISH;
    private int tempSelectLangSequence;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        //多语言切换
        MultiLanguageUtil.init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

        // The default "none" marks that no language was saved yet; a saved string must name a
        // LanguageCode constant, since valueOf throws IllegalArgumentException otherwise.
        // MultiLanguageUtil was initialised above, before these getInstance calls.
        String my_locale = SharedPreferenceUtil.getInstance(sContext).getString("locale", "none");
        Log.e("MyApp", "[method]onCreate(line: 63) --- my_locale: " + my_locale);

        if (my_locale.equals("none"))
            locale = MultiLanguageUtil.getInstance().getMyLanguageCode();
        else
            locale = LanguageCode.valueOf(my_locale);

        // setLocale writes the choice back to preferences even when it was just read from them,
        // and updateLanguage then applies it.
        setLocale(locale);//将保存的语言赋值给locale
        MultiLanguageUtil.getInstance().updateLanguage(locale);

        Log.e("MyApp", "[method]onCreate(line: 70) --- locale: " + locale);
    }

    public void setLocale(LanguageCode locale) {
        Log.e("MyApp", "[method]setLocale(line: 79) --- locale.toString(): " + locale.toString());
        SharedPreferenceUtil.getInstance(sContext).setValue("locale", locale.toString());

        this.locale = locale;
        // localeFormat is always derived from the new code, so getLocaleFormat stays consistent
        // with getLocale.
        localeFormat = LanguageCode.getLocaleFormatByLocale(locale);
    }

    public LanguageCode getLocale() {
        return locale;
    }

    /**
     * Plain holder for a pending selection index, kept in memory only and 0 until set.
     */
    public void setTempSelectLanguage(int tempSelectLangSequence) {
        this.tempSelectLangSequence = tempSelectLangSequence;
    }

    public int getTempSelectLanguage() {
        return tempSelectLangSequence;
    }

    public Locale getLocaleFormat() {
        return localeFormat;
    }
}
