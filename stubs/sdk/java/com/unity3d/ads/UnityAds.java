// Stand-in for Unity Ads' UnityAds (com.unity3d.ads), written from the app's caller
// (app.ads.UnityInterstitialManager). No ad network and no UI here: initialization completes at
// once, every load succeeds, and a show reports started and then completed. Load and show
// callbacks come on the main looper. Game and placement ids are whatever the app passes.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    private UnityAds() {
    }

    /** Calls listener.onInitializationComplete before it returns. */
    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        listener.onInitializationComplete();
    }

    /** Posts listener.onUnityAdsAdLoaded(placementId) to the main looper. */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    /** Posts onUnityAdsShowStart, then onUnityAdsShowComplete(COMPLETED), to the main looper. */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions,
                            IUnityAdsShowListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onUnityAdsShowStart(placementId));
        main.post(() -> listener.onUnityAdsShowComplete(placementId,
                UnityAdsShowCompletionState.COMPLETED));
    }

    /** Never reported here. */
    public enum UnityAdsInitializationError {
    }

    /** Never reported here. */
    public enum UnityAdsLoadError {
    }

    /** Never reported here. */
    public enum UnityAdsShowError {
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }
}
