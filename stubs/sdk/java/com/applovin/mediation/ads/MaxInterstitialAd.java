// Stand-in for AppLovin MAX's MaxInterstitialAd (com.applovin.mediation.ads), written from the
// app's caller (app.ads.AppLovinInterstitialManager). No ad network and no UI here: every load
// succeeds, and a show reports displayed and then hidden. Callbacks come on the main looper. The
// ad unit id is whatever the app passes.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public final class MaxInterstitialAd {

    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private volatile boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Posts to the main looper: the ad becomes ready, then onAdLoaded. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    /** True between a finished load and the next show. */
    public boolean isReady() {
        return ready;
    }

    /** Drops the listener and the loaded ad. */
    public void destroy() {
        listener = null;
        ready = false;
    }

    /** Spends the ad and posts onAdDisplayed, then onAdHidden, to the main looper. */
    public void showAd() {
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
        main.post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
