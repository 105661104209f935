/*
 * Checks that ApiClient.enqueue adds the advertising id, the push token and the install id to the
 * params map it is given. It also checks that a request to a path that fails reaches the callback
 * with an ERROR status. waitUntil polls until the asynchronous values or the response arrive.
 */
package app.api

import org.robolectric.RuntimeEnvironment
import app.config.ConfigStore
import app.deviceid.GaidManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.messaging.FirebaseMessaging
import net.valrotra.core.config.IRIS
import net.valrotra.core.firebase.CloudMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTest

@RunWith(RobolectricTestRunner::class)
class ApiClientTest : AppTest() {

    @Test
    fun everyCallCarriesTheInstallIdTheAdvertisingIdAndThePushToken() {
        // Before the request, the advertising id is the placeholder "none".
        assertEquals("none", GaidManager.getGaid())
        GaidManager.requestAdvertisingId()
        CloudMessage.initialize()
        // Without this wait, the request could be built with "none" or an empty token.
        waitUntil { GaidManager.getGaid() != "none" && CloudMessage.getToken().isNotEmpty() }

        // The test keeps this reference, so the asserts read what enqueue put into the map.
        val params = hashMapOf<String, String>()
        var response: ApiResponse? = null
        ApiClient.enqueue(IRIS.time(), params, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                response = request
            }
        })
        waitUntil { response != null }
        assertEquals(ResponseCode.SUCCESS, response!!.status)
        val context = RuntimeEnvironment.getApplication()
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).id, params["gaid"])
        assertEquals(FirebaseMessaging.getInstance().token.result, params["fcm"])
        // One install id: the one that AppLovin gets.
        assertEquals(ConfigStore.getOrCreateUuid(), params["uuid"])
    }

    @Test
    fun aFailedCallReachesTheCallerAsAnError() {
        var response: ApiResponse? = null
        // Sent to a path on the test server that it does not serve.
        ApiClient.enqueue(server.url() + "/nowhere", hashMapOf(), 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                response = request
            }
        })
        waitUntil { response != null }
        assertEquals(ResponseCode.ERROR, response!!.status)
    }
}
