/*
 * Mutable bag of ad settings, inactive by default, with level 1.
 */
package net.valrotra.core.config

class Admob {
    var active: Boolean = false
    var delay:Int = 60000
    var level:Int = 1
    var full:String = ""
    var loadBefore:Int = 15000
    var tryLoad:Int = 30000
}
