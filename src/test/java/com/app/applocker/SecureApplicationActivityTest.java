/*
 * Drives first-time lock setup on SecureApplicationActivity with synthesized touches and clicks,
 * then checks what is saved in preferences. A pattern is saved only when it is drawn twice the
 * same way. The first valid drawing switches the prompt to the confirm text. A three-cell drawing,
 * or a second drawing that differs, returns to the start prompt and saves nothing. The PIN branch,
 * reached through the lock type button, saves a PIN entered twice and confirmed with the right
 * footer button.
 */
package com.app.applocker;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SecureApplicationActivityTest {
    private SecureApplicationActivity activity;
    private PreferenceUtils prefs;

    @Before
    public void setUp() {
        Intent i = new Intent().putExtra("ACTION", Utility.ACTION_APP_FIRST);
        activity = Robolectric.buildActivity(SecureApplicationActivity.class, i).setup().get();
        prefs = new PreferenceUtils(activity);
    }

    // drags a finger over the given cells (0..8) of the 3x3 pattern view
    private void draw(int... cells) {
        View v = activity.findViewById(R.id.patternView);
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Converts a cell index to its centre. For example, cell 5 is column 2, row 1, so x is
            // 2.5 thirds of the width and y is 1.5 thirds of the height.
            x = (cells[i] % 3 + .5f) * v.getWidth() / 3;
            y = (cells[i] / 3 + .5f) * v.getHeight() / 3;
            // Event time i keeps the events in order; the first event is the press and the rest
            // are moves.
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift happens over the last cell, so no further cell is added.
        v.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String desc() {
        return ((TextView) activity.findViewById(R.id.lock_tv_desc)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceIsSaved() {
        draw(0, 1, 2, 5);
        assertEquals(activity.getString(R.string.pattern_change_confirm), desc());
        draw(0, 1, 2, 5);
        assertEquals("1236", prefs.getString(R.string.pref_key_pattern));
        assertEquals(activity.getString(R.string.pref_val_lock_type_pattern), prefs.getString(R.string.pref_key_lock_type));
    }

    @Test
    public void shortOrDifferentPatternStartsOver() {
        // Three cells are not accepted, so the prompt shows the start text.
        draw(0, 1, 2);
        assertEquals(activity.getString(R.string.pattern_change_head), desc());
        draw(0, 3, 6, 7);
        draw(0, 4, 8, 5);
        assertEquals(activity.getString(R.string.pattern_change_head), desc());
        assertNull(prefs.getString(R.string.pref_key_pattern));
        draw(0, 4, 8, 5);
        draw(0, 4, 8, 5);
        // Cells 0, 4, 8, 5 are stored as "1596".
        assertEquals("1596", prefs.getString(R.string.pref_key_pattern));
    }

    private void type(String pin) {
        // Child 0 of the lock view shows the entered digits and child 1 is the keypad.
        ViewGroup pad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lock_lockview)).getChildAt(1);
        for (char c : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            // The first view showing the digit is taken as its key.
            keys.get(0).performClick();
        }
    }

    @Test
    public void pinTypedTwiceIsSaved() {
        activity.findViewById(R.id.lock_type_button).performClick();
        type("2580");
        assertEquals("2580", ((TextView) ((ViewGroup) activity.findViewById(R.id.lock_lockview)).getChildAt(0)).getText().toString());
        activity.findViewById(R.id.lock_footer_b_right).performClick();
        type("2580");
        activity.findViewById(R.id.lock_footer_b_right).performClick();
        assertEquals("2580", prefs.getString(R.string.pref_key_password));
        assertEquals(activity.getString(R.string.pref_val_lock_type_password), prefs.getString(R.string.pref_key_lock_type));
    }
}
