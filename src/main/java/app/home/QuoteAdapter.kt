/*
 * Shows quotes as a list of images and turns a tap into navigation. Binding loads each quote's
 * image and sets a click listener, and a click goes to openQuote, which looks the quote up again
 * by the holder's current position. AppConfig flags and the quote's fields then decide whether to
 * start the player, the details screen, a link, or several of these.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import net.valrotra.story.R
import app.time.LinkOpener
import app.util.getAppContext
import app.util.loadImage
import app.util.logException
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.database.api.response.Quote
import net.valrotra.story.player.PlayerActivity
import net.valrotra.story.view.details.DetailsActivity

internal class QuoteAdapter(
    private val mActivity: BaseActivity,
    private val arrQuote: ArrayList<Quote>
) : RecyclerView.Adapter<QuoteHolder>() {

    /**
     * Both config flags can be true, so one tap may start two screens, and a non-empty link is
     * opened even after a story was handled. Any exception, including an out-of-range lookup when
     * the holder has no position, goes to logException.
     */
    private fun openQuote(holder: QuoteHolder, view: View) {
        try {
            val quote = arrQuote[holder.absoluteAdapterPosition]
            if (quote.story != null) {
                if (AppConfig.openInPlayer()) {
                    PlayerActivity.start(mActivity, quote.story)
                }
                if (AppConfig.openInDetails()) {
                    DetailsActivity.open(mActivity, quote.story)
                }
            }
            if (quote.link.isNotEmpty()) {
                LinkOpener.open(getAppContext(), quote.link)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun getItemCount(): Int = arrQuote.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itemQuote, parent, false)
        return QuoteHolder(view)
    }

    /**
     * Each bind replaces the previous listener on the reused image view.
     */
    override fun onBindViewHolder(holder: QuoteHolder, position: Int) {
        holder.imageView.also {
            loadImage(it, arrQuote[holder.absoluteAdapterPosition].img)
        }.setOnClickListener {
            openQuote(holder, it)
        }
    }
}
