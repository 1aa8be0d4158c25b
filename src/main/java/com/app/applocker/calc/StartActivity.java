/*
 * Builds a working four-function calculator whose keys are created in code, row by row, from
 * strings of key labels. Each key press goes through onClick: digits and operators append to the
 * display, C clears it, and = either opens MainActivity when the display exactly matches the
 * password passed in the PASSWORD extra, or replaces the display with the evaluated result.
 * Evaluation splits on + and − first, then × and ÷, so multiplication and division are applied
 * before addition and subtraction.
 */
package com.app.applocker.calc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.applocker.BaseActivity;
import com.app.applocker.MainActivity;
import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;

/* The calculator the app shows itself as; typing the password and "=" opens the locker. */
public class StartActivity extends BaseActivity implements View.OnClickListener {
    private TextView display;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);
        display = findViewById(R.id.calc_display);
        // May be null when the extra is missing; then no display text can equal it and = always
        // evaluates.
        password = getIntent().getStringExtra("PASSWORD");
        // The saved accent colour, or the theme's calculator accent colour when none is saved,
        // used only for the = key.
        int accent = new PreferenceUtils(this).getInt(R.string.pref_calc_color,
                getResources().getColor(R.color.calculator_accent_color));
        LinearLayout keys = findViewById(R.id.calc_keys);
        // Each string is one row and each character becomes one key; the minus and division signs
        // are the typographic characters, not ASCII, and evaluate splits on exactly these
        // characters.
        for (String row : new String[]{"C", "789÷", "456×", "123−", "0.=+"}) {
            LinearLayout line = new LinearLayout(this);
            // Height 0 with weight 1 gives the five rows equal shares of the keypad's height; keys
            // likewise get width 0 and weight 1 to share a row.
            keys.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            for (char c : row.toCharArray()) {
                Button key = new Button(this);
                key.setText(String.valueOf(c));
                key.setTextSize(24);
                key.setOnClickListener(this);
                if (c == '=') key.setBackgroundColor(accent);
                line.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        String text = display.getText().toString();
        // Order matters: C and = are checked before the append branch so they are never added to
        // the display text.
        if (key.equals("C")) {
            display.setText("");
        } else if (!key.equals("=")) {
            display.setText(text + key);
        } else if (text.equals(password)) {
            display.setText("");
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        } else {
            display.setText(evaluate(text));
        }
    }

    /* × ÷ bind tighter than + −; a malformed expression or a division by zero gives the error text. */
    private String evaluate(String text) {
        try {
            double sum = 0;
            // Splitting before each + or − keeps the sign with its term; for "2+3×4" the terms are
            // "2" and "+3×4", the second loses its sign and splits into "3" and "×4", giving
            // 3×4=12 and a sum of 2+12=14. A leading sign produces no empty first term, so "−3+1"
            // gives −3+1=−2.
            for (String term : text.split("(?=[+−])")) {
                String[] factors = term.replaceFirst("^[+−]", "").split("(?=[×÷])");
                double product = Double.parseDouble(factors[0]);
                for (int i = 1; i < factors.length; i++) {
                    // Each factor after the first starts with its operator, which substring(1)
                    // drops; doubled operators such as "2××3" leave an empty factor, and the
                    // resulting NumberFormatException, like the one for an empty display, ends in
                    // the error text.
                    double v = Double.parseDouble(factors[i].substring(1));
                    product = factors[i].charAt(0) == '×' ? product * v : product / v;
                }
                sum += term.charAt(0) == '−' ? -product : product;
            }
            // Division by zero yields Infinity or NaN rather than an exception, so it is caught
            // here; whole results print without a decimal part, so 5÷2 shows 2.5 but 6÷2 shows 3.
            if (!Double.isInfinite(sum) && !Double.isNaN(sum)) {
                return sum == (long) sum ? String.valueOf((long) sum) : String.valueOf(sum);
            }
        } catch (NumberFormatException ignored) {
        }
        return getString(R.string.calc_error);
    }
}
