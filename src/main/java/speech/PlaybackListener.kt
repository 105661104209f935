package speech

import android.speech.tts.Voice

/** What the read-aloud player tells its screen: the voices once the engine is ready, its errors and its events. */
interface PlaybackListener {
    fun onError(message: String)
    fun onSuccess(voices: ArrayList<Voice>)
    fun onEvent(event: String, vararg data: Any)
}
