/* Stand-in for Google Mobile Ads' FullScreenContentCallback (not served on Maven Central): events of a shown full-screen ad. This stand-in serves no ad, so none is called. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
