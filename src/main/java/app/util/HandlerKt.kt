package app.util

import android.os.Handler

// Huỷ bỏ tất cả callback và message chưa thực thi của Handler này
fun Handler.cancelCallbacks() {
    this.removeCallbacksAndMessages(null)
}

// Đưa Runnable vào MessageQueue của Looper thuộc luồng hiện tại để chạy tiếp theo
fun postToMainLooper(run: Runnable) {
    // Handler() binds to the calling thread's Looper, so this runs on the main thread only when
    // called from it. A thread without a Looper throws.
    val handler = Handler()
    handler.post(run)
}

// Đăng một Runnable chạy sau một khoảng thời gian delay (mili giây)
fun postDelayedInt(delay: Int, run: Runnable): Handler = postDelayedLong(delay.toLong(), run)

// Đăng một Runnable chạy sau một khoảng thời gian delay (mili giây)
fun postDelayedLong(delay: Long, run: Runnable): Handler {
    val handler = Handler()
    handler.postDelayed(run, delay)
    // The returned handler lets the caller cancel the post with cancelCallbacks.
    return handler
}
