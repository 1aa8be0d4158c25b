/*
 * Lets the user choose the app-lock password, with two fields that must be non-empty and match,
 * and stores it through PreferenceUtils together with a flag that a password has been set. After
 * saving, it opens SecurityQuestionActivity if no security question is stored; otherwise it
 * returns RESULT_OK. It finishes in both cases. Leaving the screen through a user action, or
 * pausing while Utility.screenOnOff reports true, closes the whole task with finishAffinity. A
 * banner ad is requested on creation and made visible only once it loads.
 */
package com.app.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetPasswordActivity extends BaseActivity {

    EditText editTextPassword;
    EditText editConfirmPassword;
    private CheckBox checkBoxShowPassword;
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        getIntent().getBooleanExtra("IS_SET_PASSWROD", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.password);

        // Keeps the soft keyboard hidden when the screen opens, so it appears only after the user
        // taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        editTextPassword = findViewById(R.id.edit_text_password);
        editConfirmPassword = findViewById(R.id.edit_confirm_password);
        checkBoxShowPassword = findViewById(R.id.check_box_show_password);
        buttonSubmit = findViewById(R.id.button_submit);



        // Only the first field is toggled; the confirm field keeps the input type from the layout.
        // TYPE_CLASS_TEXT is combined with each variation because a variation has no effect
        // without a class.
        checkBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if (editTextPassword.getText().toString().isEmpty()) {
                        editTextPassword.setError(getString(R.string.activity_main_enter_password));
                        editTextPassword.requestFocus();
                    } else {
                        Toast.makeText(SetPasswordActivity.this,R.string.passoword_set,Toast.LENGTH_LONG).show();
                        PreferenceUtils preferenceUtils = new PreferenceUtils(SetPasswordActivity.this);
                        // The flag records that a password exists, and the password text itself
                        // goes under pref_password; each put is committed by its own apply().
                        preferenceUtils.put(R.string.pref_is_first_password_set, true).apply();
                        preferenceUtils.put(R.string.pref_password, editTextPassword.getText().toString()).apply();
                        // If the security question preference is empty or missing, the user is
                        // sent on to set one. Otherwise this screen just reports RESULT_OK to its
                        // caller.
                        if (TextUtils.isEmpty(preferenceUtils.getString(R.string.pref_security_question))) {
                            Intent intentToSetting = new Intent(SetPasswordActivity.this, SecurityQuestionActivity.class);
                            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing here
                            // as the next screen comes forward. Without it, the override below
                            // would call finishAffinity during this hand-off.
                            intentToSetting.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intentToSetting);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }

                        // Runs on both branches, so this screen is never left on the back stack
                        // after a successful save.
                        finish();
                    }
                }
            }
        });



        loadAd();
    }

    /**
     * Checks in order and stops at the first failure, putting the error on the field at fault: an
     * empty password, then an empty confirmation, then a mismatch, which is flagged on the
     * confirmation field.
     */
    private boolean validate() {


        if (TextUtils.isEmpty(editTextPassword.getText().toString())) {
            editTextPassword.setError(getString(R.string.activity_main_enter_password));
            return false;
        } else if (TextUtils.isEmpty(editConfirmPassword.getText().toString())) {
            editConfirmPassword.setError(getString(R.string.enter_confitm_password));
            return false;
        } else if (!editTextPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
            editConfirmPassword.setError(getString(R.string.passowrd_doesnt_match));
            return false;
        }

        return true;
    }

    /**
     * The system calls this when the user leaves through an action such as Home. finishAffinity
     * then closes this activity and the activities below it in the task that share its affinity.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }

    @Override
    protected void onPause() {
        // When Utility.screenOnOff reports true during a pause, the task is closed the same way as
        // when the user leaves.
        if (Utility.screenOnOff(this)) {
            finishAffinity();
        }

        super.onPause();
    }
    @Override
    protected void onDestroy() {
        setResult(Activity.RESULT_OK);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar Up arrow finishes with RESULT_OK, the same result as a save that
                // already has a security question.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The ad view is made visible only inside onAdLoaded, so nothing is shown if no ad arrives.
     * Any exception raised while setting up the request is logged, and the screen keeps working
     * without an ad.
     */
    public void loadAd() {

        try {
            final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utility.md5(android_id).toUpperCase();
            final AdView adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "loadAd: " + e.getMessage());

        }
    }
}
