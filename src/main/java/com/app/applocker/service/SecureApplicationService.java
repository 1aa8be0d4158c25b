/*
 * Polls the usage-stats event log every 500 ms on the main thread for apps moving to the
 * foreground, and starts SecureApplicationLockService for the newest one when its package is in
 * the locked list. The locked list is read once from the database in onCreate, so restart, which
 * stops and starts the service, is how callers make it pick up changes. The static unlocked field
 * is shared with the lock service: it lets one just-unlocked package through until some other app
 * comes to the front.
 */
package com.app.applocker.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/* Watches which app comes to the front and covers the locked ones with the lock. */
public class SecureApplicationService extends Service {
    /* Unlocked by the lock service; let through until another app comes to the front. */
    static String unlocked;
    /**
     * Package names with islocked true, filled once in onCreate.
     */
    private final List<String> locked = new ArrayList<>();
    /**
     * Created on the service's main thread, so the check runs there too.
     */
    private final Handler handler = new Handler();
    private UsageStatsManager usage;
    /**
     * End of the previous query window; each run asks for events from here to now, so events are
     * neither missed nor read twice.
     */
    private long lastCheck;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            UsageEvents events = usage.queryEvents(lastCheck, now);
            lastCheck = now;
            UsageEvents.Event e = new UsageEvents.Event();
            String front = null;
            // Only the last move-to-foreground event in the window counts; earlier ones in the
            // same 500 ms are overwritten.
            while (events.getNextEvent(e)) {
                if (e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) front = e.getPackageName();
            }
            // The app's own package is skipped so its own screens neither show the lock nor clear
            // unlocked. Example: after unlocking a mail app, unlocked holds its package and it is
            // let through; once the home screen comes to the front unlocked is cleared, and the
            // next time mail comes forward it is locked again.
            if (front != null && !front.equals(unlocked) && !front.equals(getPackageName())) {
                unlocked = null;
                if (locked.contains(front)) {
                    startService(new Intent(SecureApplicationService.this, SecureApplicationLockService.class)
                            .putExtra(SecureApplicationLockService.EXTRA_PACKAGE, front));
                }
            }
            // Reschedules itself, so the check keeps running until onDestroy removes it.
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Stopping first forces a new instance, whose onCreate re-reads the locked list from the
     * database.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, SecureApplicationService.class);
        context.stopService(intent);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper db = new DatabaseHelper(this);
        try {
            // On a database error the list stays empty, so no app is locked until the service is
            // restarted.
            for (AppListInfo app : db.getAppInfoDao().queryForEq("islocked", true)) locked.add(app.getPackageName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.close();
        usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // Starting from now means apps opened before the service started do not trigger the lock.
        lastCheck = System.currentTimeMillis();
        handler.post(check);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it and onCreate reloads the
        // list and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
