/*
 * Version settings in which min and target start at 0 and the texts are empty.
 */
package net.valrotra.core.config

class Version {
    var min: Int = 0
    var target: Int = 0
    var link: String = ""
    var news: String = ""
    var maintenance: String = ""
}
