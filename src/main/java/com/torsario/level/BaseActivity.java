/*
 * Base activity that wraps each activity's context through MultiLanguageUtil and, on every start,
 * reapplies the language held by MyApp, while caching the app instance and its number-formatting
 * locale for subclasses.
 */
package com.torsario.level;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torsario.level.multilang.LanguageCode;
import com.torsario.level.multilang.MultiLanguageUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    public MyApp myApp;
    public Context mContext = this;
    public Locale localeFormat = Locale.US;
    public final Locale LOCALE_US = Locale.US;
    public final Locale LOCALE_FRANCE = Locale.FRANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the running Application to be a MyApp; onStart relies on this field
        // being set here first.
        myApp = (MyApp) getApplication();
        localeFormat = myApp.getLocaleFormat();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();

        //切换语言
        LanguageCode locale = myApp.getLocale();
        MultiLanguageUtil.getInstance().updateLanguage(locale);
    }
}
