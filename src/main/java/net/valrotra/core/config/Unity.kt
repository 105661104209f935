/*
 * Ad settings with id and full strings and a default level of 3, without a mute flag.
 */
package net.valrotra.core.config

class Unity {
    var active: Boolean = false
    var delay: Int = 60000
    var level: Int = 3
    var id: String = ""
    var full: String = ""
    var loadBefore: Int = 15000
    var tryLoad: Int = 30000
}
