/*
 * Gathers the lock options from the settings in the constructor; the lock service reads them once
 * when building its window.
 */
package com.app.applocker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.app.applocker.R;

/* The lock views' options, read from the settings. */
public class SecureApplicationPreferences {
    public int patternSize;
    public boolean vibration;
    /* 1 = PIN, 2 = pattern */
    public int type;
    public boolean patternStealth;
    public boolean patternErrorStealth;
    public boolean passwordSwitchButtons;

    public SecureApplicationPreferences(Context context) {
        PreferenceUtils prefs = new PreferenceUtils(context);
        String size = prefs.getString(R.string.pref_key_pattern_size);
        // An unset size means a 3 by 3 grid; a stored value that is not a number makes
        // Integer.parseInt throw.
        patternSize = TextUtils.isEmpty(size) ? 3 : Integer.parseInt(size);
        vibration = prefs.getBoolean(R.string.pref_key_vibrate, false);
        // Any lock type other than the PIN value, including none saved, maps to the pattern.
        type = prefs.isPasswordLockType() ? 1 : 2;
    }
}
