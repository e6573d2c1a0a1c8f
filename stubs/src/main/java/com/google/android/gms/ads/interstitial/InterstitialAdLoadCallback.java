/* Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (not served on Maven Central): the result of InterstitialAd.load, which this stand-in never delivers. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
