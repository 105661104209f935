// Stand-in for AppLovin's AppLovinSdkSettings (com.applovin.sdk), written from the app's caller
// (AppLovinInterstitialManager.applySettings). There is no ad server to send the user id to.
package com.applovin.sdk;

public final class AppLovinSdkSettings {

    private final AppLovinTermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings =
            new AppLovinTermsAndPrivacyPolicyFlowSettings();

    AppLovinSdkSettings() {
    }

    /** Accepted and not used. */
    public void setUserIdentifier(String userIdentifier) {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }
}
