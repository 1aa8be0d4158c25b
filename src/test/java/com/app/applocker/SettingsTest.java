/*
 * Taps the vibration and new-install switches on ApplockSettingsActivity and checks that both
 * preferences become true. It then clicks each of three entries and checks that each starts its
 * screen with the ACTION extra set to ACTION_UPDATE_PASSWORD.
 */
package com.app.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void switchesAreSavedAndEntriesOpenTheirScreens() {
        ApplockSettingsActivity activity = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();
        for (int id : new int[]{R.id.vibrationSwitch, R.id.notifyNewInstallSwitch}) {
            View view = activity.findViewById(id);
            view.setPressed(true);
            view.performClick();
        }
        PreferenceUtils prefs = new PreferenceUtils(activity);
        assertTrue(prefs.getBoolean(R.string.pref_key_vibrate, false));
        assertTrue(prefs.getBoolean(R.string.pref_key_notify_new_install, false));

        int[] entries = {R.id.txt_change_applock_password, R.id.txt_change_calc_password, R.id.changeSecurityQuestion};
        // screens[i] is the screen that entries[i] must open.
        Class<?>[] screens = {SecureApplicationActivity.class, SetPasswordActivity.class, SecurityQuestionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            // Taking the next started intent also removes it, so each pass checks only what its
            // own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(Utility.ACTION_UPDATE_PASSWORD, intent.getStringExtra("ACTION"));
        }
    }
}
