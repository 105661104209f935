/*
 * Runs the wrapped Runnable on a new plain thread each time start is called. cancel sets
 * isCancelled and interrupts that thread. The Runnable therefore stops early only if it checks
 * isCancelledNow or responds to interruption.
 */
package app.task

open class ThreadRunner(private val runnable: Runnable) {
    private var thread : Thread? = null
    var isCancelled: Boolean = false
        private set
    private var started = false
    /** The call form of isCancelled that the chapter list uses. */
    @JvmName("isCancelledNow")
    fun isCancelled() = isCancelled

    fun cancel() {
        this.isCancelled = true
        thread?.interrupt()
    }
    fun start() {
        this.started = true
        val runnable: Runnable = Runnable {
            run();
        }
        this.thread = Thread(runnable)
        this.thread?.start()
    }
    private fun run() {
        runnable.run()
        started = false
    }
}
