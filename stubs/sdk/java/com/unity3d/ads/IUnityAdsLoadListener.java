// Stand-in for Unity Ads' IUnityAdsLoadListener (com.unity3d.ads), written from the app's caller
// (app.ads.UnityInterstitialManager.loadListener).
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
