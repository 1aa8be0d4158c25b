/*
 * Lets the user pick a security question from a spinner and type an answer, prefilled from the
 * saved values, and saves both when Submit is pressed with a non-empty answer. What happens next
 * depends on how the activity was started. With no intent extras it continues setup:
 * SecureApplicationActivity in first-run mode if no password is saved yet, otherwise MainActivity.
 * With extras it returns RESULT_OK to its caller. Like the lock activity, it closes its task's
 * activities when the user leaves or when onPause sees Utility.screenOnOff true.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SecurityQuestionActivity extends BaseActivity {

    private EditText edit_question_answer;
    private Spinner spinner_question_list;
    private TextView text_view_change_security_que;
    private Button btnSubmit;
    PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        // The keyboard stays hidden when the screen opens, so the spinner and the prefilled answer
        // are visible first.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.security_question);
        spinner_question_list = findViewById(R.id.spinner_question_list);
        edit_question_answer = findViewById(R.id.edit_question_answer);
        btnSubmit = findViewById(R.id.btn_submit);
        text_view_change_security_que = findViewById(R.id.text_view_change_security_que);
        preferenceUtils = new PreferenceUtils(this);
        if(!TextUtils.isEmpty(preferenceUtils.getString(R.string.pref_security_question)))
        {
            String question=preferenceUtils.getString(R.string.pref_security_question);
            String[] strings=getResources().getStringArray(R.array.question_list);
            // The saved question is matched against question_list by exact string comparison to
            // find the spinner position to select.
            int index=-1;
            for(int i=0;i<strings.length;i++)
            {
                if(strings[i].equals(question))
                {
                    index=i;
                    break;
                }
            }
            spinner_question_list.setSelection(index);
        }
        if(!TextUtils.isEmpty(preferenceUtils.getString(R.string.pref_security_answer))) {
            edit_question_answer.setText(preferenceUtils.getString(R.string.pref_security_answer));
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty answer, Submit does nothing. An answer of only spaces passes this
                // check but is stored as an empty string after the trim below.
                if (!TextUtils.isEmpty(edit_question_answer.getText().toString())) {
                    Toast.makeText(SecurityQuestionActivity.this, R.string.success,
                            Toast.LENGTH_SHORT).show();
                    preferenceUtils.putString(R.string.pref_security_question, spinner_question_list.getSelectedItem()
                            .toString().trim()
                    ).apply();
                    preferenceUtils.putString(R.string.pref_security_answer, edit_question_answer
                            .getText().toString().trim()).apply();
                    // No extras means the activity was started as part of setup, so it opens the
                    // next setup screen instead of returning a result.
                    if (getIntent().getExtras() == null) {
                        if (preferenceUtils.isCurrentPasswordEmpty()) {
                            Intent intent = new Intent(SecurityQuestionActivity.this,
                                    SecureApplicationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // ACTION_APP_FIRST makes SecureApplicationActivity start the two-step
                            // creation of a new pattern or password.
                            intent.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                            startActivity(intent);
                        } else {
                            Intent appIntent = new Intent(SecurityQuestionActivity.this,
                                    MainActivity.class);
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(appIntent);
                        }
                    } else {
                        // A caller that passed extras gets RESULT_OK back and stays where it was.
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
        loadAd();
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }

    @Override
    protected void onPause() {
        if(Utility.screenOnOff(this)){
            finishAffinity();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow in the action bar finishes with RESULT_OK without saving anything; the item
        // is then also passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests a banner ad; the view is shown only once onAdLoaded fires, and any exception here
     * is only logged.
     */
    public void loadAd(){
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utility.md5(android_id).toUpperCase();
            final AdView adView=findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e)
        {
            Log.i("TAG", "loadAd: "+e.getMessage());
        }
    }
}
