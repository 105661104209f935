package app.util

import android.os.Handler
import android.os.Looper

// Huỷ bỏ tất cả callback và message chưa thực thi của Handler này
fun Handler.cancelCallbacks() {
    this.removeCallbacksAndMessages(null)
}

// Đưa Runnable vào MessageQueue của Looper chính để chạy tiếp theo
fun postToMainLooper(run: Runnable) {
    // Bound to the main Looper, so the Runnable runs on the main thread whichever thread posts it.
    val handler = Handler(Looper.getMainLooper())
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
