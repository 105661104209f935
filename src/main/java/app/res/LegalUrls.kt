package app.res

import net.valrotra.core.config.IRIS

/** The terms of service and privacy policy: pages of the app's server. */
object LegalUrls {
    val privacyUrl: String get() = "${IRIS.server}/pages/privacy.html"
    val termsUrl: String get() = "${IRIS.server}/pages/terms.html"

    // The call form that the Kotlin callers use.
    fun privacyUrl() = privacyUrl
    fun termsUrl() = termsUrl

    @JvmStatic
    fun getPrivacyPolicyUrl() = privacyUrl

    @JvmStatic
    fun getTermsOfServiceUrl() = termsUrl
}
