/*
 * Each test builds setup screens and reads their results through prefs, from the same preferences
 * the app uses. LaunchActivity routes to the first unfinished step, in this order: language,
 * calculator password, security question, lock pattern. Once all are done it opens the calculator,
 * passing the stored password as the PASSWORD extra. next and nextClass take the next started
 * intent off the activity's queue, so each call sees a later start.
 */
package com.app.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.app.applocker.calc.StartActivity;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/* The first-run setup: routing, language, calculator password, security question. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private final PreferenceUtils prefs = new PreferenceUtils(RuntimeEnvironment.getApplication());

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nextClass(Activity activity) {
        Intent intent = next(activity);
        // Returns null when the activity started nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String launch() {
        // Builds a fresh LaunchActivity on each call, so routing reflects the preferences written
        // so far.
        return nextClass(Robolectric.buildActivity(LaunchActivity.class).setup().get());
    }

    @Test
    public void launchRoutesToFirstUnfinishedStep() {
        assertEquals(ChooseLangActivity.class.getName(), launch());
        prefs.put(R.string.pref_calc_lang, "en").apply();
        assertEquals(SetPasswordActivity.class.getName(), launch());
        // Both the done flag and the password are written; the password reappears later as the
        // calculator's extra.
        prefs.put(R.string.pref_is_first_password_set, true).put(R.string.pref_password, "42").apply();
        assertEquals(SecurityQuestionActivity.class.getName(), launch());
        prefs.put(R.string.pref_security_answer, "Rex").apply();
        assertEquals(SecureApplicationActivity.class.getName(), launch());
        prefs.put(R.string.pref_key_pattern, "1235").apply();
        // The intent itself is needed here to read its extra.
        Intent calc = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertEquals(StartActivity.class.getName(), calc.getComponent().getClassName());
        assertEquals("42", calc.getStringExtra("PASSWORD"));
    }

    @Test
    public void chosenLanguageIsStoredAndApplied() {
        ChooseLangActivity activity = Robolectric.buildActivity(ChooseLangActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.radio_group_language);
        // There is one radio button per language from Utility.getLanguage.
        assertEquals(Utility.getLanguage().size(), group.getChildCount());
        activity.findViewById(R.id.next_screen).performClick();
        // With nothing chosen, no screen starts and a toast asks for a choice.
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.choose_lang), ShadowToast.getTextOfLatestToast());
        // Checks the second button, which stores "es".
        group.check(group.getChildAt(1).getId());
        activity.findViewById(R.id.next_screen).performClick();
        assertEquals(SetPasswordActivity.class.getName(), nextClass(activity));
        assertEquals("es", prefs.getString(R.string.pref_calc_lang));
        Activity later = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // An activity built afterwards runs with the stored language as its locale.
        assertEquals("es", later.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void calculatorPasswordNeedsBothMatchingFields() {
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.edit_text_password);
        EditText confirm = activity.findViewById(R.id.edit_confirm_password);
        ((CheckBox) activity.findViewById(R.id.check_box_show_password)).setChecked(true);
        // Checking show password switches the field to visible text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.activity_main_enter_password), password.getError().toString());
        password.setText("1234");
        confirm.setText("1235");
        activity.findViewById(R.id.button_submit).performClick();
        // A mismatch is reported on the confirm field and nothing is saved.
        assertEquals(activity.getString(R.string.passowrd_doesnt_match), confirm.getError().toString());
        assertNull(prefs.getString(R.string.pref_password));
        confirm.setText("1234");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals("1234", prefs.getString(R.string.pref_password));
        assertTrue(prefs.getBoolean(R.string.pref_is_first_password_set, false));
        assertEquals(SecurityQuestionActivity.class.getName(), nextClass(activity));
        // The screen finishes after starting the security question.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityQuestionIsSavedAndReopensFilledFromSettings() {
        SecurityQuestionActivity activity = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner_question_list);
        String[] questions = activity.getResources().getStringArray(R.array.question_list);
        assertEquals(questions.length, spinner.getCount());
        // Position 2 lets the settings reopen be checked against a non-default selection.
        spinner.setSelection(2);
        ((EditText) activity.findViewById(R.id.edit_question_answer)).setText("Paris");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(questions[2], prefs.getString(R.string.pref_security_question));
        assertEquals("Paris", prefs.getString(R.string.pref_security_answer));
        Intent intent = next(activity);
        assertEquals(SecureApplicationActivity.class.getName(), intent.getComponent().getClassName());
        // During first-run setup, saving the answer leads to pattern setup marked as the first
        // time.
        assertEquals(Utility.ACTION_APP_FIRST, intent.getStringExtra("ACTION"));

        // Opened from settings, the screen fills in the saved question and answer, and submit only
        // finishes it.
        Intent fromSettings = new Intent().putExtra(ApplockSettingsActivity.FROM_SETTINGS, true);
        activity = Robolectric.buildActivity(SecurityQuestionActivity.class, fromSettings).setup().get();
        spinner = activity.findViewById(R.id.spinner_question_list);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("Paris", ((EditText) activity.findViewById(R.id.edit_question_answer)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        assertNull(next(activity));
        assertTrue(activity.isFinishing());
    }
}
