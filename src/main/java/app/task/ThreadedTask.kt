/*
 * Splits work between a background thread and the main thread. execute runs doInBackground on a
 * new thread and posts its result to onPostExecute through a main-looper Handler. dispatchStart
 * posts onStart through the same Handler, so calling it before execute queues onStart ahead of the
 * result.
 */
package app.task

import android.os.Handler
import android.os.Looper

abstract class ThreadedTask {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var worker: Thread? = null
    private var cancelled: Boolean = false
    private var running: Boolean = false

    open fun onStart() {
    }

    private fun runStart() {
        this.onStart()
    }

    private fun runWork() {
        // If doInBackground throws, nothing is posted to the main thread and running stays true.
        val result = doInBackground()
        mainHandler.post({ deliverResult(result) })
        running = false
    }

    private fun deliverResult(result: Any?) {
        onPostExecute(result)
    }

    fun cancel() {
        cancelled = true
        worker?.interrupt()
    }

    fun dispatchStart() {
        mainHandler.post({ runStart() })
    }

    fun execute(): ThreadedTask {
        running = true
        val _worker = Thread(Runnable { runWork() })
        worker = _worker
        _worker.start()
        return this
    }

    abstract fun doInBackground(): Any?
    abstract fun onPostExecute(result: Any?)
}
