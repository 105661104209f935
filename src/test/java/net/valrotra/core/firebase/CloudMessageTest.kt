/*
 * Feeds data messages straight to the CloudMessage service and checks the notifications it posts,
 * using Robolectric's NotificationManager shadow. A message with a json field becomes a
 * notification whose tap goes to StartActivity with that json as an extra. From there the splash
 * leads to MainActivity, which opens DetailsActivity for the story the server returns for that id,
 * or opens nothing when the server doesn't know the id. A message with a url field becomes a
 * notification that opens the link with ACTION_VIEW.
 */
package net.valrotra.core.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import app.util.fromJson
import com.google.firebase.messaging.RemoteMessage
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.model.Story
import net.valrotra.story.view.details.DetailsActivity
import net.valrotra.story.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class CloudMessageTest : AppTest() {

    /**
     * The Robolectric application's NotificationManager, whose shadow lists every notification
     * posted during the test.
     */
    private val notifications = RuntimeEnvironment.getApplication()
        .getSystemService(NotificationManager::class.java)

    private fun receive(vararg data: Pair<String, String>): Notification {
        // The count taken first lets the wait end only on a notification posted by this message.
        val count = shadowOf(notifications).allNotifications.size
        // The service is created through Robolectric and the message is handed straight to
        // onMessageReceived, with the pairs as its data map.
        Robolectric.buildService(CloudMessage::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        waitUntil { shadowOf(notifications).allNotifications.size > count }
        return shadowOf(notifications).allNotifications.last()
    }

    /** The splash that the notification's tap opens, then the main screen that it goes on to. */
    private fun tap(notification: Notification): MainActivity {
        // The splash is rebuilt from the intent saved in the notification's contentIntent, which
        // is what a tap would deliver.
        val splash = Robolectric.buildActivity(StartActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        // MainActivity is built from the intent that the splash started next, so the json extra
        // reaches the main screen.
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
    }

    @Test
    fun dataMessageBecomesNotificationThatOpensItsStory() {
        val notification = receive("title" to "Chương mới", "body" to "Truyện có chương 5", "json" to """{"id":"5"}""")
        assertEquals("Chương mới", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Truyện có chương 5", notification.extras.getString(Notification.EXTRA_TEXT))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, intent.component!!.className)
        // The message's json is passed unchanged as the intent's json extra.
        assertEquals("""{"id":"5"}""", intent.getStringExtra("json"))
        val details = nextStarted(tap(notification))
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        // The KEY_STORY extra carries the story as JSON; its title is the one the server returns
        // for id 5.
        assertEquals("Ngôi Làng Bên Sông", fromJson(details.getStringExtra("KEY_STORY")!!, Story::class.java).title)
    }

    @Test
    fun storyThatTheServerDoesNotKnowLeavesTheMainScreen() {
        val main = tap(receive("title" to "Tin", "json" to """{"id":"missing"}"""))
        // waitUntil must fail within 2000 ms, so the main screen starts no activity for an unknown
        // story.
        assertThrows(AssertionError::class.java) { waitUntil(2_000) { shadowOf(main).nextStartedActivity != null } }
    }

    @Test
    fun messageWithALinkOpensTheLink() {
        val notification = receive("title" to "Tin", "url" to server.url() + "/pages/index.html")
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A url message gets a view intent for that link instead of a splash intent.
        assertEquals(server.url() + "/pages/index.html", intent.dataString)
    }
}
