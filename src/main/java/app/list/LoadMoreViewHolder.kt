/*
 * Shows the trailing load-more row, switching between a spinner, a button and a message taken from
 * a ProgressRowBinding. requestLoadMore is reached on bind or by tapping the button. It switches
 * to the loading state and passes this holder to the listener, which can answer through showButton
 * or showMessage. showMessage clears pending, after which no further request reaches the listener.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ProgressRowBinding
import app.util.hide
import app.util.show

// The names that this row gives the parts of its layout.
private val ProgressRowBinding.vLoad get() = spinner
private val ProgressRowBinding.btnLoadMore get() = status
private val ProgressRowBinding.tvMessage get() = title

class LoadMoreViewHolder private constructor(private val binding: ProgressRowBinding,
                                             private val listener: BaseListAdapter.OnLoadMoreListener)
        : RecyclerView.ViewHolder(binding.root) {

    /**
     * Starts true and is only cleared by showMessage; nothing here sets it back.
     */
    private var pending = true
    private val loadView: View = binding.vLoad
    private val loadButton: TextView = binding.btnLoadMore
    private val messageView: TextView = binding.tvMessage

    companion object {
        fun create(context: Context, parent: ViewGroup, iOnLoadMore: BaseListAdapter.OnLoadMoreListener): LoadMoreViewHolder {
            val binding = ProgressRowBinding.inflate(LayoutInflater.from(context), parent, false)
            return LoadMoreViewHolder(binding, iOnLoadMore)
        }

        private fun onButtonClick(viewHolder: LoadMoreViewHolder, view: View) {
            viewHolder.requestLoadMore()
        }
    }

    init {
        // Taps go through requestLoadMore, so they are ignored once a message has been shown.
        loadButton.setOnClickListener { onButtonClick(this, it) }
    }

    fun showMessage(message: String?) {
        loadButton.hide()
        loadView.hide()
        messageView.show()
        messageView.text = message
        pending = false
    }

    fun requestLoadMore() {
        if (pending) {
            showLoadingView()
            listener.onLoadMore(this)
        }
    }

    fun showButton() {
        loadButton.show()
        loadView.hide()
        messageView.hide()
    }

    fun showLoadingView() {
        loadButton.hide()
        loadView.show()
        messageView.hide()
    }
}
