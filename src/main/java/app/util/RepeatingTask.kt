package app.util

import android.os.Handler

/**
 * Gọi [onTick] tối đa [maxTimes] lần, mỗi lần cách nhau [intervalMs] ms.
 */
abstract class RepeatingTask(private val maxTimes: Int, private val intervalMs: Long) {

    /**
     * Never reset, so a later start continues the count.
     */
    private var count = 0
    private var stopped = false
    private var running = false

    /** Handler của luồng tạo task. */
    private val handler = Handler()

    /** Được gọi ở mỗi lần lặp với số lần đã chạy. */
    abstract fun onTick(tickCount: Int)

    /** Dừng sớm cả loạt lần lặp. */
    fun stop() {
        stopped = true
        running = false
        handler.cancelCallbacks()
    }

    /** Lên lịch lần lặp kế tiếp sau [intervalMs] ms. */
    fun start() {
        // Each call schedules one more tick; calling it while a chain is pending starts a second
        // chain. A start after stop runs again.
        stopped = false
        running = true
        handler.postDelayed({
            // A stop after scheduling skips the pending tick.
            if (stopped) {
                running = false
                return@postDelayed
            }
            // Pre-increment: with maxTimes 3, onTick gets 1, 2, 3.
            onTick(++count)
            if (count < maxTimes && !stopped) {
                start()
            } else {
                running = false
            }
        }, intervalMs)
    }
}
