/*
 * Entry point that sends the user to the first unfinished setup step and then closes itself. The
 * checks run in a fixed order: language, first password flag, security answer, then whether the
 * current password is empty. Only when all of them pass does it open the calculator StartActivity
 * with the stored password. Each branch starts exactly one screen, and finish always runs
 * afterward so the launcher entry never stays in the back stack.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.app.applocker.calc.StartActivity;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

public class LaunchActivity extends AppCompatActivity {
    public static final String FIRST_APP_LAUNCH = "com.app.applocker";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared static flag is reset on every launch, before any setup screen reads it.
        Utility.ISFROMAPP = false;

        PreferenceUtils prefs = new PreferenceUtils(this);
        // Computed before branching but only consulted once language, first password and security
        // answer are all set.
        boolean isFirstLaunch = prefs.isCurrentPasswordEmpty();
        if (TextUtils.isEmpty(prefs.getString(R.string.pref_calc_lang))) {
            // A default calculator colour is stored together with the first language prompt, so it
            // exists before any calculator screen reads it.
            prefs.put(R.string.pref_calc_color,getResources().getColor(R.color.calculator_accent_color)).apply();
            Intent intent = new Intent(this, ChooseLangActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }else if (!prefs.getBoolean(R.string.pref_is_first_password_set, false)){
            Intent intent = new Intent(this, SetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }else if (TextUtils.isEmpty(prefs.getString(R.string.pref_security_answer))){
            Intent intent = new Intent(this, SecurityQuestionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
        else if (isFirstLaunch) {
            Intent intent = new Intent(this,SecureApplicationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("ACTION", Utility.ACTION_APP_FIRST);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, StartActivity.class);
            // The stored password travels with the intent, and FIRST_VERIFY false marks this as a
            // normal unlock rather than a first verification.
            intent.putExtra("PASSWORD", prefs.getString(R.string.pref_password));
            intent.putExtra("FIRST_VERIFY", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }

        finish();
    }
}
