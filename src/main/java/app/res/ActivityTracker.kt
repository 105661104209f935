/*
 * Keeps a process-wide foreground flag driven by activity lifecycle events and logs each event.
 * Pausing any activity schedules onAppInBackground through postDelayedInt and keeps the returned
 * Handler. Resuming any activity cancels that Handler's callbacks and sets foreground back to
 * true. Switching screens, where a pause is soon followed by a resume, leaves the flag true; it
 * turns false only when no resume arrives within the delay. registerLifecycle must be called with
 * the Application for any of this to run.
 */
package app.res

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import app.util.cancelCallbacks
import app.util.logDebugTagged
import app.util.logException
import app.util.postDelayedInt

object ActivityTracker {
    /**
     * Handler of the latest scheduled background check; null until the first pause.
     */
    private var handler: Handler? = null
    var foreground = true

    internal class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedState: Bundle?) {
            logDebugTagged("Lifecycle", "Created -> ${activity::class.simpleName}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            logDebugTagged("Lifecycle", "Destroyed -> ${activity::class.simpleName}")
        }

        override fun onActivityPaused(activity: Activity) {
            logDebugTagged("Lifecycle", "Paused -> ${activity::class.simpleName}")

            // The app only counts as in background after a short delay,
            // so moving between screens does not switch it
            handler?.let { it.cancelCallbacks() }
            // Example: with a pause at time 0 and a resume at 500 in the same units, the check
            // posted with 1200 is cancelled before it runs, so foreground stays true.
            handler = postDelayedInt(1200, ::onAppInBackground)
        }

        override fun onActivityResumed(activity: Activity) {
            logDebugTagged("Lifecycle", "Resumed -> ${activity::class.simpleName}")

            handler?.let { it.cancelCallbacks() }
            foreground = true
        }

        override fun onActivitySaveInstanceState(activity: Activity, savedState: Bundle) {
            logDebugTagged("Lifecycle", "SaveInstanceState -> ${activity::class.simpleName}")
        }

        override fun onActivityStarted(activity: Activity) {
            logDebugTagged("Lifecycle", "Started -> ${activity::class.simpleName}")
        }

        override fun onActivityStopped(activity: Activity) {
            logDebugTagged("Lifecycle", "Stopped -> ${activity::class.simpleName}")
        }

        private fun onAppInBackground() {
            foreground = false
            try {
                logDebugTagged("Lifecycle", "App In Background")
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    fun registerLifecycle(application: Application) {
        try {
            application.registerActivityLifecycleCallbacks(LifecycleCallbacks())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
