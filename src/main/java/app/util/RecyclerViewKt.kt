package app.util

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.math.max

// Tắt hiệu ứng animation khi đổi item trong RecyclerView
fun RecyclerView.disableItemAnimator() {
    // The cast fails when no animator or a different animator type is set; that is logged instead
    // of crashing.
    try {
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    } catch (ex: Exception) {
        logException(ex)
    }
}

// Cuộn tới vị trí position trong RecyclerView, an toàn với giá trị âm
fun RecyclerView.scrollToPositionSafe(position: Int, smoothScroll: Boolean = false) {
    // Negative positions clamp to 0; positions past the end are not clamped.
    if (smoothScroll) this.smoothScrollToPosition(max(position, 0))
    else this.scrollToPosition(max(position, 0))
}
