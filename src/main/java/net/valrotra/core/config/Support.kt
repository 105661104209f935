/*
 * Two link strings for a fan page and a web site, both empty by default.
 */
package net.valrotra.core.config

class Support {
    var fanPage: String = ""
    var web: String = ""
}
