// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (com.applovin.sdk), written from
// the app's caller (app.ads.AppLovinInterstitialManager.initialize).
package com.applovin.sdk;

import android.content.Context;

import java.util.function.Consumer;

public final class AppLovinSdkInitializationConfiguration {

    private AppLovinSdkInitializationConfiguration() {
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static final class Builder {

        private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

        private Builder() {
        }

        /** Accepted and not used: there is no mediation here. */
        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        /** Runs configurer on this configuration's settings at once. */
        public Builder configureSettings(Consumer<AppLovinSdkSettings> configurer) {
            configurer.accept(settings);
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
