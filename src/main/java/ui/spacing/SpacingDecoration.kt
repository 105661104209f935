package ui.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.dpIntToPx

/**
 * Generic RecyclerView.ItemDecoration to add space between items
 *
 * Setup:
 * ```
 * recyclerView.addItemDecoration(SpacingDecoration(16))
 * ```
 *
 * @param space Spacing in dp
 */
class SpacingDecoration(space: Int) : RecyclerView.ItemDecoration() {

    /**
     * Pixels, converted once from the dp value passed to the constructor.
     */
    private var spacing: Int

    init {
        this.spacing = dpIntToPx(space)
    }

    /**
     * Every side gets the full spacing, so adjacent items end up two spacings apart. Outer edges
     * get one spacing.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = spacing
        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing
    }
}
