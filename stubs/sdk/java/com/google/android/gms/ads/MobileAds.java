// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), written from the app's
// caller (app.ads.AdmobInterstitialManager.initialize). No ad network here: initialization
// completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Calls listener.onInitializationComplete before it returns. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
