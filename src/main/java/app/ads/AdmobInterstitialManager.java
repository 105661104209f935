/*
 * Keeps one AdMob interstitial loaded and shows it on request, with a cooldown between shows.
 * initialize reads the app and unit ids from ConfigStore, retrying every 10 s while either is
 * empty, then starts MobileAds and calls loadAd once it completes. loadAd stores the loaded ad and
 * attaches fullScreenCallback. A load failure reloads after 30 s, and a dismissal or a failed show
 * clears the ad and reloads after 10 s. showAd shows a held ad only while canShow is true; the
 * show callback sets canShow false and a CountDownTimer sets it back after the configured delay.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.util.LogKt;

import app.config.ConfigStore;

import net.valrotra.core.config.ConfigBase;

public class AdmobInterstitialManager {

    String tag = "AdsAdmob";
    private final Context context;
    private CountDownTimer showDelayTimer;
    /**
     * Holds the ready ad. It is null before the first load completes, after a failed load, and
     * after the ad closes or fails to show, and showAd checks exactly this.
     */
    private InterstitialAd interstitialAd;
    private String AppId = "";
    private String AdUnitId = "";

    /**
     * Public so AdsCoordinator can read it. It is false from the moment an ad is shown until the
     * delay timer ends, or until showAd is called with isMustShow.
     */
    public boolean canShow = true; // Cờ kiểm tra có thể adShow hay không

    public AdmobInterstitialManager(Context context) {
        this.context = context;
    }

    private void scheduleRetry() {
        scheduleReload(10000);
    }

    /**
     * Each call posts a new one-shot runnable on a Handler tied to the calling thread's looper.
     * Posts are not merged, so two calls made before either fires start two loads.
     */
    private void scheduleReload(long delayMillis) {
        LogKt.logDebugTagged(tag, "ReLoadAd : " + delayMillis);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    /**
     * While AdUnitId is empty this only reschedules itself every 10 s, so it keeps polling until
     * initialize has filled the ids.
     */
    public void loadAd() {
        try {
            if(!AdUnitId.isEmpty()) {
                LogKt.logDebugTagged(tag, "LoadAd " + AppId + " - " + AdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this.context, AdUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        LogKt.logDebugTagged(tag, "onAdLoaded");
                        // The outer class is named explicitly because the callback parameter has
                        // the same name as the field.
                        AdmobInterstitialManager.this.interstitialAd = interstitialAd;
                        // The callback has to be attached to each new ad object. Without it, a
                        // dismissal would neither clear the field nor start the next load.
                        AdmobInterstitialManager.this.interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(tag, "onAdFailedToLoad : " + loadAdError);
                        AdmobInterstitialManager.this.interstitialAd = null;
                        // Uses a 30 s back-off, longer than the 10 s wait after a dismissal.
                        scheduleReload(30000);
                    }
                });
            } else{
                scheduleRetry();
            }
        } catch (Exception e) {
            LogKt.logException(e);
        }
    }

    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            LogKt.logDebugTagged(tag, "onAdClicked");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogKt.logDebugTagged(tag, "onAdDismissedFullScreenContent");
            // An interstitial object is shown once, so it is dropped before the reload that
            // replaces it.
            interstitialAd = null;
            scheduleRetry();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.e(tag, "onAdFailedToShowFullScreenContent");
            interstitialAd = null;
            scheduleRetry();
        }

        @Override
        public void onAdImpression() {
            LogKt.logDebugTagged(tag, "onAdImpression");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogKt.logDebugTagged(tag, "onAdShowedFullScreenContent");
            try {
                // Blocks further shows here and in AdsCoordinator, which checks this flag before
                // it tries any network.
                canShow = false;
                // Reset the timer if it's already running
                if (showDelayTimer != null) {
                    // Cancelling the old timer means only the newest delay counts. Otherwise an
                    // earlier timer could reopen canShow too soon.
                    showDelayTimer.cancel();
                }

                ConfigBase config = ConfigStore.Companion.getConfig();
                // The value is passed to CountDownTimer as milliseconds. The fallback is 3 * 60 *
                // 1000 = 180000 ms.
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
    };

    public boolean showAd(Activity context, boolean isMustShow) {
        try {
            // Returns false until initialize has read both ids, which lets the coordinator move on
            // to the next network.
            if (AppId.isEmpty() || AdUnitId.isEmpty()) {
                return false;
            }
            LogKt.logDebugTagged(tag, "showAds");
            if(isMustShow){
                // isMustShow reopens the gate and leaves it open. The running timer is not
                // cancelled and will still set the flag to true when it finishes.
                this.canShow = true;
            }
            if (this.canShow) {
                if (interstitialAd != null) {
                    interstitialAd.show(context);
                    // true means only that the show was requested; the actual outcome arrives
                    // later in fullScreenCallback.
                    return true;
                }
                LogKt.logDebugTagged("TAG", "The interstitial ad wasn't ready yet.");
            } else {
                LogKt.logDebugTagged(tag, "Chưa đến thời gian show ads");
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
        return false;
    }

    public void initialize() {
        try {
            ConfigBase config = ConfigStore.Companion.getConfig();
            if (config != null) {
                AppId = config.getAdsAdmobId();
                AdUnitId = config.getAdsAdmobFullId();
            }
            // Both ids are required. If config is null or either id is empty, this method calls
            // itself again every 10 s with no limit.
            if(!AppId.isEmpty() && !AdUnitId.isEmpty()) {
                LogKt.logDebugTagged(tag, "initialize " + AppId);
                MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Loading starts only after SDK initialization has finished.
                        AdmobInterstitialManager.this.loadAd();
                    }
                });
            }else{
                LogKt.logDebugTagged(tag, "re_initialize");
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
