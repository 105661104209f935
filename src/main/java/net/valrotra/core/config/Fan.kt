/*
 * Same fields as Admob, but the level defaults to 2.
 */
package net.valrotra.core.config

class Fan {
    var active: Boolean = false
    var delay:Int = 60000
    var level:Int = 2
    var full:String = ""
    var loadBefore:Int = 15000
    var tryLoad:Int = 30000
}
