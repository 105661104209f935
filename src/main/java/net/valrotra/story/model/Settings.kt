/*
 * Reading preferences with defaults; type_read 0 means vertical and 1 horizontal, while any other
 * value makes both checks false.
 */
package net.valrotra.story.model

import net.valrotra.core.config.SettingsBase

class Settings : SettingsBase() {
    var fullScreen = false
    var type_read = 0
    var fontSize = 16
    var fontFamily = 4
    var color = "#313131"
    var background = "#ffffff"

    val isReadVertical: Boolean get() {
        return type_read == 0
    }

    val isReadHorizontal: Boolean get() {
        return type_read == 1
    }
}
