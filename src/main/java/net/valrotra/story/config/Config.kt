/*
 * Mutable app settings that extend ConfigBase, with a nested Api, Filter and hot-tab list, plus
 * feature flags, limits and ad options, each with a default. speedLimit defaults to 1024 × 1024 =
 * 1,048,576.
 */
package net.valrotra.story.config

import net.valrotra.core.config.ConfigBase

class Config : ConfigBase() {
    var activeDownloadOnlyVip = false
    var api = Api()
    var tabHot = arrayListOf<TabHot>()
    var filter = Filter()

    var activeAutoStop = true
    var activeMediaSession = true

    var activeResetService = true
    var activeStartForceService = true
    var activeAutoRunForceService = true
    var activeStartNotSticky = true

    var activeDialogBattery = true
    var speedLimit = 1024 * 1024L
    var timeDelayOnline = 10000
    var adsDownload: Boolean = true
    var countReadShowAds = 2

    var ttsLimitHours = 1
    var bubbleLimitHours = 1
    var online = 10000
}
