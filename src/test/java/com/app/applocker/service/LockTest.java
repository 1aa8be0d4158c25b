/*
 * Robolectric tests for the app-locking flow: a watcher service polls usage events and starts a
 * lock service, whose overlay window covers a locked app until the stored pattern is drawn. Each
 * test seeds one locked and one unlocked app plus pattern preferences, moves apps to the
 * foreground through the shadow usage-stats manager, then counts the overlay windows and checks
 * started intents.
 */
package com.app.applocker.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.app.applocker.R;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.widget.PatternView;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Dao<AppListInfo, Integer> dao;
    /**
     * Held so a test can destroy the first watcher before starting a fresh one.
     */
    private ServiceController<SecureApplicationService> watch;

    @Before
    public void setUp() throws Exception {
        dao = new DatabaseHelper(app).getAppInfoDao();
        dao.create(new AppListInfo("com.whatsapp", "WhatsApp", true, "1", "1", 1));
        dao.create(new AppListInfo("com.other", "Other", false, "1", "1", 1));
        new PreferenceUtils(app).put(R.string.pref_key_pattern, "1235").put(R.string.pref_key_vibrate, true)
                .putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern).apply();
        // The unlock record is static, so clearing it keeps one test's unlock from leaking into
        // the next.
        SecureApplicationService.unlocked = null;
        watch = Robolectric.buildService(SecureApplicationService.class).create().startCommand(0, 0);
    }

    /**
     * Returns the service intent the watcher started for this foreground event, or null when the
     * app needs no lock.
     */
    Intent front(String pkg) throws Exception {
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(2); // the watch service reads the real clock
        // A full second of looper time lets the watcher's polling run at least once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedService();
    }

    // a second start adds no second window
    View lock(Intent i) {
        assertEquals("com.whatsapp", i.getStringExtra(SecureApplicationLockService.EXTRA_PACKAGE));
        View cover = Robolectric.buildService(SecureApplicationLockService.class, i)
                .create().startCommand(0, 0).startCommand(0, 0).get().cover;
        shadowOf(getMainLooper()).idle();
        assertEquals(1, windows());
        return cover;
    }

    /**
     * Counts the views the shadow window manager holds, so 1 means the cover is showing and 0
     * means it was removed.
     */
    int windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService("window"))).getViews().size();
    }

    /**
     * Each digit maps to a 3×3 grid cell: '6' gives n=5, column 2 and row 1, so the touch lands at
     * (2.5w, 1.5w). Rows are scaled by the same width-based cell size as columns.
     */
    void draw(PatternView v, String s) {
        float w = v.getWidth() / 3f;
        for (int i = 0; i < s.length(); i++) {
            int n = s.charAt(i) - '1';
            // Action 0 is ACTION_DOWN, which starts the stroke on the first digit.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : MotionEvent.ACTION_MOVE, (n % 3 + .5f) * w, (n / 3 + .5f) * w, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void coveredUntilRightPattern() throws Exception {
        assertNull(front("com.other"));
        PatternView v = lock(front("com.whatsapp")).findViewById(R.id.patternView);
        draw(v, "1236");
        assertEquals(1, windows());
        assertEquals(20, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds()); // the vibration setting
        draw(v, "1235");
        assertEquals(0, windows());
        // Right after unlocking, the same app in front stays uncovered.
        assertNull(front("com.whatsapp"));
        assertNull(front("com.other"));
        // Switching to another app clears the unlock, so the app is covered again.
        lock(front("com.whatsapp"));
    }

    @Test
    public void backGoesHomeAndRestartRereads() throws Exception {
        View cover = lock(front("com.whatsapp"));
        cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(0, windows());
        AppListInfo w = dao.queryForEq("package_name", "com.whatsapp").get(0);
        w.isLocked = false;
        dao.update(w);
        // The next assertion shows that restart starts a service. The fresh watcher built below
        // must then read the updated database, so the unlocked app gets no cover.
        SecureApplicationService.restart(app);
        assertNotNull(shadowOf(app).getNextStartedService());
        watch.destroy();
        Robolectric.buildService(SecureApplicationService.class).create().startCommand(0, 0);
        assertNull(front("com.whatsapp"));
    }
}
