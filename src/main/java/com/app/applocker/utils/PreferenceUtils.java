/*
 * Wraps the default SharedPreferences so callers pass string resource ids instead of key text.
 * Reads go straight to the stored values, while puts collect on one shared editor that is only
 * written when apply is called, which then starts a fresh editor for the next batch.
 * isPasswordLockType and isCurrentPasswordEmpty build on getString to describe the saved lock.
 */
package com.app.applocker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.applocker.R;

/* The app's settings, each keyed by the text of a string resource (R.string.pref_*). */
public class PreferenceUtils {
    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Created lazily by the first put and reset by apply, so consecutive puts form one batch.
     */
    private SharedPreferences.Editor mEditor;

    public PreferenceUtils(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(int keyResId) {
        // Returns null when the key has never been set.
        return mPrefs.getString(mContext.getString(keyResId), null);
    }

    public boolean getBoolean(int keyResId, boolean defValue) {
        return mPrefs.getBoolean(mContext.getString(keyResId), defValue);
    }

    public int getInt(int keyResId, int defValue) {
        return mPrefs.getInt(mContext.getString(keyResId), defValue);
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        return mEditor;
    }

    /**
     * The chained put methods stage values only; nothing is saved until apply.
     */
    public PreferenceUtils put(int keyResId, String value) {
        editor().putString(mContext.getString(keyResId), value);
        return this;
    }

    public PreferenceUtils put(int keyResId, boolean value) {
        editor().putBoolean(mContext.getString(keyResId), value);
        return this;
    }

    public PreferenceUtils put(int keyResId, int value) {
        editor().putInt(mContext.getString(keyResId), value);
        return this;
    }

    public PreferenceUtils putString(int keyResId, String value) {
        return put(keyResId, value);
    }

    /* Stores the text of the string resource valueResId. */
    public PreferenceUtils putString(int keyResId, int valueResId) {
        return put(keyResId, mContext.getString(valueResId));
    }

    /**
     * Does nothing when no put was made since the last apply; apply writes in the background.
     */
    public void apply() {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
    }

    /* True when the saved app-lock is a PIN; a pattern otherwise. */
    public boolean isPasswordLockType() {
        // Calling equals on the constant makes an unset lock type count as a pattern rather than
        // fail.
        return mContext.getString(R.string.pref_val_lock_type_password).equals(getString(R.string.pref_key_lock_type));
    }

    /* True while no app-lock pattern or PIN is saved for the saved lock type. */
    public boolean isCurrentPasswordEmpty() {
        return TextUtils.isEmpty(getString(isPasswordLockType() ? R.string.pref_key_password : R.string.pref_key_pattern));
    }
}
