/*
 * Holds a person's id, name and avatar, each empty by default.
 */
package net.valrotra.core.view.comment

class Person {
    var id = ""
    var name = ""
    var avatar = ""
}
