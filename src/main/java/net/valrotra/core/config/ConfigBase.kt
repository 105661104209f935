/*
 * Mutable config tree whose nested network and feature objects are created eagerly, plus flat ad
 * fields and an FCM topic map, all with defaults.
 */
package net.valrotra.core.config

import java.util.HashMap

/**
 * Open so subclasses can add fields, and no nested object starts null.
 */
open class ConfigBase {
    var admin:Boolean = false
    var adsDelay: Int = 60000
    var adsClassNotShow: String = ""
    var admob = Admob()
    /**
     * Reuses the Admob shape, so it gets the same defaults as admob, including level 1.
     */
    var open = Admob()
    var fan = Fan()
    var unity = Unity()
    var lovin = Lovin()
    var iron = Iron()
    var vip = Vip()
    var donate = Donate()
    var version = Version()
    var support = Support()

    var adsTagNotShow: String = ""
    var adsTaskBackNotShow: Boolean = true
    var adsAdmobId: String = ""
    var adsAdmobFullId: String = ""
    var adsAdmobLevel: Int = 1
    var adsLovinId: String = ""
    var adsLovinFullId: String = ""
    var adsLovinLevel: Int = 2
    var adsGameId: String = ""
    var adsFullId: String = ""
    var adsUnityLevel: Int = 3
    var adsIronSourceId: String = ""
    var adsIronSourceFullId: String = ""
    var adsIronSourceLevel: Int = 4

    /**
     * Topic name to flag, starting empty.
     */
    var subsTopicFCM:HashMap<String,Boolean> = hashMapOf()

}
