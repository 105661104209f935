package speech

import android.speech.tts.Voice

/** The stored read-aloud settings: the voice by name, and speed and pitch in tenths (10 is normal). */
class TtsSettings {
    private var voice = ""
    private var speed = 10
    private var pitch = 10

    fun findVoice(voices: List<Voice>): Voice? = voices.firstOrNull { it.name == voice }
    fun setVoice(name: String) { voice = name }
    fun getSpeed(): Int = speed
    fun setSpeed(value: Int) { speed = value }
    fun getPitch(): Int = pitch
    fun setPitch(value: Int) { pitch = value }
}
