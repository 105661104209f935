/*
 * Runs the wrapped Runnable on the IO dispatcher each time launch is called, from a coroutine
 * started on Main in GlobalScope. cancel cancels the Job, but a Runnable that is already running
 * is not stopped; it must check isCancelled itself.
 */
package app.task

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CoroutineRunner(val runnable: Runnable) {
    private var job: Job? = null
    var isCancelled: Boolean = false
        private set
    private var started = false
    fun cancel() {
        this.isCancelled = true
        job?.cancel()
    }
    fun launch() {
        this.started = true
        val scope = GlobalScope
        val dispatcher: CoroutineDispatcher = Dispatchers.Main
        job = scope.launch(dispatcher) {
            val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
            withContext(ioDispatcher) {
                runnable.run()
            }
        }
    }
}
