/* Stand-in for Google Mobile Ads' AdRequest (not served on Maven Central): an empty request. This stand-in serves no ad. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
