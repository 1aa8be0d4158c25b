/*
 * Tests the app list on MainActivity against three fake launcher apps installed in the shadow
 * package manager. AsyncTasks run on the calling thread, so setup leaves the list loaded. rows
 * flattens the visible list into text: header rows as their label, app rows as label=checked.
 * settings and whatsapp appear under an Important header and start locked, while notes appears
 * under Apps. Tapping a switch writes the lock state to the database and starts the lock service;
 * a reload keeps a switched-off important app unlocked, and the search box filters the rows.
 */
package com.app.applocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.app.applocker.data.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    ActivityController<MainActivity> ctl;
    MainActivity activity;
    RecyclerView list;

    @Before
    public void start() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : new String[]{"com.whatsapp", "com.android.settings", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            // The label is the last package segment; for example, "com.example.notes" gives
            // "notes".
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            pm.installPackage(info);
            ComponentName c = new ComponentName(pkg, pkg + ".Main");
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            // Each app gets a MAIN/LAUNCHER activity so that a launcher query finds it.
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, f);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        activity = ctl.get();
        list = activity.findViewById(R.id.appList);
    }

    String rows() {
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            SwitchCompat s = list.getChildAt(i).findViewById(R.id.lockAppSwitch);
            // Header rows have no switch and are read as plain text.
            rows += s == null ? ((TextView) list.getChildAt(i)).getText() + "," : s.getText() + "=" + s.isChecked() + ",";
        }
        return rows;
    }

    void tap(int row) {
        SwitchCompat s = list.getChildAt(row).findViewById(R.id.lockAppSwitch);
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    boolean locked(String pkg) throws Exception {
        // Each getHelper is matched by a releaseHelper, so the helper's reference count returns to
        // where it was.
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        // Reads the first row stored for the package.
        boolean locked = helper.getAppInfoDao().queryForEq("package_name", pkg).get(0).isLocked;
        OpenHelperManager.releaseHelper();
        return locked;
    }

    @Test
    public void listsLocksAndSearches() throws Exception {
        assertEquals("Important,settings=true,Apps,notes=false,whatsapp=true,", rows());

        app.clearStartedServices();
        // Row 3 is notes, since the rows run Important, settings, Apps, notes, whatsapp.
        tap(3);
        assertTrue(locked("com.example.notes"));
        assertEquals(".service.SecureApplicationService", app.getNextStartedService().getComponent().getShortClassName());
        tap(1); // an important app switched off stays off when the list loads again
        List<Runnable> loads = new ArrayList<>();
        // Tasks are now collected instead of run, so the next activity's load can be stepped by
        // hand.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView.Adapter<?> shown = ((RecyclerView) again.findViewById(R.id.appList)).getAdapter();
        loads.get(0).run(); // the loader's background part leaves the shown list to the main thread
        // Running the background part alone adds nothing to the adapter. After the main looper
        // idles it holds 5 items: two headers and three apps.
        assertEquals(0, shown.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shown.getItemCount());
        assertFalse(locked("com.android.settings"));

        ((EditText) activity.findViewById(R.id.search)).setText("whats");
        // A layout pass makes the RecyclerView bind its child views to the filtered items before
        // rows reads them.
        list.layout(0, 0, 480, 800);
        assertEquals("whatsapp=true,", rows());
        ctl.destroy();
    }

    @Test
    public void asksOverlayAndMenuOpensSettings() {
        // Opening the list first asks for the overlay permission for this package.
        Intent intent = app.getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION package:com.app.applocker",
                intent.getAction() + " " + intent.getData());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        intent = app.getNextStartedActivity();
        // The component name and flags are joined into one string so that one assertion checks
        // both.
        assertEquals(".ApplockSettingsActivity" + Intent.FLAG_ACTIVITY_NO_USER_ACTION,
                intent.getComponent().getShortClassName() + intent.getFlags());
        ctl.destroy();
    }
}
