// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads), written from the app's
// caller (the parameter type of FullScreenContentCallback.onAdFailedToShowFullScreenContent in
// app.ads.AdmobInterstitialManager). Shows never fail here, so none is ever made.
package com.google.android.gms.ads;

public class AdError {
}
