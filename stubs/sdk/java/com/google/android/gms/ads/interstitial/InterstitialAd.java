// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial),
// written from the app's caller (app.ads.AdmobInterstitialManager). No ad network and no UI here:
// every load succeeds, and a show reports shown and then dismissed. Callbacks come on the main
// looper. The ad unit id is whatever the app passes.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /** Posts loadCallback.onAdLoaded(a new ad) to the main looper. */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Posts onAdShowedFullScreenContent, then onAdDismissedFullScreenContent, to the main looper.
     * Nothing is drawn.
     */
    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        main.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
