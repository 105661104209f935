/*
 * Ad settings with an id and a mute flag that starts true, and level 5.
 */
package net.valrotra.core.config

class Iron {
    var active: Boolean = false
    var delay: Int = 60000
    var level: Int = 5
    var id: String = ""
    var full: String = ""
    var loadBefore: Int = 15000
    var tryLoad: Int = 30000
    var mute: Boolean = true
}
