/*
 * Stand-in for the localization library's application delegate (com.akexorcist:localization),
 * which is not served here. It hands back contexts that carry the app's locale, the one the
 * process started with.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizationApplicationDelegate {
    private final Locale locale = Locale.getDefault();

    public LocalizationApplicationDelegate(Application application) {
    }

    public Context attachBaseContext(Context base) {
        return withLocale(base);
    }

    public void onConfigurationChanged(Context context) {
        Locale.setDefault(locale);
    }

    public Context getApplicationContext(Context applicationContext) {
        return withLocale(applicationContext);
    }

    private Context withLocale(Context context) {
        if (locale.equals(context.getResources().getConfiguration().getLocales().get(0))) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
