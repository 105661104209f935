// Stand-in for Google Mobile Ads' OnInitializationCompleteListener
// (com.google.android.gms.ads.initialization), written from the app's caller
// (app.ads.AdmobInterstitialManager.initialize).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
