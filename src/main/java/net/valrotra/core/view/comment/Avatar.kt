/*
 * Holds an avatar's id and image url, both empty by default.
 */
package net.valrotra.core.view.comment

class Avatar {
    var id = ""
    var url = ""
}
