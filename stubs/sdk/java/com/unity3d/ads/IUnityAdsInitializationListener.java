// Stand-in for Unity Ads' IUnityAdsInitializationListener (com.unity3d.ads), written from the
// app's caller (app.ads.UnityInterstitialManager implements it).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
