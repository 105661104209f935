package net.valrotra.core.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import net.valrotra.core.view.splash.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class CloudMessageTest : AppTest() {

    private val notifications = RuntimeEnvironment.getApplication()
        .getSystemService(NotificationManager::class.java)

    private fun receive(vararg data: Pair<String, String>): Notification {
        val count = shadowOf(notifications).allNotifications.size
        Robolectric.buildService(CloudMessage::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        waitUntil { shadowOf(notifications).allNotifications.size > count }
        return shadowOf(notifications).allNotifications.last()
    }

    @Test
    fun dataMessageBecomesNotificationThatOpensTheApp() {
        val notification = receive("title" to "Chương mới", "body" to "Truyện có chương 5", "json" to """{"id":"5"}""")
        assertEquals("Chương mới", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Truyện có chương 5", notification.extras.getString(Notification.EXTRA_TEXT))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, intent.component!!.className)
        assertEquals("""{"id":"5"}""", intent.getStringExtra("json"))
    }

    @Test
    fun messageWithALinkOpensTheLink() {
        val notification = receive("title" to "Tin", "url" to server.url() + "/pages/index.html")
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.url() + "/pages/index.html", intent.dataString)
    }
}
