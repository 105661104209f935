/*
 * Decides which ad network shows an interstitial and owns one manager per network.
 * registerLifecycle calls initAds for activities whose class name starts with net.valrotra, and
 * initAds creates and initializes each manager once. The static helpers reach the coordinator held
 * by AppBase and call showInterstitial. showInterstitial filters out VIP users, accessibility
 * users when the config asks for it, and excluded activities or tags. It then tries the networks
 * in level order until one accepts the show. Because the managers' canShow flags are read here, a
 * cooldown in any one manager blocks all three.
 */
package app.ads;

import app.res.AppBase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.config.ConfigStore;

import app.util.AppUtilsKt;
import app.util.LogKt;

import java.util.HashMap;
import java.util.Map;

import net.valrotra.core.config.ConfigBase;
import net.valrotra.core.inappbilling.BillingDatabase;

public class AdsCoordinator {

    AdmobInterstitialManager admobManager;
    AppLovinInterstitialManager applovinManager;
    UnityInterstitialManager unityManager;

    /**
     * Uses an empty tag and does not force the show.
     */
    public static void showAds(Activity activity) {
        showAdsWithTag(activity, false, "");
    }

    /**
     * Needs AppBase's instance to hold a coordinator. The tag is matched against the config's
     * exclusion list.
     */
    public static void showAdsWithTag(Activity activity, boolean isMustShow, String tag) {
        AppBase.Companion.getInstance().getAdsCoordinator().showInterstitial(activity, isMustShow, tag);
    }

    public void registerLifecycle(Application cxt) {
        cxt.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only activities whose class name starts with "net.valrotra" set up ads. The first
                // such activity becomes the context every manager is built with.
                if(activity.getClass().getName().startsWith("net.valrotra")){
                    initAds(activity);
                }
            }
            @Override
            public void onActivityDestroyed(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
        });
    }

    /**
     * Each manager is created and initialized once, with the first activity passed in. Later calls
     * only forward the activity to the AppLovin manager, whose setActivity keeps a non-null
     * activity it already has.
     */
    public void initAds(Activity activity){
        try {
            if (this.admobManager == null) {
                this.admobManager = new AdmobInterstitialManager(activity);
                this.admobManager.initialize();
            }

            if (this.applovinManager == null) {
                this.applovinManager = new AppLovinInterstitialManager(activity);
                this.applovinManager.initialize();
            }
            this.applovinManager.setActivity(activity);

            if (this.unityManager == null) {
                this.unityManager = new UnityInterstitialManager(activity);
                this.unityManager.initialize();
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
    }

    public void showInterstitial(Activity activity, boolean isMustShow, String tag) {
        LogKt.logDebugTagged("ADS","ShowAds");
        try {
            // The VIP check runs first, so for VIP users the config is never read.
            if (BillingDatabase.INSTANCE.isVip()) {
                LogKt.logDebugTagged("ADS","VIP not show ads");
                return;
            }
            ConfigBase config = ConfigStore.Companion.getConfig();
            // check talkback
            if(config != null && config.getAdsTaskBackNotShow() && AppUtilsKt.isAccessibilityOn()){
                LogKt.logDebugTagged("ADS","TalkBackOn not show ads");
                return;
            }
            if(config != null) {
                String activityName = activity.getClass().getSimpleName();
                String activityNotShow = config.getAdsTagNotShow();
                // contains does a substring match on the raw config string. For example, an entry
                // "ReaderActivity" also blocks an activity whose simple name is "Reader".
                if (activityNotShow.contains(activityName)) {
                    LogKt.logDebugTagged("ADS", "ads not show in: " + activityName);
                    return;
                } else if (!tag.isEmpty() && activityNotShow.contains(tag)) {
                    LogKt.logDebugTagged("ADS", "ads not show in: " + tag);
                    return;
                }
            }

            // check null admobManager

            if(activity == null || this.admobManager == null || this.applovinManager == null || this.unityManager == null
                    || !this.admobManager.canShow || !this.applovinManager.canShow || !this.unityManager.canShow){
                // Every manager must exist and be out of cooldown. This check runs before
                // isMustShow is passed down, so a forced show still stops here while any manager
                // is cooling down.
                return;
            }
            // Keys are priority levels from config, defaulting to admob 1, unity 2 and lovin 3.
            // Equal levels overwrite one another: with admob and unity both at 1, only unity
            // remains at key 1.
            Map<Integer, String> adsMap = new HashMap<>();

            adsMap.put((config == null) ? 1 : config.getAdsAdmobLevel(), "admob");
            adsMap.put((config == null) ? 2 : config.getAdsUnityLevel(), "unity");
            adsMap.put((config == null) ? 3 : config.getAdsLovinLevel(), "lovin");

            boolean canShow = false;
            // Checks keys 1 to size, so a network is reached only if the levels run consecutively
            // from 1. Levels 1, 2 and 5 give size 3, and the network at 5 is never tried. The loop
            // stops at the first network that returns true.
            for (int i = 1; i <= adsMap.size(); i++) {
                String adNetwork = adsMap.get(i);
                if (adNetwork != null) {
                    if (adNetwork.equals("admob")) {
                        canShow = this.admobManager.showAd(activity, isMustShow);
                    }
                    if (adNetwork.equals("unity")) {
                        canShow = this.unityManager.showAd(activity, isMustShow);
                    }
                    if (adNetwork.equals("lovin")) {
                        canShow = this.applovinManager.showAd(activity, isMustShow);
                    }
                }
                if (canShow)
                    break;
            }
        }catch (Exception e){
            LogKt.logException(e);
        }
    }

}
