/*
 * Stand-in for the ad service's AdView (com.google.android.gms.ads), which is not part of this
 * project: it never loads an ad, so the listener's onAdLoaded is never called and the view stays
 * hidden as the layouts declare it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }
}
