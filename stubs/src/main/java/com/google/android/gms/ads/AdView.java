/*
 * Stand-in for Google Mobile Ads' AdView (not served on Maven Central). This stand-in serves no
 * ad: the banner stays an empty view and loadAd requests nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
