/*
 * Singleton of endpoint settings in which server and config are set at runtime, and most functions
 * build a URL by appending a fixed path to server.
 */
package net.valrotra.core.config

object IRIS {

    var root: String = "https://config-host.example"
    var server: String = ""
    var config: String = ""

    fun server(): String {
        return "$server"
    }

    fun zip(): String {
        return "ZIP_PASSWORD_PLACEHOLDER"
    }

    fun token(): String {
        return "ABCDEFGH"
    }

    /**
     * With server still empty, this gives /tools/timestemp.php, a path with no host.
     */
    fun time(): String {
        return "$server/tools/timestemp.php"
    }

    fun config(): String {
        return "$config"
    }

    fun reportAds(): String {
        return "$server/ads/ads.php"
    }

    fun comment(): String {
        return "$server/comment/comment.php"
    }

    fun billing(): String {
        return "$server/billing/billing.php"
    }
}
