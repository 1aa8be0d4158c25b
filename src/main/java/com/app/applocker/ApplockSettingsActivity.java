/*
 * Settings screen for the lock that loads saved switch states through PreferenceUtils and writes
 * each user toggle straight back. It also opens separate screens for changing the app-lock
 * password, the calculator password, the security question and the custom call entry. The custom
 * call switch also enables or disables the component named CalcActivityAlias through
 * PackageManager. Pressing Home, or pausing while Utility.screenOnOff returns true, closes every
 * activity in the task's affinity. Destroying the screen asks SecureApplicationService to restart,
 * and an ad banner is requested once the views are wired.
 */
package com.app.applocker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ApplockSettingsActivity extends BaseActivity implements View.OnClickListener {
    TextView txt_change_applock_password;
    TextView txt_change_calc_password;
    SwitchCompat vibrationSwitch;
    SwitchCompat customCallSwitch;
    SwitchCompat notifyNewInstallSwitch;
    TextView changeSecurityQuestion;
    TextView customCallText;
    boolean setVibration;
    boolean isNotifyNewInstall;
    PreferenceUtils prefs;
    /**
     * Extra key sent as true to SecurityQuestionActivity so that screen can tell it was opened
     * from here.
     */
    public static final String FROM_SETTINGS = "from_settings";
    public static final boolean CHANGE_PASSWORD = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_settings);

        prefs = new PreferenceUtils(this);
        getSupportActionBar().setTitle(R.string.applock_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_change_applock_password = findViewById(R.id.txt_change_applock_password);
        txt_change_applock_password.setOnClickListener(this);

        txt_change_calc_password = findViewById(R.id.txt_change_calc_password);
        txt_change_calc_password.setOnClickListener(this);

        changeSecurityQuestion = findViewById(R.id.changeSecurityQuestion);
        vibrationSwitch = findViewById(R.id.vibrationSwitch);
        customCallSwitch = findViewById(R.id.customCallSwitch);
        customCallText = findViewById(R.id.customCallText);
        notifyNewInstallSwitch = findViewById(R.id.notifyNewInstallSwitch);

        // Both switches default to off when the preference has never been written.
        setVibration = prefs.getBoolean(R.string.pref_key_vibrate,false);
        vibrationSwitch.setChecked(setVibration);

        isNotifyNewInstall = prefs.getBoolean(R.string.pref_key_notify_new_install,false);
        notifyNewInstallSwitch.setChecked(isNotifyNewInstall);


        notifyNewInstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // isPressed is true only for a touch-driven change, so setChecked calls from code
                // never write the preference; the same guard is used on every switch below.
                if(compoundButton.isPressed()){
                    prefs.put(R.string.pref_key_notify_new_install,isChecked);
                    prefs.apply();
                    Log.v("TAG","isChecked-->"+isChecked);
                }
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()){
                    prefs.put(R.string.pref_key_vibrate,isChecked);
                    prefs.apply();
                }
            }
        });

        customCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ApplockSettingsActivity.this, MagicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        // The switch is set before its listener is attached, so restoring the saved state triggers
        // no write and no component change.
        customCallSwitch.setChecked(prefs.getBoolean(R.string.pref_key_dial_launch,false));
        customCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isPressed()) {
                    prefs.put(R.string.pref_key_dial_launch, isChecked);
                    prefs.apply();
                    // Checked disables the alias component and unchecked re-enables it;
                    // DONT_KILL_APP keeps the process running while the package state changes.
                    PackageManager p = getPackageManager();
                    if (isChecked) {
                        ComponentName componentName = new ComponentName(ApplockSettingsActivity.this,
                                "com.app.applocker.CalcActivityAlias");
                        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
                    } else {
                        ComponentName componentName = new ComponentName(ApplockSettingsActivity.this,
                                "com.app.applocker.CalcActivityAlias");
                        p.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
                    }
                }
            }
        });

        changeSecurityQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplockSettingsActivity.this, SecurityQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra(FROM_SETTINGS,true);
                // Same action constant as the app-lock password entry below, paired with
                // FROM_SETTINGS so the question screen runs in update mode.
                intent.putExtra("ACTION",Utility.ACTION_UPDATE_PASSWORD);
                startActivity(intent);
            }
        });

        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow is handled as a back press, then still passed to the default
        // handling.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each clickable row opens a different password screen with an update action extra; any
        // other view id is ignored.
        switch (v.getId()){
            case R.id.txt_change_applock_password:
                Intent intent = new Intent(this, SecureApplicationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("ACTION", Utility.ACTION_UPDATE_PASSWORD);
                startActivity(intent);
                break;
            case R.id.txt_change_calc_password:
                Intent from = new Intent(this, SetPasswordActivity.class);
                from.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                from.putExtra("from", true);
                // Literal action string together with the boolean extra "from", unlike the Utility
                // constant used for the app-lock password.
                from.putExtra("ACTION", "ACT_UPDATE_PASSWORD");
                startActivity(from);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving with Home closes this activity and those below it with the same affinity, so
        // coming back starts from the launcher entry rather than from this settings screen.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the task is closed while this screen is still the one
        // pausing.
        if (Utility.screenOnOff(this)){
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Restart is requested before the superclass teardown, each time this screen is destroyed.
        SecureApplicationService.restart(this);
        super.onDestroy();
    }

    public void loadAd(){
        try{
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Utility.md5(android_id).toUpperCase();
            // The banner keeps the visibility set in the layout until onAdLoaded reports a filled
            // ad, and only then is it shown.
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
