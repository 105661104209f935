/*
 * Shows chapters in a fast-scroll list and marks the row whose link matches a stored last-read
 * link. setChaps replaces the rows and redraws them, while setLastChap only stores the link for
 * later binds. Binding remembers the matching holder, so a click can move the marker directly
 * without rebinding.
 */
package net.valrotra.story.view.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import databinding.ItemChapBinding
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.model.Chap
import net.valrotra.story.R
import app.util.hide
import app.util.logException
import app.util.setHtmlText
import app.util.show

class ChapListAdapter(private val context: Context, val clickListener: ChapClickListener) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>(),
  FastScrollRecyclerView.SectionedAdapter {

  private val chaps = arrayListOf<Chap>()

  private var lastChap = "-LastChap-"
  /**
   * Holder whose marker is visible, kept so the next click can hide it.
   */
  private var lastReadHolder: ChapViewHolder? = null

  fun setChaps(newChaps: ArrayList<Chap>?) {
    chaps.clear()
    // A null list throws after the rows are already cleared.
    chaps.addAll(newChaps!!)
    notifyDataSetChanged()
  }

  fun setLastChap(chap: String) {
    lastChap = chap
  }

  override fun getItemCount(): Int = chaps.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is ChapViewHolder -> {
        val chap = chaps[position]
        holder.titleView.setHtmlText(chap.title)
        // Chapters with an empty link never get the marker.
        if (chap.link.isNotEmpty() && chap.link == lastChap) {
          lastReadHolder = holder
          holder.lastReadView.show()
        } else {
          holder.lastReadView.hide()
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return ChapViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chap, parent, false))
  }

  inner class ChapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding by lazy {
      ItemChapBinding.bind(itemView)
    }

    val titleView: MyTextView by lazy {
      binding.tvTitle
    }

    val lastReadView: View by lazy {
      binding.vLastRead
    }

    init {
      itemView.setOnClickListener { onItemClick(it) }
    }

    private fun onItemClick(view: View) {
      // A click with no adapter position (-1) fails at the list lookup; it is logged and the
      // marker stays put.
      try {
        clickListener.onChapClick(
            chaps[bindingAdapterPosition],
            bindingAdapterPosition)
        lastChap = chaps[bindingAdapterPosition].link
        // The old marker is hidden before this holder replaces it, so at most one tracked row
        // shows it.
        lastReadHolder?.run {
          lastReadView.visibility = View.GONE
        }
        lastReadHolder = this@ChapViewHolder

        lastReadView.visibility = View.VISIBLE
      } catch (e: Exception) {
        logException(e)
      }
    }
  }

  override fun getSectionName(position: Int): String {
    // The scroll bubble shows one-based positions, so position 0 reads "1".
    return "" + (position + 1)
  }

  interface ChapClickListener {
    fun onChapClick(chap: Chap, index: Int)
  }
}
