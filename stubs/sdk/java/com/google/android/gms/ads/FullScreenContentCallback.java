// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads), written
// from the app's caller (app.ads.AdmobInterstitialManager overrides these five callbacks).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
