/*
 * Loads and shows one Unity Ads interstitial placement, with a cooldown between shows. initialize
 * reads the game id and placement id from ConfigStore, retrying every 10 s while either is empty,
 * and starts UnityAds with this object as the initialization listener. onInitializationComplete
 * calls loadAd, whose load listener either sets the loaded flag or reloads after 30 s. showAd
 * shows only when loaded and canShow are both true. The show listener closes canShow when a show
 * starts and reloads 10 s after the show completes or fails; a CountDownTimer reopens canShow
 * after the configured delay.
 */
package app.ads;

import net.valrotra.story.R;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import app.util.LogKt;

import app.config.ConfigStore;

import net.valrotra.core.config.ConfigBase;

public class UnityInterstitialManager implements IUnityAdsInitializationListener {
    String tag = "AdsUnity";
    private final Context context;
    private CountDownTimer showDelayTimer;
    private String AppId = "";
    private String AdUnitId = "";
    /**
     * There is no ad object here as in the other managers, so showAd relies on this flag alone. It
     * stays true after a show until the next loadAd clears it.
     */
    private boolean loaded = false;

    /**
     * Read directly by AdsCoordinator. Only the show-start callback sets it false.
     */
    public boolean canShow = true; // Cờ kiểm tra có thể adShow hay không

    public UnityInterstitialManager(Context context) {
        this.context = context;
    }

    private void scheduleRetry() {
        scheduleReload(10000);
    }

    /**
     * Each call posts a separate one-shot runnable on a Handler for the calling thread's looper,
     * so overlapping calls lead to repeated loads.
     */
    private void scheduleReload(long delayMillis) {
        LogKt.logDebugTagged(tag, "ReLoadAd : " + delayMillis);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    public void loadAd() {
        try {
            LogKt.logDebugTagged(tag,"LoadAd " + AppId + " - " + AdUnitId);
            // Cleared before each load so showAd does not start a show while the new load is still
            // pending.
            loaded = false;
            if(!AdUnitId.isEmpty()) {
                // Loads by placement id with the shared loadListener, and the result arrives
                // asynchronously.
                UnityAds.load(AdUnitId, loadListener);
            }else{
                scheduleRetry();
            }
        } catch (Exception e) {
            LogKt.logException(e);
        }
    }

    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // when the ad is ready to show
            loaded = true;
            LogKt.logDebugTagged(tag,"onUnityAdsAdLoaded");
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // when the ad failed to load
            LogKt.logDebugTagged(tag,"onUnityAdsFailedToLoad");
            // Waits 30 s, compared with 10 s after a show.
            scheduleReload(30000);
        }
    };

    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowStart(String placementId) {
            LogKt.logDebugTagged(tag,"onUnityAdsShowStart");
            try {
                // Blocks further shows through this manager and, through the coordinator's gate,
                // through the other networks as well.
                canShow = false;
                // Reset the timer if it's already running
                if (showDelayTimer != null) {
                    // Only the newest delay counts; an older timer left running could reopen
                    // canShow early.
                    showDelayTimer.cancel();
                }

                ConfigBase config = ConfigStore.Companion.getConfig();
                // Passed to CountDownTimer as milliseconds. The fallback is 3 * 60 * 1000 = 180000
                // ms.
                int adsDelay = (config != null) ? config.getAdsDelay() : 3 * 60 * 1000; // Delay 3 phút nếu config null

                // Start a new CountDownTimer
                showDelayTimer = new CountDownTimer(adsDelay, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        LogKt.logDebugTagged(tag, "Đã có thể show quảng cáo");
                        canShow = true;
                    }
                }.start();
            } catch (Exception e) {
                LogKt.logException(e);
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            LogKt.logDebugTagged(tag,"onUnityAdsShowClick");
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            LogKt.logDebugTagged(tag,"onUnityAdsShowComplete");
            // Reloads 10 s after the show ends, whatever the completion state.
            scheduleRetry();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            LogKt.logDebugTagged(tag,"onUnityAdsShowFailure");
            scheduleRetry();
        }
    };

    /**
     * Shows only a loaded ad and returns true once the show is requested. A later failure
     * arrives in onUnityAdsShowFailure, which only schedules a reload.
     */
    public boolean showAd(Activity activity, boolean isMustShow) {
        try {
            if (AppId.isEmpty() || AdUnitId.isEmpty()) {
                return false;
            }
            if(isMustShow){
                this.canShow = true;
            }
            // The three branches are: not yet loaded, loaded and open, and closed by the cooldown.
            // isMustShow only reopens the cooldown and never bypasses the loaded check.
            if (this.canShow && !loaded) {
                LogKt.logDebugTagged(tag,"ads not ready");
            } else if (this.canShow ) {
                LogKt.logDebugTagged(tag,"showAds");
                UnityAds.show(activity, AdUnitId, new UnityAdsShowOptions(), showListener);
                // Sets the app's own enter and exit animations for the pending activity
                // transition, right after the show is requested.
                activity.overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim);

                return true;
            } else  {
                LogKt.logDebugTagged(tag,"Chưa đến thời gian show ads");
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
        return false;
    }

    @Override
    public void onInitializationComplete() {
        LogKt.logDebugTagged(tag,"onInitializationComplete");
        // Nothing loads before this callback, so a failed initialization leaves the manager
        // without an ad.
        loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        LogKt.logDebugTagged(tag,"onInitializationFailed");
        try {
            // Only records a Throwable in Crashlytics. Nothing here retries initialization, so
            // this manager loads no ads after a failure.
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Unity Initialization Failed"));
        }catch (Exception e){
            LogKt.logException(e);
        }
    }

    public void initialize() {
        try {
            ConfigBase config = ConfigStore.Companion.getConfig();
            if (config != null) {
                AppId = config.getAdsGameId();
                AdUnitId = config.getAdsFullId();
            }
            // Both ids are required. If config is null or either id is empty, this method calls
            // itself again every 10 s with no limit.
            if(!AppId.isEmpty() && !AdUnitId.isEmpty()) {
                LogKt.logDebugTagged(tag,"initialize " + AppId);
                // The third argument is the test-mode flag, passed as false. This object receives
                // the completion or failure callback.
                UnityAds.initialize(this.context, AppId, false, this);
            }else{
                LogKt.logDebugTagged(tag,"re_initialize");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initialize();
                    }
                }, 10000);
            }
        } catch (Exception e) {
            LogKt.logException(e);
        }
    }
}
