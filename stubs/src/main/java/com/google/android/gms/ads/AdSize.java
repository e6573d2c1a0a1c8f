/* Stand-in for Google Mobile Ads' AdSize (not served on Maven Central): only the BANNER size. This stand-in serves no ad. */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
