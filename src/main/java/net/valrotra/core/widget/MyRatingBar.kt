/*
 * Lays out a row of clickable star images that shows an integer rating out of `ratingMax`. XML
 * attributes are read once in the constructor. `setRatingMax` then rebuilds the star views, and
 * `setRating` gives each star a full, big, empty or cleared image. Clicking a star sets the rating
 * to that star's 1-based position, unless the bar has been made inactive.
 */
package net.valrotra.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import net.valrotra.story.R

class MyRatingBar : LinearLayout {

    private val defaultHeight = 40
    private val defaultColor = 0
    private val defaultRatingMax = 5

    /**
     * Used as both width and height of each star, so stars are square; it is read only when
     * `setRatingMax` builds the stars.
     */
    var heightRating = defaultHeight
    /**
     * A value equal to `defaultColor` leaves stars untinted; like `heightRating`, it affects only
     * stars built after it changes.
     */
    var color = defaultColor

    var hideEmptyStar = false

    private var ratingMax = defaultRatingMax
    private var rating = 0
    private var active = true
    var ratingBigStar = true
    private val stars = ArrayList<ImageView>()

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes =
                    context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar, 0, 0)

            heightRating = attributes.getDimensionPixelSize(
                    R.styleable.MyRatingBar_heightRating,
                    defaultHeight
            )
            color = attributes.getColor(R.styleable.MyRatingBar_color, defaultColor)
            ratingMax = attributes.getInt(R.styleable.MyRatingBar_ratingMax, defaultRatingMax)
            // With no `rating` attribute the bar starts full, e.g. 5 of 5.
            rating = attributes.getInt(R.styleable.MyRatingBar_rating, ratingMax)
            active = attributes.getBoolean(R.styleable.MyRatingBar_active, true)
            ratingBigStar = attributes.getBoolean(R.styleable.MyRatingBar_ratingBigStar, true)
            hideEmptyStar = attributes.getBoolean(R.styleable.MyRatingBar_hideEmptyStar, false)

            attributes.recycle()
        }
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Must run before `setRating`, which only updates stars already in `stars`; reversed, the
        // first rating would update no star.
        setRatingMax(ratingMax)
        setRating(rating)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    interface RatingChangeListener {
    }


    /**
     * `i` is the star's 1-based position, so clicking the third star gives rating 3.
     */
    private fun onStarClick(ratingBar: MyRatingBar, i: Int, starView: View) {
        if (ratingBar.active) {
            ratingBar.setRating(i)
        }
    }

    private fun setRatingMax(ratingMax: Int) {
        // Old stars are removed from both the layout and `stars` so the two stay in step.
        this.removeAllViews()
        stars.clear()
        this.ratingMax = ratingMax
        for (i in 1..ratingMax) {
            val starView = ImageView(context)
            starView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            starView.adjustViewBounds = true
            if (color != defaultColor) {
                starView.setColorFilter(color)
            }
            starView.layoutParams = LinearLayout.LayoutParams(heightRating, heightRating)

            starView.setOnClickListener {
                onStarClick(this, i, starView)
            }

            stars.add(starView)
            this.addView(starView)
        }
    }

    var ratingChangeListener: RatingChangeListener?
        get() = null
        set(value) {
        }

    /**
     * Only gates clicks; `setRating` still works while inactive.
     */
    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * With 5 stars and rating 3, stars 0 and 1 get the full image and star 2 gets the big image
     * (or full if `ratingBigStar` is false). Stars 3 and 4 get the empty image, or no image when
     * `hideEmptyStar` is true. A rating of 0 or below empties every star; a rating above the star
     * count fills them all with no big star.
     */
    fun setRating(rating: Int) {
        this.rating = rating
        for (i in 0 until stars.size) {
            if (i < rating) {
                if (ratingBigStar && i == rating - 1) {
                    stars[i].setImageResource(R.drawable.starBig)
                } else {
                    stars[i].setImageResource(R.drawable.starFull)
                }
            } else {
                if (hideEmptyStar) {
                    stars[i].setImageBitmap(null)
                } else {
                    stars[i].setImageResource(R.drawable.starEmpty)
                }
            }
        }
    }
}
