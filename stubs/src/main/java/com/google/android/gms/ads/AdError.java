/* Stand-in for Google Mobile Ads' AdError (not served on Maven Central): an ad error. This stand-in serves no ad and reports no error. */
package com.google.android.gms.ads;

public class AdError {
}
