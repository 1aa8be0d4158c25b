/*
 * Checks opening the app by dialing, with the password "1234" stored. The settings screen's call
 * switch hides the launcher alias and saves the dial-launch preference. After that, a call to the
 * password is swallowed and opens LaunchActivity, while other numbers pass through. call sends an
 * ordered outgoing-call broadcast whose initial result data is the number, and returns what the
 * final receiver sees after the app's receivers have run.
 */
package com.app.applocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.app.applocker.utils.PreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DialLaunchTest {
    Application app = RuntimeEnvironment.getApplication();
    ApplockSettingsActivity a;

    @Before
    public void setUp() {
        new PreferenceUtils(app).put(R.string.pref_password, "1234").apply();
        a = Robolectric.setupActivity(ApplockSettingsActivity.class);
    }

    String call(String number) {
        // One-element array so the anonymous receiver can hand its result back.
        final String[] r = {""};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) { r[0] = getResultData(); }
                }, null, Activity.RESULT_OK, number, null);
        // Delivery is queued on the main looper; idling it runs all receivers before the result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return r[0];
    }

    @Test
    public void switchOnHidesIconAndPasswordDialOpensApp() {
        a.customCallSwitch.setPressed(true);
        a.customCallSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, "com.app.applocker.CalcActivityAlias")));
        assertTrue(new PreferenceUtils(app).getBoolean(R.string.pref_key_dial_launch, false));
        assertEquals("5555", call("5555"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The password's call ends with null result data, so no call is placed.
        assertNull(call("1234"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        // The start carries exactly FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void switchOffLeavesCallAlone() {
        // With the switch left off, even the password passes through unchanged.
        assertEquals("1234", call("1234"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customCallTextShowsPassword() {
        a.customCallText.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), intent.getComponent().getClassName());
        MagicActivity m = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        assertTrue(((TextView) m.findViewById(R.id.magicText)).getText().toString().contains("1234"));
        // MagicActivity also requests a runtime permission when it opens.
        assertNotNull(shadowOf(m).getLastRequestedPermission());
    }
}
