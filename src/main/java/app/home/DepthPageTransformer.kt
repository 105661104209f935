package app.home

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * @param pageCount number of pages; positions past the last page are left untransformed
 */
class DepthPageTransformer(
    private val pageCount: Int
) : ViewPager2.PageTransformer {

    companion object {
        private const val SCALE_RATE = -0.14f
        private const val ALPHA_RATE = -0.3f
    }

    /**
     * position is 0 for the current page, negative to the left and positive to the right.
     */
    override fun transformPage(page: View, position: Float) {
        // Pages further from the current one are drawn behind it
        ViewCompat.setTranslationZ(page, -abs(position))
        // Scale and alpha fall linearly with the position: y = mx + 1
        val scale = SCALE_RATE * position + 1f
        // At position 1, scale is 0.86 and alpha is 0.7. At position 2, scale is 0.72 and alpha is
        // 0.4.
        val dimAlpha = ALPHA_RATE * position + 1f
        page.apply {
            when {
                // Left pages keep full size and only fade: position -0.5 gives alpha 0.5.
                position <= 0f -> {
                    translationX = 0f
                    scaleX = 1f
                    scaleY = 1f
                    alpha = position + 1f
                }
                position <= (pageCount - 1).toFloat() -> {
                    scaleX = scale
                    scaleY = scale
                    // Shifting back by the page's own offset stacks right pages under the current
                    // one instead of sliding them in.
                    translationX = -(width.toFloat()) * position
                    alpha = dimAlpha
                }
                else -> {
                    // Pages beyond pageCount - 1 are reset to their untransformed state.
                    translationX = 0f
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                }
            }
        }
    }
}
