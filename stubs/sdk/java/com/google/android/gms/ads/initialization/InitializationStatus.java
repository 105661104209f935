// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization),
// written from the app's caller (the parameter of onInitializationComplete in
// app.ads.AdmobInterstitialManager, which reads nothing from it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
