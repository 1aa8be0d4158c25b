/*
 * First-run language picker that builds one radio button per entry in Utility.getLanguage and
 * stores the chosen entry's value as the calculator language preference. The same value becomes a
 * Locale that is pushed into the activity's resources right away. A previously saved language is
 * applied on open. The floating button moves on to SetPasswordActivity only when a radio button is
 * checked, and closes this screen so it is not left in the back stack. The locale helper methods
 * choose between the old Configuration.locale field and the API 24 locale-list calls by SDK level.
 * A banner ad is requested at the end of onCreate.
 */
package com.app.applocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ChooseLangActivity extends AppCompatActivity {
    FloatingActionButton next_screen;
    RadioGroup radio_group_language;
    Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lang);

        final PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        // An empty or missing saved value skips this step, leaving the current configuration
        // untouched.
        if (!TextUtils.isEmpty(preferenceUtils.getString(R.string.pref_calc_lang))) {
            config = new Configuration(getResources().getConfiguration());
            config.locale = new Locale(preferenceUtils.getString(R.string.pref_calc_lang));
            getResources().updateConfiguration(
                    config, getResources().getDisplayMetrics());
        }

        next_screen = findViewById(R.id.next_screen);
        // The listener reads radio_group_language only when tapped, by which point the field has
        // been assigned below.
        next_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_ID means no radio button is checked, so the user cannot continue until a
                // language has been chosen.
                if (radio_group_language.getCheckedRadioButtonId() != View.NO_ID) {
                    Intent intent = new Intent(ChooseLangActivity.this, SetPasswordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(),
                            R.string.choose_lang, Toast.LENGTH_SHORT).show();
                }
            }
        });
        radio_group_language = findViewById(R.id.radio_group_language);
        //radio buttons loop
        Iterator it = Utility.getLanguage().entrySet().iterator();
        // Map keys are the visible labels and map values are the stored language values; buttons
        // appear in the map's iteration order. The buttons get no explicit id, so RadioGroup
        // assigns one as each is added, and that id is what checkedId carries later.
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            System.out.print(me.getKey() + ": ");
            System.out.println(me.getValue());
            RadioButton rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rb.setPadding(5, 5, 5, 5);
            rb.setText((String) me.getKey());
            radio_group_language.addView(rb);
        }

        radio_group_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The checked id leads back to the button, its label is used as the map key, and
                // the matching value is saved before being read back to build the new Locale.
                RadioButton rb = findViewById(checkedId);
                String translate = Utility.getLanguage().get(rb.getText().toString());
                // apply writes the value into the in-memory preferences at once, so the getString
                // call just below already returns the new value.
                preferenceUtils.put(R.string.pref_calc_lang, translate).apply();
                //dynamic set in app lang
                config = new Configuration(getResources().getConfiguration());
                config.locale = new Locale(preferenceUtils.getString(R.string.pref_calc_lang));
                getResources().updateConfiguration(config,
                        getResources().getDisplayMetrics());
                Toast.makeText(getBaseContext(), rb.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        loadAd();
    }

    public Locale getSystemLocaleLegacy(Configuration config) {
        // Before API 24 the single locale lives in this field.
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Locale getSystemLocale(Configuration config) {
        // From API 24 a configuration holds a locale list, and index 0 is the primary locale.
        return config.getLocales().get(0);
    }

    public void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * Sets the JVM default locale and a fresh Configuration that holds only that locale.
     */
    public void setLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(configuration, locale);
        } else {
            setSystemLocaleLegacy(configuration, locale);
        }

        // The application resources are updated only below API 17; on newer versions the method
        // changes just the default locale and the local configuration object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getApplicationContext().getResources().updateConfiguration(configuration,
                    context.getResources().getDisplayMetrics());
        }
    }

    public void loadAd(){
        try{
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Utility.md5(android_id).toUpperCase();
            // The banner stays as the layout defines it until an ad loads, then becomes visible.
            final AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            Log.i("TAG", "loadAd: "+e.getMessage());
        }
    }
}
