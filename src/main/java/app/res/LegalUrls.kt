package app.res

import net.valrotra.core.config.IRIS

/** The terms of service and privacy policy: pages of the app's server. */
object LegalUrls {
    val privacyUrl: String get() = "${IRIS.server}/pages/privacy.html"
    val termsUrl: String get() = "${IRIS.server}/pages/terms.html"

    @JvmStatic
    fun getPrivacyPolicyUrl() = privacyUrl

    @JvmStatic
    fun getTermsOfServiceUrl() = termsUrl
}
