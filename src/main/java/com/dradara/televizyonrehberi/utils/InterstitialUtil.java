/*
 * Keeps one interstitial ad loaded for an activity and shows it before streaming starts. The
 * constructor starts the first load, and a successful load stores the ad and attaches callbacks. A
 * failed load, a dismissed ad or an ad that fails to show clears the field and starts a new load
 * at once. Streaming on a PlayerActivity resumes either right away from showInterstitial or from
 * those callbacks once the ad is gone. When LogicForStreamObject.INSTANCE.preventBots() returns
 * true, no ad is loaded or wired up and showInterstitial always streams directly.
 */
package com.dradara.televizyonrehberi.utils;

import android.app.Activity;

import com.dradara.televizyonrehberi.PlayerActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialUtil {

    private static final String TAG = "InterstitialUtil";
    /**
     * Null until a load succeeds and again after each dismissal or show failure; showInterstitial
     * relies on this to skip the ad.
     */
    private InterstitialAd mInterstitialAd;
    private final Activity activity;

    public InterstitialUtil(Activity activity) {
        this.activity = activity;

        loadInterstitial();
    }

    private void loadInterstitial() {
        if (LogicForStreamObject.INSTANCE.preventBots()) {
           return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                setFullScreenContentCallback();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Retries right away through reloadInterstitial.
                reloadInterstitial();
            }
        });
    }

    private void setFullScreenContentCallback() {
        if (LogicForStreamObject.INSTANCE.preventBots()) {
            return;
        }

        if (mInterstitialAd == null) {
            return;
        }

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                reloadInterstitial();
                continueStreaming();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                reloadInterstitial();
                continueStreaming();
            }
        });
    }

    private void reloadInterstitial() {
        mInterstitialAd = null;
        loadInterstitial();
    }

    private void continueStreaming() {
        // For any other activity, the callbacks only reload the ad and nothing resumes.
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).startStreaming();
        }
    }

    /**
     * Shows an ad only if more than 90 seconds (1000 * 60 * 1.5 = 90000 ms) have passed since the
     * last one, preventBots() is false and an ad has loaded. Otherwise it starts streaming
     * immediately. The stored default is -1, so the first call always passes the time check.
     */
    public void showInterstitial() {
        // Time the last interstitial was shown, from SharedPreferences
        long lastInterstitial = SharedPreferencesUtil.getLastInterstitial(activity);

        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastInterstitial) > (1000 * 60 * 1.5) && !LogicForStreamObject.INSTANCE.preventBots()) {
            if (mInterstitialAd != null) {
                // Streaming does not start here; it resumes from the dismiss or show-failure
                // callback set in setFullScreenContentCallback.
                mInterstitialAd.show(activity);
                // The timestamp is written right after show is called, so the 90-second window
                // starts even if the ad then fails to show.
                SharedPreferencesUtil.setLastInterstitial(activity);
            } else {
                continueStreaming();
            }
        } else {
            continueStreaming();
        }
    }

}
