/*
 * Lets the user create or change an unlock secret, either a pattern or a numeric password, by
 * entering it once and then confirming it, and saves the confirmed value with its lock type in
 * preferences. The "ACTION" intent extra picks the flow: the first-run and update actions show the
 * pattern pad and run the two-step entry, while "ACTION_SET_SECURITY_QUESTION" goes straight to
 * MainActivity. The footer buttons and the pad listeners drive one small state machine: setupFirst
 * resets to the entry step, setupSecond keeps the first entry and moves to the confirm step, and
 * doConfirm compares the second entry with it. options.type records which pad is showing (2
 * pattern, 1 password), and each step branches on it.
 */
package com.app.applocker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.service.SecureApplicationLockService;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.SecureApplicationPreferences;
import com.app.applocker.utils.Utility;
import com.app.applocker.widget.PasswordView;
import com.app.applocker.widget.PatternView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class SecureApplicationActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {


    private static final long PATTERN_DELAY = 1500;
    /**
     * Minimum length checked in setupSecond for both the pattern string and the numeric password;
     * shorter input keeps the user on the entry step.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;

    private LinearLayout mFooterButtons;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mSaveButton;

    private TextView lockTvTitle;
    private TextView lockTvDesc;
    private Spinner mSecurityQuestion;
    private EditText mSecurityQuestionEdit;
    private View mSecurityEmailView;
    private TextView mTextViewPassword;

    private PasswordView mLockPasswordView;
    private PatternView mLockPatternView;

    private LinearLayout layoutPasswordNext;
    private long mTimeFirstFingerDown;
    /**
     * Current step of the two-step entry: CANCEL/CONTINUE while entering, BACK/CONFIRM while
     * confirming; the buttons, the back key and the pad listeners all branch on these.
     */
    private SecureApplicationLockService.LeftButtonAction mLeftButtonAction;
    private SecureApplicationLockService.RightButtonAction mRightButtonAction;

    private PatternView.OnPatternListener mPatternListener;
    private PasswordView.OnNumberListener mPasswordListener;
    private SecureApplicationPreferences options;

    private PreferenceUtils prefs;
    /**
     * First entry of the new password, set by setupSecond and compared in doConfirmPassword;
     * setupFirst resets it to null.
     */
    private String mNewPassword;
    /**
     * First entry of the new pattern, handled like mNewPassword but for the pattern pad.
     */
    private String mNewPattern;
    private ViewGroup mLockView;
    private Button mButton;
    ImageView mLockTypeButton;
    String action;
    /**
     * Tells the lock-type button which pad to switch to next; set true by showPatternView and
     * false by showPasswordView.
     */
    boolean isPatternVisible;
    RelativeLayout lockContainer;

    String TAG = getClass().getSimpleName();
    private ImageView mViewBackground;
    private long mTimeViewShown;
    String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type_pattern);
        prefs = new PreferenceUtils(this);
        // Runs after setContentView because it looks up views from the inflated layout.
        initializeControls();
    }

    private void initializeControls() {
        options = new SecureApplicationPreferences(this);
        setTheme(R.style.LockActivityTheme);
        lockContainer = findViewById(R.id.lock_container);
        mLockView = findViewById(R.id.lock_lockview);
        mLockPatternView = findViewById(R.id.patternView);

        mViewBackground = findViewById(R.id.lock_iv_background);
        lockTvTitle = findViewById(R.id.lock_tv_title);
        lockTvDesc = findViewById(R.id.lock_tv_desc);
        mFooterButtons = findViewById(R.id.lock_footer_buttons);
        layoutPasswordNext = findViewById(R.id.layout_password_next);
        mLeftButton = findViewById(R.id.lock_footer_b_left);
        mRightButton = findViewById(R.id.lock_footer_b_right);

        mLockTypeButton = findViewById(R.id.lock_type_button);
        try {
            if (getIntent() != null) {
                fromActivity = getIntent().getStringExtra("from");
                action = getIntent().getStringExtra("ACTION");

            }
            // Both listeners must exist before showPatternView, which attaches mPatternListener to
            // the pad it inflates.
            mPatternListener = new MyOnPatternListener();
            mPasswordListener = new MyOnNumberListener();
            // A missing ACTION extra leaves action null, so this call throws and the catch below
            // skips pad setup; the click listeners and the ad are still set up after it.
            if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                layoutPasswordNext.setVisibility(View.GONE);
                showPatternView();
            } else if (action.equals("ACTION_SET_SECURITY_QUESTION")) {
                showMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRightButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mLockTypeButton.setOnClickListener(this);
        loadAd();
    }


    @Override
    public void onClick(View v) {
        // The left button goes back from the confirm step to the entry step, and otherwise leaves
        // through exitCreate; the right button acts only in the first-run and update flows.
        switch (v.getId()) {
            case R.id.lock_footer_b_left:
                if (mLeftButtonAction == SecureApplicationLockService.LeftButtonAction.BACK) {
                    setupFirst();
                } else {
                    exitCreate();
                }
                break;
            case R.id.lock_footer_b_right:
                if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                    if (mRightButtonAction == SecureApplicationLockService.RightButtonAction.CONTINUE) {
                        setupSecond();
                    } else {
                        doConfirm();
                    }
                }
                break;
            case R.id.lock_type_button:
                // Switching pads rebuilds the lock view, and in the first-run and update flows the
                // show methods call setupFirst, so any half-finished entry is dropped; the icon
                // then shows the other pad type.
                if (isPatternVisible) {
                    showPasswordView();
                    layoutPasswordNext.setVisibility(View.VISIBLE);
                    mLockTypeButton.setImageResource(R.drawable.pattern);
                } else {
                    showPatternView();
                    layoutPasswordNext.setVisibility(View.GONE);
                    mLockTypeButton.setImageResource(R.drawable.numberpad);
                }
                break;
        }
    }

    /**
     * Replaces the lock view's content with a new pattern pad configured from options, then
     * restarts the entry step in the first-run and update flows.
     */
    private final boolean showPatternView() {

        // Clearing first keeps only one pad inside the lock view at a time.
        mLockView.removeAllViews();
        ((LinearLayout) mLockView).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        LayoutInflater li = LayoutInflater.from(this);
        li.inflate(R.layout.view_lock_pattern, mLockView);
        // The reference is looked up again because the earlier pad view, if any, was just removed.
        mLockPatternView = mLockView.findViewById(R.id.patternView);
        mLockPatternView.setOnPatternListener(mPatternListener);
        mLockPatternView.setSize(options.patternSize);
        mLockPatternView.setTactileFeedbackEnabled(options.vibration);
        mLockPatternView.setInStealthMode(options.patternStealth);
        mLockPatternView.setInErrorStealthMode(options.patternErrorStealth);
        mLockPatternView.onShow();
        mLockPatternView.setVisibility(View.VISIBLE);
        // 2 = pattern lock type
        options.type = 2;
        isPatternVisible = true;
        if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
            setupFirst();
        }
        return true;
    }

    /**
     * Builds the numeric pad: a text view that echoes the digits typed, with the number pad below
     * it, both added to the emptied lock view.
     */
    private final boolean showPasswordView() {
        mLockView.removeAllViews();
        ((LinearLayout) mLockView).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The pattern pad was removed above, so its reference is dropped.
        mLockPatternView = null;
        LayoutInflater li = LayoutInflater.from(this);
        mTextViewPassword = (TextView) li.inflate(R.layout.view_lock_number_textview, null);
        mLockView.addView(mTextViewPassword);
        mLockPasswordView = (PasswordView) li.inflate(R.layout.view_lock_number, null);
        mLockView.addView(mLockPasswordView);
        isPatternVisible = false;
        try {
            // A failure to load or refresh the button drawable is only logged; the pad is still
            // wired up below.
            GradientDrawable mDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.lock_password_num_norm);
            mDrawable.invalidateSelf();
            mLockPasswordView.setButtonBackgrounds(R.drawable.lock_password_num_button);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLockPasswordView.setListener(mPasswordListener);
        mLockPasswordView.setTactileFeedbackEnabled(options.vibration);
        mLockPasswordView.setSwitchButtons(options.passwordSwitchButtons);
        mLockPasswordView.setVisibility(View.VISIBLE);
        // 1 = password lock type
        options.type = 1;
        if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
            // In the entry flows the pad's OK button is hidden; input moves on through the footer
            // buttons or by reaching eight digits.
            mLockPasswordView.setOkButtonVisibility(View.INVISIBLE);
            setupFirst();
        } else {
            mLockPasswordView.setOkButtonVisibility(View.VISIBLE);
        }
        return true;
    }


    /**
     * Returns to the entry step: clears the pad and the stored first entry for the current type
     * and sets the buttons to Cancel/Continue. The pad matching options.type must be showing,
     * since only that view is used here.
     */
    private void setupFirst() {
        if (options.type == 2) {
            // Stealth is turned off so the user can see the pattern while creating it.
            mLockPatternView.setInStealthMode(false);
            lockTvTitle.setText(R.string.add_pattern);
            lockTvDesc.setText(R.string.pattern_change_head);
            mNewPattern = null;
        } else {
            mLockPasswordView.clearPassword();
            updatePassword();
            lockTvTitle.setText(R.string.add_password);
            lockTvDesc.setText(R.string.password_change_head);
            mNewPassword = null;
        }
        mLeftButton.setText(android.R.string.cancel);
        mRightButton.setText(R.string.button_continue);
        mLeftButtonAction = SecureApplicationLockService.LeftButtonAction.CANCEL;
        mRightButtonAction = SecureApplicationLockService.RightButtonAction.CONTINUE;
    }

    /**
     * Takes the current entry as the first value and moves to the confirm step. If the entry is
     * shorter than MIN_PASSWORD_LENGTH, for example a three-character pattern string, a toast is
     * shown and the step and buttons stay as they were.
     */
    private void setupSecond() {
        if (options.type == 2) {
            mNewPattern = mLockPatternView.getPatternString();
            if (mNewPattern.length() == 0 || mNewPattern.length() < MIN_PASSWORD_LENGTH) {
                Toast.makeText(this, "Pattern minimum length must be 4 digit.", Toast.LENGTH_SHORT).show();
                return;
            }
            lockTvDesc.setText(R.string.pattern_change_confirm);
            // The pad is cleared so the user draws the pattern again for confirmation.
            mLockPatternView.clearPattern();
        } else {
            mNewPassword = mLockPasswordView.getPassword();
            if (mNewPassword.length() == 0 || mNewPassword.length() < MIN_PASSWORD_LENGTH) {
                Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Empties the password and refreshes the echo text before the confirmation entry.
            mLockPasswordView.setPassword("");
            updatePassword();
            lockTvDesc.setText(R.string.password_change_confirm);
        }
        mLeftButton.setText(R.string.button_back);
        mRightButton.setText(R.string.button_confirm);
        mLeftButtonAction = SecureApplicationLockService.LeftButtonAction.BACK;
        mRightButtonAction = SecureApplicationLockService.RightButtonAction.CONFIRM;

    }

    /**
     * Starts SecureApplicationService, then opens MainActivity only when a password is already
     * saved; in both cases this activity finishes.
     */
    private void exitCreate() {

        // start the application lock service (if it isn't running already)
        Intent serviceIntent = new Intent(getApplicationContext(), SecureApplicationService.class);
        startService(serviceIntent);
        PreferenceUtils pref = new PreferenceUtils(this);
        if (!pref.isCurrentPasswordEmpty()) {
            Intent i2 = new Intent(this, MainActivity.class);
            i2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(i2);
            finish();
        }
        finish();
    }

    private void doConfirm() {
        if (options.type == 2) {
            doConfirmPattern();
        } else {
            doConfirmPassword();
        }
    }

    /**
     * A mismatch shows a toast and restarts at the entry step, discarding the first entry. A match
     * stores the password and the password lock type. The update flow then leaves through
     * exitCreate, and the first-run flow opens MainActivity.
     */
    private void doConfirmPassword() {
        String newValue = mLockPasswordView.getPassword();
        if (!newValue.equals(mNewPassword)) {
            Toast.makeText(this, R.string.password_change_not_match, Toast.LENGTH_SHORT).show();
            setupFirst();
        } else {
            PreferenceUtils prefs = new PreferenceUtils(this);
            prefs.put(R.string.pref_key_password, newValue);
            prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);
            prefs.apply();
            Toast.makeText(this, R.string.password_change_saved, Toast.LENGTH_SHORT).show();
            if (action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                exitCreate();
            } else {
                showMainActivity();
            }
        }
    }

    public void showMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(i);
        finish();
    }

    /**
     * Same confirm logic as doConfirmPassword for patterns, also saving options.patternSize with
     * the pattern string.
     */
    private void doConfirmPattern() {
        String newValue = mLockPatternView.getPatternString();
        if (!newValue.equals(mNewPattern)) {
            Toast.makeText(this, R.string.pattern_change_not_match, Toast.LENGTH_SHORT).show();
            // The pad is marked Wrong before returning to the entry step; setupFirst does not
            // clear the drawn pattern, so the error display stays until the next onPatternStart
            // resets it to Correct.
            mLockPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            setupFirst();
        } else {
            PreferenceUtils prefs = new PreferenceUtils(this);
            prefs.put(R.string.pref_key_pattern, newValue);
            prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);
            prefs.put(R.string.pref_key_pattern_size, String.valueOf(options.patternSize));
            prefs.apply();
            Toast.makeText(this, R.string.pattern_change_saved, Toast.LENGTH_SHORT).show();
            if (action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                exitCreate();
            } else {
                showMainActivity();
            }

        }
    }

    private class MyOnPatternListener implements PatternView.OnPatternListener {
        @Override
        public void onPatternStart() {
            // Cancels any pending automatic clear and resets the display mode, so an earlier Wrong
            // display does not carry into the new attempt; the description text is restored for
            // the current step.
            mTimeFirstFingerDown = System.nanoTime();
            mLockPatternView.cancelClearDelay();
            mLockPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
            if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                if (mRightButtonAction == SecureApplicationLockService.RightButtonAction.CONTINUE) {
                    lockTvDesc.setText(R.string.pattern_change_head);
                } else {
                    lockTvDesc.setText(R.string.pattern_change_confirm);
                }
            }
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                if (mRightButtonAction == SecureApplicationLockService.RightButtonAction.CONTINUE) {
                    setupSecond();
                } else {
                    doConfirm();
                }
            }
        }
    }

    private class MyOnNumberListener implements PasswordView.OnNumberListener {
        @Override
        public void onStart() {
            mTimeFirstFingerDown = System.nanoTime();
        }

        @Override
        public void onNumberButton(String newPassword) {
            updatePasswordTextView(newPassword);
            if (newPassword.length() == 8) {
                newPassword = newPassword.substring(0, 8);
                mLockPasswordView.setPassword(newPassword);
                if (action.equals(Utility.ACTION_APP_FIRST) || action.equals(Utility.ACTION_UPDATE_PASSWORD)) {
                    if (mRightButtonAction == SecureApplicationLockService.RightButtonAction.CONTINUE) {
                        setupSecond();
                    } else {
                        doConfirm();
                    }
                }
            }
        }

        @Override
        public void onOkButton() {
        }

        @Override
        public void onBackButton() {
            updatePassword();
        }

        @Override
        public void onBackButtonLong() {
            updatePassword();
        }

        @Override
        public void onOkButtonLong() {
        }
    }

    /**
     * Caps the pad's password at eight characters and copies the result into the echo text view.
     */
    private void updatePassword() {
        String pwd = mLockPasswordView.getPassword();
        if (pwd.length() >= 8) {
            mLockPasswordView.setPassword(pwd.substring(0, 8));
        }
        updatePasswordTextView(mLockPasswordView.getPassword());
    }

    private void updatePasswordTextView(String newText) {
        mTextViewPassword.setText(newText);
    }

    @Override
    public void onBackPressed() {
        if (mLeftButtonAction == SecureApplicationLockService.LeftButtonAction.BACK) {
            setupFirst();
        } else {
            showCancelDialog();
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: Yes runs the normal back handling, which
     * closes the activity, and No restarts the entry step.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.cancel_password_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SecureApplicationActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                setupFirst();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "Permission callback called-------");
        showMainActivity();
    }


    /**
     * Resolves a mipmap resource by name in this package; getIdentifier returns 0 for an unknown
     * name, and 0 is also returned if the lookup throws.
     */
    public int getMipmapResourcesId(String extra) {
        int id = 0;
        try {
            id = getResources().getIdentifier(extra, "mipmap", this.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves every key event to the default handling.
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }

    @Override
    protected void onPause() {
        // When Utility.screenOnOff reports true, pausing closes the same activities as
        // onUserLeaveHint.
        if (Utility.screenOnOff(this)) {
            finishAffinity();
        }
        super.onPause();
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
