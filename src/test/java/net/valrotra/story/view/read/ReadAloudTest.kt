/*
 * Tests reading aloud through Robolectric's TextToSpeech shadow. startReadAloud waits for the
 * server's TTS regexes, taps the read-aloud control, reports the engine ready and advances the
 * looper past the start delay. The tests then check the spoken lines, the daily free-time limit
 * with VIP as the way past it, the speed, voice and sleep-timer controls, and the foreground
 * service's notification and its stop action. The VIP owned store set by one test is reset after
 * each test.
 */
package net.valrotra.story.view.read

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.story.store.StoryStore
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.inappbilling.Billing
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.inappbilling.lib.OwnedStore
import net.valrotra.story.R
import net.valrotra.story.view.read.tts.TTSService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReadAloudTest : ReaderTest() {

    @Before
    fun vietnameseVoice() {
        ShadowTextToSpeech.addLanguageAvailability(Locale("vi"))
        // Quality 400 is Voice.QUALITY_HIGH and latency 200 is Voice.LATENCY_LOW; network is not
        // required and there are no features.
        ShadowTextToSpeech.addVoice(Voice("vi-vn-x-gft-local", Locale("vi", "VN"), 400, 200, false, emptySet()))
    }

    /**
     * Taps the reader's read-aloud control and lets the engine report ready; it starts speaking 300 ms
     * later. The engine stand-in reports each line done at once, so idling reads the chapter through;
     * [onlyFirstLine] stops after the first line is handed to it.
     */
    private fun startReadAloud(reader: ReadActivity, onlyFirstLine: Boolean = false): ShadowTextToSpeech {
        // The regexes come with the server config, so the control is only tapped once they are
        // stored.
        waitUntil { StoryStore.getTtsRegexes().isNotEmpty() }
        reader.findViewById<View>(R.id.btnReadAloud).performClick()
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow never calls onInit on its own, so the test reports success itself.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        val looper = shadowOf(Looper.getMainLooper())
        // Idling 299 ms stops 1 ms before the 300 ms start. runOneTask then runs only the next
        // queued task, so the first line is handed over and the rest waits.
        if (onlyFirstLine) looper.idleFor(Duration.ofMillis(299)).also { looper.runOneTask() } else looper.idleFor(Duration.ofMillis(400))
        return engine
    }

    @Test
    fun speaksTheChapterLineByLineCleanedByTheServerRegexes() {
        val reader = openReader(story("tam-cam", 3), 1)
        val lines = chapterLines("tam-cam/2")
        val engine = startReadAloud(reader)
        // The server regexes turn "..." into ", " in the second line; the first and third lines
        // are spoken as they are.
        assertEquals(listOf(lines[0], lines[1].replace("...", ", "), lines[2]), engine.spokenTextList)
    }

    @Test
    fun pastTheDailyFreeTimeOnlyVipKeepsListening() {
        // Two hours, 7,200,000 ms, of listening are recorded for today, past the free time.
        KeyValueStore.putLong("TIME_TTS_" + today(), 2 * 3600_000L)
        val reader = openReader(story("tam-cam", 3), 0)
        val engine = startReadAloud(reader)
        assertTrue(engine.lastSpokenText.startsWith("Hôm nay bạn đã sử dụng hết 1 tiếng miễn phí"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the limit message, one more second speaks nothing further.
        assertEquals(1, engine.spokenTextList.size)

        reader.findViewById<View>(R.id.btnReadAloud).performClick()
        // An owned store that answers true for every check, so Billing.init records the user as
        // VIP.
        BillingProcessor.ownedStore = OwnedStore { true }
        Billing.init()
        waitUntil { BillingDatabase.isVip() }
        assertEquals(chapterLines("tam-cam/1")[0], startReadAloud(reader).spokenTextList[0])
    }

    @Test
    fun speedVoiceAndTheSleepTimerReachTheEngineAndTheTimerPausesReading() {
        ShadowTextToSpeech.addVoice(Voice("vi-vn-x-vif-local", Locale("vi", "VN"), 400, 200, false, emptySet()))
        val reader = openReader(story("tam-cam", 1), 0)
        val engine = startReadAloud(reader)
        val speed = reader.findViewById<SeekBar>(R.id.ttsSpeed)
        assertEquals(10, speed.progress)
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val params = ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")
        // mParams is TextToSpeech's private parameter bundle. One right-key step from progress 10
        // is expected to set rate 110.
        assertEquals(110, params.getInt("rate"))

        reader.findViewById<Spinner>(R.id.ttsVoice).setSelection(1)
        // Index 1 selects the second voice added, the one registered at the top of this test.
        waitUntil { engine.currentVoice?.name == "vi-vn-x-vif-local" }

        reader.findViewById<Spinner>(R.id.ttsTimer).setSelection(1)
        val left = reader.findViewById<TextView>(R.id.ttsTimerLeft)
        waitUntil { left.text.startsWith("Tắt sau 89") }
        assertFalse(engine.isStopped)
        // Fifteen minutes of looper time runs the sleep timer out: the engine stops and the
        // countdown text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertTrue(engine.isStopped)
        assertEquals("", left.text.toString())
    }

    @After
    fun notVip() {
        // Removes the always-owned store so that VIP does not carry into the next test.
        BillingProcessor.ownedStore = null
    }

    @Test
    fun notificationShowsTheChapterAndItsStopPausesReading() {
        val reader = openReader(story("tam-cam", 3), 0)
        // Only the first line is handed over, so reading is still in progress when the service
        // starts and posts its notification.
        val engine = startReadAloud(reader, onlyFirstLine = true)
        val controller = Robolectric.buildService(TTSService::class.java).create()
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        // The notification's text is the current chapter's title, and its first action is Pause
        // while speaking.
        assertEquals("Chương 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Pause", notification.actions[0].title.toString())

        // Delivers the stop action the way the notification's button would, with flags 0 and start
        // id 1.
        service.onStartCommand(Intent("TTS").putExtra("TTS_ACTION", "TTS_SERVICE_STOP"), 0, 1)
        assertTrue(engine.isStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }
}
