/*
 * VIP offer settings, inactive by default, with three display strings.
 */
package net.valrotra.core.config

class Vip {
    var active: Boolean = false
    var description: String = ""
    var question: String = ""
    var image: String = ""
}
