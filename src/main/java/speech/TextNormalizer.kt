package speech

import net.valrotra.story.database.api.response.Regex

/** Cleans a line for speaking with the server's regexes: each one replaces [Regex.from] by [Regex.to], [Regex.loop] times. */
object TextNormalizer {
    fun normalize(line: String, regexes: ArrayList<Regex>): String {
        var text = line
        for (regex in regexes) {
            val pattern = kotlin.text.Regex(regex.from)
            repeat(regex.loop) { text = text.replace(pattern, regex.to) }
        }
        return text
    }
}
