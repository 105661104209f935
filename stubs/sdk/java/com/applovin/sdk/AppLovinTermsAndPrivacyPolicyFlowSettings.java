// Stand-in for AppLovin's AppLovinTermsAndPrivacyPolicyFlowSettings (com.applovin.sdk), written
// from the app's caller (AppLovinInterstitialManager.applySettings). There is no consent
// flow here (no UI): the values are accepted and not used.
package com.applovin.sdk;

import android.net.Uri;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setPrivacyPolicyUri(Uri uri) {
    }

    public void setTermsOfServiceUri(Uri uri) {
    }
}
