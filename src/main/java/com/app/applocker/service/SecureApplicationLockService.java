/*
 * Shows a full-screen overlay window over a locked app, holding either a pattern view or a PIN
 * pad, chosen from SecureApplicationPreferences. Each start passes the package to guard; the
 * window is built once and only its title changes on later starts. A correct entry, compared with
 * the saved pattern or PIN, records the package in SecureApplicationService.unlocked so the
 * watcher lets it through, then removes the window and stops this service; Back sends the user
 * home and does the same. onDestroy also removes the window so it never outlives the service.
 */
package com.app.applocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.SecureApplicationPreferences;
import com.app.applocker.utils.Utility;
import com.app.applocker.widget.PasswordView;
import com.app.applocker.widget.PatternView;

import java.util.List;

/* Covers a locked app with a window holding the pattern or PIN lock. */
public class SecureApplicationLockService extends Service {
    public enum LeftButtonAction { BACK, CANCEL }

    public enum RightButtonAction { CONTINUE, CONFIRM }

    public static final String EXTRA_PACKAGE = "package";

    /**
     * The overlay's root view; null means no window is shown, which both onStartCommand and hide
     * rely on.
     */
    View cover;
    private String pkg;
    private TextView title;
    private TextView digits;
    private PatternView pattern;
    private PasswordView password;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Updated on every start, so a later request for another package makes check record that
        // package when unlocked.
        pkg = intent.getStringExtra(EXTRA_PACKAGE);
        // Builds the window only once per service instance; a second locked app reuses it and gets
        // only a new title.
        if (cover == null) show();
        title.setText(Utility.getAppLabel(this, pkg));
        // Not sticky: if the process is killed the cover is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    private void show() {
        // A themed wrapper is needed because a service context has no theme for the inflated lock
        // views.
        Context c = new ContextThemeWrapper(this, R.style.AppTheme);
        SecureApplicationPreferences o = new SecureApplicationPreferences(this);
        LinearLayout root = new LinearLayout(c) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Back is consumed on both down and up so it never reaches the app below; going
                // home on the up event leaves the locked app hidden behind the launcher.
                if (e.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(e);
                if (e.getAction() == KeyEvent.ACTION_UP) {
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    done();
                }
                return true;
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        root.setBackgroundResource(R.color.colorPrimaryDark);
        title = new TextView(c);
        title.setTextSize(22);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        LayoutInflater li = LayoutInflater.from(c);
        // Type 2 is the pattern lock; any other value builds the PIN pad, so an instance holds
        // either pattern or password, never both, which check relies on.
        if (o.type == 2) {
            li.inflate(R.layout.view_lock_pattern, root);
            pattern = root.findViewById(R.id.patternView);
            pattern.setOnPatternListener(new PatternView.OnPatternListener() {
                public void onPatternStart() {
                    // Starting a new pattern stops any pending clear of the previous wrong one and
                    // resets its colouring.
                    pattern.cancelClearDelay();
                    pattern.setDisplayMode(PatternView.DisplayMode.Correct);
                }

                public void onPatternCleared() {
                }

                public void onPatternCellAdded(List<PatternView.Cell> p) {
                }

                public void onPatternDetected(List<PatternView.Cell> p) {
                    // Compared as the pattern's string form against the saved pattern setting.
                    check(pattern.getPatternString(), R.string.pref_key_pattern);
                }
            });
            pattern.setSize(o.patternSize);
            pattern.setTactileFeedbackEnabled(o.vibration);
            pattern.setInStealthMode(o.patternStealth);
            pattern.setInErrorStealthMode(o.patternErrorStealth);
            // Called after size and display modes are set, so the pattern view starts from the
            // configured state.
            pattern.onShow();
        } else {
            digits = (TextView) li.inflate(R.layout.view_lock_number_textview, root, false);
            root.addView(digits);
            password = (PasswordView) li.inflate(R.layout.view_lock_number, root, false);
            root.addView(password);
            password.setListener(new PasswordView.OnNumberListener() {
                public void onStart() {
                }

                public void onNumberButton(String p) {
                    // The pad passes its whole entered string, so the text view always shows the
                    // full entry.
                    digits.setText(p);
                }

                public void onOkButton() {
                    check(password.getPassword(), R.string.pref_key_password);
                }

                public void onBackButton() {
                    // The pad has already shortened or cleared its entry before calling back, so
                    // re-reading it shows the result; a long press clears the entry and lands here
                    // too, showing an empty line.
                    digits.setText(password.getPassword());
                }

                public void onBackButtonLong() {
                    onBackButton();
                }

                public void onOkButtonLong() {
                }
            });
            password.setTactileFeedbackEnabled(o.vibration);
            password.setSwitchButtons(o.passwordSwitchButtons);
            password.setOkButtonVisibility(View.VISIBLE);
        }
        // Flags 0 leaves the window focusable, which is what lets the root receive the Back key;
        // API 26 and later require TYPE_APPLICATION_OVERLAY, earlier versions use TYPE_PHONE.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(root, lp);
        cover = root;
    }

    private void check(String entered, int key) {
        // The saved value is read on every attempt, so a pattern or PIN changed in settings
        // applies at once.
        if (entered.equals(new PreferenceUtils(this).getString(key))) {
            // Set before done so the watcher, which skips this package while it matches, does not
            // raise the lock again when the app returns to the front.
            SecureApplicationService.unlocked = pkg;
            done();
        } else if (pattern != null) {
            pattern.setDisplayMode(PatternView.DisplayMode.Wrong);
        } else {
            // A wrong PIN empties the entry and shows the error text in place of the digits.
            password.clearPassword();
            digits.setText(R.string.lock_wrong);
        }
    }

    private void done() {
        hide();
        stopSelf();
    }

    private void hide() {
        // Also reached from onDestroy after done, so the null check keeps the window from being
        // removed twice.
        if (cover != null) ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(cover);
        cover = null;
    }

    @Override
    public void onDestroy() {
        hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
