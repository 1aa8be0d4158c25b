/*
 * Resolves the launcher entry the way the system does, by querying MAIN/LAUNCHER activities in
 * this package and taking the first match. That entry is an alias, so its name goes into the
 * intent while the activity class is loaded from its target. The screen that the launcher activity
 * starts is then built from its intent. Its decor view is drawn into a bitmap of the same size,
 * and native graphics mode makes that drawing produce real pixels.
 */
package com.app.applocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/* The README's start command: opens the app as the launcher does, prints the screen it routes to
 * and saves a picture of it as target/start.png. Not a test: surefire runs it only when named. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setComponent(new ComponentName(entry.packageName, entry.name));
        Activity launcher = Robolectric.buildActivity(
                Class.forName(entry.targetActivity).asSubclass(Activity.class), launch).setup().get();
        // The launcher activity forwards to one screen, and its started intent says which.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Started " + entry.name + " -> " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        // The bitmap size follows the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
