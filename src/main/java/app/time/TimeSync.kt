/*
 * Fetches the server time through a POST to IRIS.time() and keeps it in serverTime as
 * milliseconds, then advances it one minute at a time with a Timer. requestSync allows only one
 * request in flight and sends none once a sync has succeeded. A failed or unparsable reply
 * triggers another attempt three seconds later, repeating until one succeeds. startClock replaces
 * any running timer, so only one clock ticks at a time.
 */
package app.time

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.util.formatDateTime
import app.util.logDebug
import app.util.logException
import app.util.postDelayedInt
import net.valrotra.core.config.IRIS
import org.json.JSONObject
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

object TimeSync {

    var synced = false

    var serverTime = 0L

    private var timer: Timer? = null

    private var timerTask: TimerTask? = null

    private var requesting = false

    fun requestSync() {
        // After a success requesting stays true and synced is set, so later calls do nothing.
        if (!requesting && !synced) {
            requesting = true
            val path = IRIS.time()
            val params = HashMap<String, String>()
            val callback = TimeSyncCallback()
            ApiClient.enqueue(path, params, 1, callback)
        }
    }

    private class TimeSyncCallback : ApiCallback {
        override fun onResponse(request: ApiResponse) {
            try {
                val logMsg = "TimeUtils: ${request.status}"
                logDebug(logMsg)
                if (request.status == ResponseCode.SUCCESS) {
                    val jsonStr = request.body
                    val json = JSONObject(jsonStr)
                    val timestamp = json.getLong("timestamp")
                    synced = true
                    // The reply's timestamp is in seconds and is scaled to milliseconds: for
                    // example, 1700 becomes 1700000.
                    startClock(timestamp * 1000)
                    return
                }
            } catch (e: Exception) {
                logException(e)
            }
            // Retry the request after three seconds
            3000.postDelayedInt {
                retrySync()
            }
        }

        /**
         * Clears requesting first, because requestSync ignores calls while it is set.
         */
        private fun retrySync() {
            requesting = false
            requestSync()
        }
    }

    fun startClock(timestamp: Long) {
        try {
            // Logs the time held before this update
            val dateString = serverTime.formatDateTime()
            logDebug("TimeUtils: $dateString")
            serverTime = timestamp
            // A cancelled Timer cannot be scheduled again, so a new one is created below.
            if (timer != null && timerTask != null) {
                timer?.cancel()
                timer?.purge()
            }
            val t = Timer()
            timer = t
            val tt = ClockTickTask()
            timerTask = tt
            // The first tick comes one minute after the update and then every minute, so between
            // ticks serverTime can trail the real time by up to a minute.
            t.schedule(tt, 60 * 1000L, 60 * 1000L)
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Advances the synced time by one minute on every tick
    private class ClockTickTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, not the main thread.
         */
        override fun run() {
            serverTime += 60 * 1000
            val date = serverTime
            val dateString = date.formatDateTime()
            logDebug("TimeUtils: $dateString")
        }
    }
}
