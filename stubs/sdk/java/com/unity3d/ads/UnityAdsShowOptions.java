// Stand-in for Unity Ads' UnityAdsShowOptions (com.unity3d.ads), written from the app's caller
// (app.ads.UnityInterstitialManager.showAd passes new UnityAdsShowOptions()).
package com.unity3d.ads;

public final class UnityAdsShowOptions {

    public UnityAdsShowOptions() {
    }
}
