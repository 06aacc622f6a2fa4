package com.torsario.level.multilang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.torsario.level.utils.SharedPreferenceUtil;

import java.util.Locale;

/**
 * Applies the chosen display language: to the application's resources through updateLanguage,
 * and to each activity's base context through attachBaseContext. The choice is the one MyApp saves
 * under "locale", or the system language until one is saved.
 */
public class MultiLanguageUtil {

    private static MultiLanguageUtil instance;
    private final Context mContext;

    private MultiLanguageUtil(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        instance = new MultiLanguageUtil(context);
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    /**
     * Returns the context in the saved language, for an activity to wrap before its resources are
     * first read.
     */
    public static Context attachBaseContext(Context context) {
        String saved = SharedPreferenceUtil.getInstance(context).getString("locale", "none");
        LanguageCode code = saved.equals("none") ? getInstance().getMyLanguageCode() : LanguageCode.valueOf(saved);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(code));
        return context.createConfigurationContext(configuration);
    }

    public void updateLanguage(LanguageCode code) {
        Resources resources = mContext.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale(code));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The system's language as a LanguageCode.
     */
    public LanguageCode getMyLanguageCode() {
        return getLanguageCode(Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    /**
     * Chinese in China is ZH_CN, any other Chinese (Taiwan, Hong Kong) is ZH; a language without a
     * LanguageCode is EN.
     */
    public static LanguageCode getLanguageCode(Locale locale) {
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            return locale.getCountry().equals("CN") ? LanguageCode.ZH_CN : LanguageCode.ZH;
        }
        for (LanguageCode code : LanguageCode.values()) {
            if (code.name().toLowerCase(Locale.ROOT).equals(language)) {
                return code;
            }
        }
        return LanguageCode.EN;
    }

    public static Locale getLocale(LanguageCode code) {
        switch (code) {
            case ZH:
                return Locale.TRADITIONAL_CHINESE;
            case ZH_CN:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return new Locale(code.name().toLowerCase(Locale.ROOT));
        }
    }
}
