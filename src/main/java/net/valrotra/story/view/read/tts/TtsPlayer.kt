/*
 * Reads a chapter aloud with Android TextToSpeech, one non-blank line at a time, and counts daily
 * listening time against a free allowance. init creates the engine. Its callback keeps local vi-VN
 * voices and then, after 300 ms, installs TtsProgressListener, applies saved settings and reports
 * the voices. play splits the chapter into texts and speaks the line at textIndex. Each finished
 * utterance posts playNext to the main looper, which advances the index and speaks again. The
 * story, chapter and playing flag live in the companion, and a 5-second loop adds time to a
 * per-day counter while playing.
 */
package net.valrotra.story.view.read.tts

import speech.PlaybackListener
import speech.TextNormalizer
import speech.TtsSettings
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import app.story.store.StoryStore
import app.util.currentTimeMillis
import app.util.formatDate
import app.util.formatHoursMinutes
import app.util.fromJson
import app.util.getAppContext
import app.util.isReady
import app.util.logAny
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.postDelayedInt
import app.util.postToMainLooper
import app.util.postEvent
import app.util.toJson
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import java.util.Locale
import java.util.UUID

private val StoryStore.ttsRegexes get() = getTtsRegexes()
private val StoryStore.config get() = getConfig()

class TtsPlayer {

    companion object {

        private const val TAG = "TTS"

        private const val KEY_TTS_SETTINGS = "KEY_TTS_SETTINGS"

        /**
         * Companion state belongs to the process, so every TtsPlayer instance reads and writes the
         * same story, chapter and playing flag.
         */
        private var currentStory: Story? = null

        private var currentChap: Chap? = null

        private var playing = false


        fun getCurrentChap(): Chap? {
            return currentChap
        }

        fun getCurrentStory(): Story? {
            return currentStory
        }

        fun isPlaying(): Boolean {
            return playing
        }

        /**
         * An empty stored string or any parse exception gives default TtsSettings, so callers
         * always get an object.
         */
        fun loadSettings(): TtsSettings {

            return try {

                val string = KeyValueStore.getString(KEY_TTS_SETTINGS)

                logDebug(string)

                if (string.isEmpty()) {
                    TtsSettings()
                } else {
                    string.fromJson(TtsSettings::class.java)
                }

            } catch (e: Exception) {

                logException(e)

                TtsSettings()

            }

        }

        fun saveSettings(settings: TtsSettings) {

            val string = settings.toJson()

            KeyValueStore.putString(KEY_TTS_SETTINGS, string)

        }

        fun setCurrentChap(chap: Chap?) {
            currentChap = chap
        }

        fun setPlaying(playing: Boolean) {
            TtsPlayer.playing = playing
        }

        fun setCurrentStory(story: Story?) {
            currentStory = story
        }

    }

    // Set only in init; before that, the ?. calls in play, pause and the timer do nothing.
    private var listener: PlaybackListener? = null
    private var timer: CountDownTimer? = null

    private var started = false
    // Once true, the next checkTime tick ends the timing loop.
    private var released = false

    // seek can set this to any value; speakCurrent treats an out-of-range value as the end of the
    // chapter.
    private var textIndex = 0
    // Daily free allowance in hours, overwritten in init from config.ttsLimitHours when a config
    // exists.
    private var limitHours = 1

    private val texts: ArrayList<String> = ArrayList<String>()
    // Assigned only in init, so methods that use the engine must run after it.
    private lateinit var tts: TextToSpeech
    // Null until applySettings or resetSettings runs; changePitch, changeSpeed and changeVoice
    // dereference it with !! inside try, so an earlier call is only logged.
    private var settings: TtsSettings? = null


    // Holds local vi-VN voices sorted by name; changeVoice indexes this list, so voice ids from
    // the caller must follow the same order.
    private var voices: ArrayList<Voice> = ArrayList<Voice>()


    // Accumulates today's listening time under a per-day key
    private fun addPlayTime(time: Long) {

        // The date is part of the key, so the total starts from zero each calendar day;
        // isFreeLimitReached builds the same key.
        val key = "TIME_TTS_" + currentTimeMillis().formatDate("dd_MM_yyyy")

        val timePlayed = KeyValueStore.getLong(key, 0)

        KeyValueStore.putLong(key, timePlayed + time)

        logDebugTagged(TAG, "add time 5000 ms -> " + (timePlayed / 1000).toInt().formatHoursMinutes())

    }

    // Removes a fixed marker string, splits on newlines, normalizes each line with the store's TTS
    // regexes and keeps only non-blank results.
    private fun splitText(chapterContent: String) {

        try {

            val textContent = chapterContent.replace("~~~ Hết Chương ~~~", "")

            val regexes = StoryStore.ttsRegexes

            logDebugTagged(TAG, "extract tts | regex: " + regexes.size)

            val rawLines = textContent.split("\n")

            // Cleared before refilling so a new chapter replaces the old lines; textIndex is reset
            // by play, not here.
            texts.clear()

            for (rawLine in rawLines) {

                val line = TextNormalizer.normalize(rawLine, regexes)

                if (!line.isBlank()) texts.add(line)
            }

            texts.logAny()

        } catch (exception: Exception) {

            logException(exception)
        }

    }

