/*
 * Drives the calculator screen, started with PASSWORD "1234", by clicking its keys and reading the
 * display. It checks that multiplication is worked before addition and that division by zero shows
 * Error. It also checks that entering the password and pressing = clears the display and starts
 * MainActivity.
 */
package com.app.applocker.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.applocker.MainActivity;
import com.app.applocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /* Clicks the keys labelled by each character and returns the display's text. */
    private static String press(StartActivity a, String keys) {
        View root = a.findViewById(R.id.calc_keys);
        for (char c : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            found.get(found.size() - 1).performClick(); // the key comes after the display
        }
        return ((TextView) a.findViewById(R.id.calc_display)).getText().toString();
    }

    @Test
    public void evaluatesAndOpensLockerOnPassword() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("PASSWORD", "1234")).setup().get();
        // 12+3×4 gives 24 because 3×4 is worked first: 12+12.
        assertEquals("24", press(a, "12+3×4="));
        // C clears the previous result first; 7÷0 shows Error instead of a number.
        assertEquals("Error", press(a, "C7÷0="));
        // Pressing = on the password leaves the display empty instead of showing 1234.
        assertEquals("", press(a, "C1234="));
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
