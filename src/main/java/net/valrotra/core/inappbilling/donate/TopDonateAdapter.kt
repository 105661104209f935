/*
 * Shows a list of TopDonate entries in a RecyclerView, one ThreeTextBinding row per entry. The
 * adapter keeps the list it was given and reads it by position, and each holder fills its row from
 * one entry: title, description, image and price, then a rounded background and a border in the
 * item-border color.
 */
package net.valrotra.core.inappbilling.donate

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ThreeTextBinding
import net.valrotra.story.R
import app.util.dpIntToPx
import app.util.getColorResource
import app.util.loadImage
import app.util.parseColorString
import app.util.setBorder
import app.util.setRoundedBackground

// The name that this adapter gives the image of a row.
private val ThreeTextBinding.imvAvatar get() = image

class TopDonateAdapter(private val arrTopDonate: ArrayList<TopDonate>) :
    RecyclerView.Adapter<TopDonateAdapter.TopDonateHolder>() {
    override fun getItemCount(): Int {
        // The list is held by reference, so the count follows the caller's list as it is at the
        // moment of asking.
        return arrTopDonate.size
    }

    override fun onBindViewHolder(holder: TopDonateHolder, position: Int) {
        val donate = arrTopDonate[position]
        holder.init(donate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopDonateHolder {
        // Each row is a ThreeTextBinding: a title, a description and a price.
        val binding = ThreeTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TopDonateHolder(binding)
    }

    class TopDonateHolder(var binding: ThreeTextBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        /**
         * Computed once when the holder is made and reused for every entry it is later bound to.
         */
        val corner = dpIntToPx(10)
        /**
         * Every view is set on each call, so a reused holder keeps nothing from the entry it
         * showed before.
         */
        fun init(topDonate: TopDonate) {
            topDonate.apply {
                binding.titleText.text = title
                binding.descText.text = desc
                loadImage(binding.imvAvatar, image)
                binding.priceText.text = price
                // Without a background color of its own the item is drawn white
                if (background.isEmpty()) setRoundedBackground(
                    binding.root,
                    corner,
                    Color.WHITE
                ) else setRoundedBackground(
                    binding.root,
                    corner,
                    parseColorString(background)
                )
                setBorder(binding.root, 1, getColorResource(R.color.itemBorder))
            }
        }
    }
}
