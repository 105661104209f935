/*
 * Process-wide singleton of mutable display settings whose config type starts as ONE_SHOT;
 * KEY_JSON is its only compile-time constant.
 */
package net.valrotra.core.config

import typeconfig.TypeConfig

object ConstBase {

    const val KEY_JSON = "json"

    var name:String = ""
    var indicator:String = "LineSpinFadeLoaderIndicator"
    var abc:String = ""
    var widthLogo: Int = 0
    var heightLogo: Int = 0
    var animLogo: Boolean = true

    var typeConfig: TypeConfig = TypeConfig.ONE_SHOT
}
