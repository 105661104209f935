package animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Entrance animators for the rows a list adds: each added row starts from start() and animates
 * back to its resting state in addDuration. Moves, changes and removals are the default ones.
 */
abstract class EntranceItemAnimator(private val interpolator: Interpolator) : DefaultItemAnimator() {

    abstract fun start(view: View)

    open fun delay(holder: RecyclerView.ViewHolder): Long = 0

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.animate().cancel()
        start(view)
        dispatchAddStarting(holder)
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
            .setDuration(addDuration).setStartDelay(delay(holder)).setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.animate().setListener(null)
                    rest(view)
                    dispatchAddFinished(holder)
                }
            }).start()
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        super.endAnimation(item)
    }

    private fun rest(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationY = 0f
    }
}

/** Rows pop in: they grow from nothing and overshoot with the given interpolator. */
class OvershootItemAnimator(interpolator: Interpolator) : EntranceItemAnimator(interpolator) {
    override fun start(view: View) {
        view.scaleX = 0f
        view.scaleY = 0f
    }
}

/** Rows rise and fade in one after another, each a step later than the row before it. */
class StepItemAnimator : EntranceItemAnimator(DecelerateInterpolator()) {
    override fun start(view: View) {
        view.alpha = 0f
        view.translationY = view.resources.displayMetrics.density * 40
    }

    override fun delay(holder: RecyclerView.ViewHolder): Long =
        maxOf(holder.layoutPosition, 0) * addDuration / 6
}
