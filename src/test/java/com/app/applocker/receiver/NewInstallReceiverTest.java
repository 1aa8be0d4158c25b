/*
 * Checks the receiver that handles package installs, using a fake app labelled "Chat". install
 * writes the notify-new-install preference, installs the package and builds ACTION_PACKAGE_ADDED
 * with the replacing flag. It then resolves the receiver class from the manifest, calls its
 * onReceive directly and returns every notification posted so far. A fresh install with the
 * preference on posts one notice whose text names the app; an update, or the preference off, posts
 * nothing.
 */
package com.app.applocker.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;

import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewInstallReceiverTest {
    Application app = RuntimeEnvironment.getApplication();

    List<Notification> install(boolean on, boolean replacing) throws Exception {
        // Written before the broadcast so that the receiver reads the value for this case.
        new PreferenceUtils(app).put(R.string.pref_key_notify_new_install, on).apply();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        // EXTRA_REPLACING true marks an update of an app that is already installed.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        // the receiver the manifest declares for the broadcast, as the system resolves it
        String receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, added);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newAppPostsNotice() throws Exception {
        List<Notification> all = install(true, false);
        assertEquals(1, all.size());
        assertTrue(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Chat"));
    }

    @Test
    public void updateOrSwitchOffPostsNothing() throws Exception {
        assertTrue(install(true, true).isEmpty());
        // Notifications accumulate within a test, so an empty list here also shows that the first
        // call posted nothing.
        assertTrue(install(false, false).isEmpty());
    }
}
