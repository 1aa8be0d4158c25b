/*
 * Shows the saved calculator password inside an explanation of how to dial it, and asks for the
 * permission to see outgoing calls, which the dial-to-open feature depends on.
 */
package com.app.applocker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.TextView;

import com.app.applocker.utils.PreferenceUtils;

/* Explains how to open the app by dialling the calculator password. */
public class MagicActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        getSupportActionBar().setTitle(R.string.magic_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read fresh on each creation, so a password changed elsewhere shows up the next time this
        // screen opens.
        String password = new PreferenceUtils(this).getString(R.string.pref_password);
        ((TextView) findViewById(R.id.magicText)).setText(getString(R.string.magic_text, password));
        // Without this permission OutgoingCallReceiver never sees the dialled number, so dialling
        // the password would not open the app; the request uses code 1 and this screen does not
        // react to the answer.
        String permission = Manifest.permission.PROCESS_OUTGOING_CALLS;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar just closes this screen, returning to whatever started
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
