// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads), written from the app's
// caller (the parameter type of InterstitialAdLoadCallback.onAdFailedToLoad in
// app.ads.AdmobInterstitialManager). Loads never fail here, so none is ever made.
package com.google.android.gms.ads;

public class LoadAdError {
}
