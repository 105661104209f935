/*
 * Keeps one AppLovin MAX interstitial loaded for the activity given at construction and shows it
 * under a cooldown. initialize reads AppId and the unit id from ConfigStore, retrying every 10 s
 * while either is empty. It sets the SDK's user id and its terms and privacy flow, and calls
 * loadAd when the SDK reports it is initialized. loadAd swaps in a new MaxInterstitialAd that uses
 * the shared listener. The listener reloads after 30 s when a load fails and after 10 s when an ad
 * hides or fails to display. The display callback closes canShow, and a CountDownTimer reopens it
 * after the configured delay.
 */
package app.ads;

import android.app.Activity;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import app.util.LogKt;

import app.config.ConfigStore;

import app.res.LegalUrls;

import net.valrotra.core.config.ConfigBase;

public class AppLovinInterstitialManager {
    String tag = "AdsLovin";
    /**
     * Not final, because setActivity can fill it while it is null. The ad object is built with it,
     * so it is the activity the ad is tied to.
     */
    private Activity activity;
    /**
     * Not cleared after a display. showAd relies on isReady, not on null, to decide whether this
     * object can be shown.
     */
    MaxInterstitialAd interstitialAd;
    private String AppId = "";
    private String AdUnitId = "";

    /**
     * Read directly by AdsCoordinator. Only the display callback sets it false; the timer or a
     * forced show sets it true.
     */
    public boolean canShow = true; // Cờ kiểm tra có thể adShow hay không
    private CountDownTimer showDelayTimer;

    public AppLovinInterstitialManager(Activity activity) {
        this.activity = activity;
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
            LogKt.logDebugTagged(tag,"LoadAd " + AppId + " - " +  AdUnitId);

            // While AdUnitId is empty, the load is retried every 10 s.
            if(!AdUnitId.isEmpty()) {
                // Each call builds a fresh MaxInterstitialAd and replaces the previous one, which is
                // destroyed first, so the listener has to be set again before loadAd.
                if (interstitialAd != null) interstitialAd.destroy();
                interstitialAd = new MaxInterstitialAd(AdUnitId, this.activity);
                interstitialAd.setListener(listener);
                interstitialAd.loadAd();
            }else{
                scheduleRetry();
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
    }

    /**
     * Shared by every MaxInterstitialAd that loadAd builds, so callbacks from each new object land
     * here.
     */
    MaxAdListener listener = new MaxAdListener() {

        @Override
        public void onAdLoaded(final MaxAd maxAd)
        {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            LogKt.logDebugTagged(tag,"onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error)
        {
            LogKt.logDebugTagged(tag,"onAdLoadFailed");
            // Waits 30 s; that retry builds a new ad object and destroys the one that failed.
            scheduleReload(30000);
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd)
        {
            LogKt.logDebugTagged(tag,"onAdDisplayed");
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
        public void onAdHidden(final MaxAd maxAd)
        {
            LogKt.logDebugTagged(tag,"onAdHidden");
            // The shown ad is used up, so a fresh one is loaded 10 s after it closes.
            scheduleRetry();
        }

        @Override
        public void onAdClicked(final MaxAd maxAd)
        {
            LogKt.logDebugTagged(tag,"onAdClicked");
        }

        @Override
        public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error)
        {
            LogKt.logDebugTagged(tag,"onAdDisplayFailed");
            // Treated like a normal close: a new object is loaded after 10 s.
            scheduleRetry();
        }
    };


    /**
     * Sets the user identifier to the id ConfigStore stores or creates, and turns on the SDK's
     * terms and privacy flow using both URLs from LegalUrls. It runs inside configureSettings,
     * before initialization.
     */
    private static final void applySettings(AppLovinSdkSettings settings) {
        settings.setUserIdentifier(ConfigStore.Companion.getOrCreateUuid());
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(LegalUrls.getPrivacyPolicyUrl()));
        settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse(LegalUrls.getTermsOfServiceUrl()));
    }


    /**
     * The configuration is not inspected, so any completed initialization leads to a load.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        loadAd();
    }

    public void initialize() {
        try {
            ConfigBase config = ConfigStore.Companion.getConfig();
            if (config != null) {
                AppId = config.getAdsLovinId();
                AdUnitId = config.getAdsLovinFullId();
            }
            // Both ids are required. If config is null or either id is empty, this method calls
            // itself again every 10 s with no limit.
            if(!AppId.isEmpty() && !AdUnitId.isEmpty()) {
                LogKt.logDebugTagged(tag,"initialize " + AppId);
                AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(AppId, this.activity)
                        .setMediationProvider("max")
                        .configureSettings((settings) -> {
                            applySettings(settings);
                        })
                        .build();


                // Initialization is asynchronous, and the first ad is loaded only from this
                // callback.
                AppLovinSdk.getInstance(this.activity).initialize(initConfig, (configuration) -> {
                    this.onSdkInitialized(configuration);
                });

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

    /**
     * Fills the activity only when it is null. The one set by the constructor is kept, so later
     * activities passed in by AdsCoordinator do not replace it.
     */
    public void setActivity(Activity activity) {
        if(this.activity == null)
            this.activity = activity;
    }

    public boolean showAd(Activity activity, boolean isMustShow) {
        try {
            if (AppId.isEmpty() || AdUnitId.isEmpty()) {
                return false;
            }
            LogKt.logDebugTagged(tag,"showAds");
            if(isMustShow){
                // Reopens the gate and leaves it open. The timer is not cancelled and still sets
                // the flag when it finishes.
                this.canShow = true;
            }
            if (this.canShow) {
                // Both checks are needed, because the object exists before its load has finished.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                    // true means only that the show was requested; the result comes back through
                    // the listener.
                    return true;
                }
                LogKt.logDebugTagged(tag,"ads not ready");
            } else {
                LogKt.logDebugTagged(tag,"Chưa đến thời gian show ads");
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
        return false;
    }

}
