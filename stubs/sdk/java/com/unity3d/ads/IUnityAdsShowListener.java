// Stand-in for Unity Ads' IUnityAdsShowListener (com.unity3d.ads), written from the app's caller
// (app.ads.UnityInterstitialManager.showListener).
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);

    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);
}
