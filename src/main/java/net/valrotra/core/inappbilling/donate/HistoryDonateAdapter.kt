/*
 * Shows donation history rows in a RecyclerView; each row is a SummaryBinding with a nested
 * ThreeTextBinding for the product. onBindViewHolder passes the row's HistoryDonate to the
 * holder's init. init fills in the time, name and message, draws the rounded, bordered card and
 * picks Vietnamese or English product text by locale. Tapping a row switches the label's line
 * limit between 2 and 4. onViewRecycled calls release, which sets the limit back to 2 so that a
 * reused view does not keep the expanded state.
 */
package net.valrotra.core.inappbilling.donate

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SummaryBinding
import app.binding.ThreeTextBinding
import net.valrotra.story.R
import android.text.TextUtils
import app.util.dpIntToPx
import app.util.getColorResource
import app.util.hide
import app.util.isVietnameseLocale
import app.util.loadImage
import app.util.parseColorString
import app.util.setBorder
import app.util.setRoundedBackground
import app.util.show

// The names that this adapter gives the parts of a row.
private val SummaryBinding.tvTime get() = label2
private val SummaryBinding.vItemHistory get() = container
private val SummaryBinding.vItemProduct get() = included
private val ThreeTextBinding.tvTitle get() = titleText
private val ThreeTextBinding.tvDesc get() = descText
private val ThreeTextBinding.tvPrice get() = priceText
private val ThreeTextBinding.imvAvatar get() = image

/**
 * The list is kept as passed in, so positions and the item count follow its current contents.
 */
internal class HistoryDonateAdapter(private val arrHistoryDonate: ArrayList<HistoryDonate>) : RecyclerView.Adapter<HistoryDonateAdapter.HistoryDonateHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDonateHolder {
        val binding = SummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryDonateHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryDonateHolder, position: Int) {
        val historyDonate = arrHistoryDonate[position]
        holder.init(historyDonate)
    }

    override fun getItemCount(): Int {
        return arrHistoryDonate.size
    }

    override fun onViewRecycled(holder: HistoryDonateHolder) {
        super.onViewRecycled(holder)
        holder.release()
    }

    internal class HistoryDonateHolder(var binding: SummaryBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {

        /**
         * Ten dp is converted to pixels once per holder and used for both rounded backgrounds.
         */
        val corner : Int = dpIntToPx(10)

        @SuppressLint("SetTextI18n")
        fun init(historyDonate: HistoryDonate) {
            // 1. Time, name, message
            if (TextUtils.isEmpty(historyDonate.timeStr)) {
                binding.tvTime.hide()
                binding.tvTime.text = ""
            } else {
                binding.tvTime.show()
                binding.tvTime.text = historyDonate.timeStr
            }
            // Name and message always share one label; when both are empty, only the separator is
            // shown.
            binding.label1.text = historyDonate.name + " ∘ " + historyDonate.message

            binding.vItemHistory.setRoundedBackground(corner, getColorResource(R.color.ColorNavY))
            binding.vItemHistory.setBorder(1, getColorResource(R.color.ColorGray))

            // 3. Product
            if (isVietnameseLocale()) {
                binding.vItemProduct.tvTitle.text = historyDonate.product.titleVn
                binding.vItemProduct.tvDesc.text = historyDonate.product.descVn
            } else {
                binding.vItemProduct.tvTitle.text = historyDonate.product.titleEn
                binding.vItemProduct.tvDesc.text = historyDonate.product.descEn
            }
            binding.vItemProduct.imvAvatar.loadImage(historyDonate.product.image)
            binding.vItemProduct.tvPrice.text = historyDonate.product.price
            // An empty background string gives a white product card; any other value is parsed as
            // a color string.
            if (historyDonate.product.background.isEmpty()) {
                binding.vItemProduct.root.setRoundedBackground(corner, Color.WHITE)
            } else {
                val color = historyDonate.product.background.parseColorString()
                binding.vItemProduct.root.setRoundedBackground(corner, color)
            }

            // Any line limit other than 4 becomes 4, and 4 becomes 2. For example, the first tap
            // from 2 expands the label to 4 and the second tap returns it to 2.
            binding.root.setOnClickListener { v ->
                var line = binding.label1.maxLines
                line = if (line == 4) 2 else 4
                binding.label1.maxLines = line
            }
        }

        fun release() {
            binding.label1.maxLines = 2
        }
    }
}
