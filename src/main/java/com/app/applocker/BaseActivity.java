/*
 * Every screen that extends this class first reads the saved language code and, when one is set,
 * switches the app's resources to that locale before the activity builds anything.
 */
package com.app.applocker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.applocker.utils.PreferenceUtils;

import java.util.Locale;

/* The screens' base: applies the language chosen in ChooseLangActivity. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null or empty value means no language has been chosen, so the system locale stays in
        // force.
        String lang = new PreferenceUtils(this).getString(R.string.pref_calc_lang);
        if (!TextUtils.isEmpty(lang)) {
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = new Locale(lang);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Runs after the locale change so layouts inflated by subclasses in their own onCreate
        // already pick up the chosen language.
        super.onCreate(savedInstanceState);
    }
}