    // Reports "empty" when Vietnamese is missing or unsupported, or when no voice name contains
    // both "vi-vn" and "local" after lowercasing.
    private fun onTtsInit(listener: PlaybackListener, state: Int) {

        try {

            if (state == TextToSpeech.SUCCESS) {

                logDebugTagged(TAG, "TextToSpeech.SUCCESS")

                val result = tts.setLanguage(Locale("vi"))

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                    logDebugTagged(TAG, "TextToSpeech.LANG_MISSING_DATA || LANG_NOT_SUPPORTED")

                    listener.onError("empty")

                } else {

                    voices = ArrayList<Voice>()

                    for (voice in tts.voices) {

                        if (voice.name.lowercase(Locale.ROOT)
                                .contains("vi-vn")
                            && voice.name.lowercase(
                                Locale.ROOT
                            ).contains("local")

                        ) {

                            voices.add(voice)

                        }
                    }

                    voices.sortWith { a, b -> a.name.compareTo(b.name) }

                    voices.logAny()

                    if (voices.isEmpty()) {

                        listener.onError("empty")

                    } else {

                        // startSpeaking is deferred 300 ms, so onSuccess reaches the listener
                        // after this init callback has returned.
                        postDelayedInt(300) {
                            startSpeaking(
                                listener
                            )
                        }

                    }
                }

            }

            // Checked separately from SUCCESS; any other state value produces no callback at all.
            if (state == TextToSpeech.ERROR) {

                logDebugTagged(TAG, "TextToSpeech.ERROR")

                listener.onError("error : init")

            }

        } catch (exception: Exception) {
            listener.onError("error : " + exception.message)
            logException(exception)
        }

    }

    // Nothing is spoken here; the listener gets the voice list and speech begins only when play is
    // called.
    private fun startSpeaking(listener: PlaybackListener) {
        started = true
        tts.setOnUtteranceProgressListener(TtsProgressListener(listener, this))
        applySettings()
        TTSService.start()
        listener.onSuccess(voices)
    }

    // scheduleCheck and checkTime call each other, forming a loop with a 5000 ms period.
    private fun scheduleCheck() {
        postDelayedInt(5000) { checkTime() }
    }

    // Runs every 5 seconds until released, counting time while speaking
    private fun checkTime() {
        if (released) return
        // Credits a fixed 5000 ms whenever playing is true at a tick; for example, 12 ticks while
        // playing add 60000 ms.
        if (playing) addPlayTime(5000L)
        scheduleCheck()
    }

    private fun applySettings() {

        try {

            settings = loadSettings()
            // A null result from findVoice leaves the engine's current voice in place.
            val voice = settings!!.findVoice(voices)
            if (voice != null) tts.voice = voice
            // Speed and pitch are stored as integers in tenths: a stored 10 gives 1.0, and 15
            // gives 1.5.
            tts.setSpeechRate(settings!!.getSpeed().toFloat() / 10.0f)
            tts.setPitch(settings!!.getPitch().toFloat() / 10.0f)

        } catch (exception: Exception) {

            logException(exception)

        }

    }

    // With limitHours 1, limitMillis is 3600000, and the limit counts as reached only once today's
    // total exceeds it. When isReady() returns true, a fixed 600000 ms threshold is used instead.
    private fun isFreeLimitReached(): Boolean {

        val key = "TIME_TTS_" + currentTimeMillis().formatDate("dd_MM_yyyy")

        val limitMillis = limitHours * 60 * 60 * 1000

        if (isReady()) {
            return KeyValueStore.getLong(key, 0) > 10 * 60 * 1000L
        }


        return KeyValueStore.getLong(key, 0) > limitMillis

    }

    // speakCurrent sets playing false without speaking once the advanced index passes the last
    // line.
    private fun playNext() {
        logDebugTagged(TAG, "nextTTS")
        textIndex++
        speakCurrent()
        // With 10 lines, finishing index 9 moves textIndex to 10, and "done" is sent. With 3 lines
        // the index stops at 3, which fails the first test, so no "done" is sent.
        if (textIndex > 3 && textIndex >= texts.size) {
            listener?.onEvent("done")
            postEvent("TTS_UPDATE")
        }
    }

    // With resetIndex false, textIndex is kept, so a re-split chapter resumes at the same line
    // position.
    fun play(chapterContent: String, resetIndex: Boolean) {
        if (resetIndex) {
            textIndex = 0
            postEvent("TTS_UPDATE")
        }
        logDebugTagged(TAG, "play")
        splitText(chapterContent)
        speakCurrent()
        listener?.onEvent("play")
        postEvent("TTS_UPDATE")
    }

    // tts is shut down here, so speaking again needs a new init and engine.
    fun release() {

        TTSService.stop()

        try {

            logDebugTagged(TAG, "release")
            playing = false
            released = true
            timer?.cancel()
            tts.stop()
            tts.shutdown()
        } catch (exception: Exception) {

            logException(exception)

        }
    }

    // Replaces settings with defaults, saves and applies them, and restarts the current line if
    // playing; returns the new settings.
    fun resetSettings(): TtsSettings {
        settings = TtsSettings()
        try {
            saveSettings(settings!!)
            applySettings()
            if (playing) speakCurrent()
        } catch (exception: Exception) {
            logException(exception)
        }
        return settings!!
    }

    // There is no bounds check; an out-of-range index makes speakCurrent clear playing without
    // speaking.
    fun seek(index: Int) {
        logDebugTagged(TAG, "seek $index")
        textIndex = index
        speakCurrent()
    }

    fun startTimer(totalSeconds: Int) {
        try {
            // Cancelling first means only one countdown runs at a time.
            timer?.cancel()
            // The argument counts seconds. Ticks report the whole seconds remaining, and on
            // finish the player pauses.
            timer = object : CountDownTimer(totalSeconds * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    listener?.onEvent("timer", millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    listener?.onEvent("timer", 0L)
                    pause()
                }
            }.also { it.start() }
        } catch (exception: Exception) {
            logException(exception)
        }
    }

    // textIndex is kept, so seek or play with resetIndex false continues from the same line.
    fun pause() {
        try {
            listener?.onEvent("pause")
            logDebugTagged(TAG, "pause")
            playing = false
            tts.stop()
            postEvent("TTS_UPDATE")
        } catch (exception: Exception) {
            logException(exception)
        }
    }

    // Each setting change follows one order: update, save, apply, then restart the current line if
    // playing so it is heard with the new value.
    fun changePitch(pitch: Int) {
        try {

            logDebugTagged(TAG, "changePit $pitch")

            settings!!.setPitch(pitch)

            saveSettings(settings!!)

            applySettings()

            if (playing) speakCurrent()

        } catch (exception: Exception) {

            logException(exception)

        }
    }

    fun changeSpeed(speed: Int) {
        try {
            logDebugTagged(TAG, "changeSpeed $speed")
            settings!!.setSpeed(speed)
            saveSettings(settings!!)
            applySettings()
            if (playing) speakCurrent()
        } catch (exception: Exception) {
            logException(exception)
        }
    }

    fun changeVoice(voiceID: Int) {
        logDebugTagged(TAG, "changeVoice $voiceID")
        try {
            // voiceID is a position in voices; an out-of-range id throws, and the exception is
            // only logged.
            settings!!.setVoice(voices[voiceID].name)
            saveSettings(settings!!)
            applySettings()
            if (playing) speakCurrent()
        } catch (exception: Exception) {
            logException(exception)
        }
    }

    // Starts the 5-second timing loop right away, before the engine has finished initializing.
    fun init(listener: PlaybackListener) {

        val config = StoryStore.config

        if (config != null) {

            limitHours = config.ttsLimitHours
        }

        this.listener = listener

        playing = false

        // Asks for the Google TTS engine package; onTtsInit runs when initialization completes.
        tts = TextToSpeech(getAppContext(), { state -> onTtsInit(listener, state) }, "com.google.android.tts")

        scheduleCheck()

    }

    // Non-VIP users past the daily limit hear a notice naming limitHours instead of the line. Its
    // listener replaces TtsProgressListener and pauses once the notice ends.
    private fun speakCurrent() {

        val isVip = BillingDatabase.isVip()

        if (!isVip && isFreeLimitReached()) {

            val text =
                "Hôm nay bạn đã sử dụng hết " + limitHours + " tiếng miễn phí, vui lòng đăng ký VIP hoặc đợi sang ngày mai"

            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())

            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {}

                override fun onDone(utteranceId: String) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post { pause() }
                }

                override fun onError(utteranceId: String) {}
            })

            return

        }

        try {
            if (texts.size <= textIndex || textIndex < 0) {
                playing = false
                return
            }
            val text = texts[textIndex]
            // Reports the zero-based index and the total, for example index 4 of 20.
            listener?.onEvent("progress", textIndex, texts.size, text)
            logDebugTagged(TAG, text)
            // playing is set before the engine's onStart arrives, so time counting covers the line
            // from the start.
            tts.stop()
            playing = true
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
        } catch (exception: Exception) {
            logException(exception)
        }

    }

    // Bridges engine callbacks to the listener and the companion playing flag; only onDone moves
    // playback forward.
    internal class TtsProgressListener(
        private val listener: PlaybackListener,
        private val player: TtsPlayer
    ) : UtteranceProgressListener() {

        override fun onStart(utteranceId: String) {
            listener.onEvent("start")
            setPlaying(true)
        }

        override fun onDone(utteranceId: String) {
            setPlaying(false)
            // The engine calls back on its own thread; the index moves on the main one, as seeks do.
            postToMainLooper { player.playNext() }
        }

        override fun onError(utteranceId: String) {
            listener.onEvent("error")
            setPlaying(false)
        }
    }

}
