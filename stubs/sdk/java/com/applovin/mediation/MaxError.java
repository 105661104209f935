// Stand-in for AppLovin MAX's MaxError (com.applovin.mediation), written from the app's caller
// (the parameter of onAdLoadFailed/onAdDisplayFailed in app.ads.AppLovinInterstitialManager).
// Loads and shows never fail here, so none is ever made.
package com.applovin.mediation;

public interface MaxError {
}
