/*
 * Lays out twelve buttons in four rows of three and keeps the digits typed so far, sending each
 * press to an OnNumberListener. Buttons are stored by key value, digits 0 to 9 at their own index
 * with back and OK after, so they can be found again by setOkButtonVisibility and by
 * setSwitchButtons, which swaps back and OK in the last row. A listener must be set before any key
 * is pressed, since every click and long click calls it.
 */
package com.app.applocker.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/* A number pad: keys 1-9, then back, 0 and OK. */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Key values above the digits, also used as indexes into mKeys.
     */
    private static final int BACK = 10, OK = 11;

    public interface OnNumberListener {
        void onStart();

        void onNumberButton(String newPassword);

        void onOkButton();

        void onBackButton();

        void onBackButtonLong();

        void onOkButtonLong();
    }

    /**
     * Indexed by key value, not by position: index 0 holds the 0 key even though it sits in the
     * last row.
     */
    private final Button[] mKeys = new Button[12];
    /**
     * The row holding back, 0 and OK, kept so setSwitchButtons can rebuild it.
     */
    private final LinearLayout mLastRow;
    private OnNumberListener mListener;
    private String mPassword = "";
    private boolean mVibrate;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A 4 dp margin converted to pixels for the current screen density.
        int m = (int) (4 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < 12; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            // Positions 0 to 8 become keys 1 to 9; positions 9, 10 and 11 become back, 0 and OK,
            // so the last row reads back, 0, OK.
            int k = i < 9 ? i + 1 : new int[]{BACK, 0, OK}[i - 9];
            Button b = new Button(context);
            b.setText(k < 10 ? String.valueOf(k) : k == BACK ? "\u2190" : context.getString(android.R.string.ok));
            b.setTextSize(24);
            b.setTextColor(Color.BLACK);
            b.setTag(k);
            b.setOnClickListener(this);
            // Only back and OK react to long presses; digit keys do not.
            if (k >= 10) b.setOnLongClickListener(this);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(m, m, m, m);
            row.addView(b, lp);
            mKeys[k] = b;
        }
        mLastRow = row;
    }

    @Override
    public void onClick(View v) {
        int k = (Integer) v.getTag();
        if (mVibrate) ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        // Fires whenever the entry is empty before a press, including a back press on an empty
        // entry, not only on the first key.
        if (mPassword.isEmpty()) mListener.onStart();
        if (k < 10) {
            mPassword += k;
            mListener.onNumberButton(mPassword);
        } else if (k == BACK) {
            // Back on an empty entry leaves it empty, but the listener is still told.
            if (!mPassword.isEmpty()) mPassword = mPassword.substring(0, mPassword.length() - 1);
            mListener.onBackButton();
        } else {
            mListener.onOkButton();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int k = (Integer) v.getTag();
        if (k == BACK) {
            // A long back press clears the whole entry before the listener runs.
            mPassword = "";
            mListener.onBackButtonLong();
        } else {
            mListener.onOkButtonLong();
        }
        return true;
    }

    public void setListener(OnNumberListener l) {
        mListener = l;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void clearPassword() {
        mPassword = "";
    }

    public void setOkButtonVisibility(int visibility) {
        mKeys[OK].setVisibility(visibility);
    }

    /**
     * Re-adding the stored buttons keeps their own layout parameters and margins; with swap true
     * the last row reads OK, 0, back.
     */
    public void setSwitchButtons(boolean swap) {
        mLastRow.removeAllViews();
        mLastRow.addView(mKeys[swap ? OK : BACK]);
        mLastRow.addView(mKeys[0]);
        mLastRow.addView(mKeys[swap ? BACK : OK]);
    }

    public void setButtonBackgrounds(int drawableRes) {
        for (Button b : mKeys) b.setBackgroundResource(drawableRes);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mVibrate = enabled;
    }
}
