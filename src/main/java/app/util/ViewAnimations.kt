package app.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import net.valrotra.story.R

/**
 * Chạy animation [R.anim.appear] trên view: khi animation bắt đầu thì hiện view ([show]),
 * khi animation kết thúc thì clearAnimation().
 */
fun View.animateAndClear() {
    clearAnimation()
    // The cast requires R.anim.appear to be a set resource; a single animation would throw
    // ClassCastException.
    val animationSet = AnimationUtils.loadAnimation(context, R.anim.appear) as AnimationSet
    startAnimation(animationSet)
    animationSet.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            // The view is made visible only when the animation starts, so it may be hidden
            // beforehand.
            show(this@animateAndClear)
        }

        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            // Clears the finished animation from the view.
            this@animateAndClear.clearAnimation()
        }
    })
}
