/*
 * Checks each outgoing call's number against the saved calculator password and, when dial launch
 * is enabled and they match, cancels the call and starts LaunchActivity.
 */
package com.app.applocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.applocker.LaunchActivity;
import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;

/* Dialling the calculator password, while dial launch is on, cancels the call and opens the app. */
public class OutgoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceUtils prefs = new PreferenceUtils(context);
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (prefs.getBoolean(R.string.pref_key_dial_launch, false) && number != null
                && number.equals(prefs.getString(R.string.pref_password))) {
            // Clearing the result data of the ordered broadcast cancels the call, so the number is
            // never actually dialled.
            setResultData(null);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(new Intent(context, LaunchActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
