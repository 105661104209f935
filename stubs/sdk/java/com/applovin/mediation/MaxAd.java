// Stand-in for AppLovin MAX's MaxAd (com.applovin.mediation), written from the app's caller
// (the parameter of the MaxAdListener callbacks in app.ads.AppLovinInterstitialManager, which
// reads nothing from it).
package com.applovin.mediation;

public interface MaxAd {
}
