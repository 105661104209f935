// Stand-in for AppLovin's AppLovinSdkConfiguration (com.applovin.sdk), written from the app's
// caller (the argument of the initialization callback in app.ads.AppLovinInterstitialManager,
// which reads nothing from it).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
