/*
 * Holds the views of one product entry: a purchase button, an image, and title, description and
 * price texts.
 */
package net.valrotra.core.inappbilling.donate

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ViewProduct(
    var btnPurchase: View,
    var imvAvatar: ImageView,
    var tvTitle: TextView,
    var tvDesc: TextView,
    var tvPrice: TextView
)
