/*
 * Reacts to a package being added: when the new-install setting is on and the package is not an
 * update of an existing app, it posts a notification naming the app that opens LaunchActivity when
 * tapped.
 */
package com.app.applocker.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.app.applocker.LaunchActivity;
import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

/* Offers to lock a newly installed app while the new-install notice is on. */
public class NewInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING is true for updates, so reinstalling or updating an app raises no
        // notice; the setting defaults to off.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                || !new PreferenceUtils(context).getBoolean(R.string.pref_key_notify_new_install, false)) {
            return;
        }
        // The intent data is a package: URI, so its scheme-specific part is the package name.
        String pkg = intent.getData().getSchemeSpecificPart();
        // Falls back to the package name when the label cannot be found.
        CharSequence name = Utility.getAppLabel(context, pkg);
        // The notification id is the package name's hash, so a repeated install of the same
        // package replaces its earlier notice instead of adding a second one.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, LaunchActivity.class), PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(pkg.hashCode(),
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.new_install_text, name))
                        .setContentIntent(open)
                        .setAutoCancel(true)
                        .build());
    }
}
