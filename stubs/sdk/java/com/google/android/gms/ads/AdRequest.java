// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), written from the app's
// caller (app.ads.AdmobInterstitialManager.loadAd: new AdRequest.Builder().build()).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
