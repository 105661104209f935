/*
 * Same fields as Iron, but the level defaults to 4 and mute also starts true.
 */
package net.valrotra.core.config

class Lovin {
    var active: Boolean = false
    var delay: Int = 60000
    var level: Int = 4
    var id: String = ""
    var full: String = ""
    var loadBefore: Int = 15000
    var tryLoad: Int = 30000
    var mute: Boolean = true
}
