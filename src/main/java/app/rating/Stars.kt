package app.rating

import kotlin.math.roundToInt

/** A rating out of 5 as the whole number of stars MyRatingBar fills: 3.75 gives 4. */
fun toStars(rating: Float): Int = rating.roundToInt()
