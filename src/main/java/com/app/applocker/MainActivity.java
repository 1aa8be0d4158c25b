/*
 * Lists installed apps through ApplicationListAdapter, which gets this screen as its
 * OnEventListener and an ORMLite helper for the lock table. Typing in the search box filters the
 * list on each keystroke, and the adapter's load callbacks show and hide the progress bar.
 * Creating the screen also starts SecureApplicationService and, only on a fresh start, sends the
 * user to grant usage access and then the overlay permission, which that service and the lock
 * cover need. The helper taken in onCreate is handed back in onDestroy.
 */
package com.app.applocker;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.app.applocker.adapter.ApplicationListAdapter;
import com.app.applocker.adapter.OnEventListener;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.service.SecureApplicationService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/* The app list: each switch locks or unlocks an app. */
public class MainActivity extends BaseActivity implements OnEventListener {
    /**
     * Shown by startLoading and hidden by onLoadComplete, both called by the adapter.
     */
    ProgressBar progressBar;
    ApplicationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);
        RecyclerView appList = findViewById(R.id.appList);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // OpenHelperManager counts this getHelper call; the matching releaseHelper in onDestroy
        // keeps the shared database helper from staying open after the screen is gone.
        adapter = new ApplicationListAdapter(this, this, OpenHelperManager.getHelper(this, DatabaseHelper.class));
        appList.setAdapter(adapter);
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change rather than after editing ends, so the list follows each
                // typed or deleted character.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Safe to call on every creation: an already running service only gets another
        // onStartCommand, not a second onCreate.
        startService(new Intent(this, SecureApplicationService.class));
        // Skipped when the activity is recreated, for example after rotation, so the settings
        // screens are not pushed again on top of the user.
        if (savedInstanceState == null) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            // Usage access is asked for first; the overlay permission is only requested once usage
            // access is granted, so each launch opens at most one settings screen, and the overlay
            // check only applies from API 23, where Settings.canDrawOverlays exists.
            if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED)
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, ApplockSettingsActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on this screen as the
            // settings screen opens over it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadComplete() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Intentionally empty: the list screen has nothing to do when the adapter reports a change in
     * its dirty state.
     */
    @Override
    public void onDirtyStateChanged(boolean dirty) {
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, pairing with the getHelper in onCreate.
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }
}
