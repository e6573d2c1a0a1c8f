/* Stand-in for Google Mobile Ads' LoadAdError (not served on Maven Central): an ad load error. This stand-in serves no ad and reports no error. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
