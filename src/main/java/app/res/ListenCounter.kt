package app.res

import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.util.postDelayedInt
import callback.EventCallback
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.model.Story

/**
 * The live count of listeners per story. While any row is registered, the counts are fetched
 * from the server every config.online ms, and each registered row is told when they arrive.
 */
object ListenCounter {

    interface Callback {
        fun onChanged()
    }

    private class Entry(val activity: BaseActivity, val callback: Callback)

    private val entries = HashMap<Any, Entry>()
    private var counts: Map<String, String> = HashMap()
    private var polling = false

    fun register(activity: BaseActivity, holder: Any, callback: Callback) {
        entries[holder] = Entry(activity, callback)
        if (!polling) {
            polling = true
            refresh()
        }
    }

    fun unregister(holder: Any) {
        entries.remove(holder)
    }

    /** The story's listener count as the server gave it, or "" when nobody listens. */
    fun text(story: Story): String = counts[story.link] ?: ""

    private fun refresh() {
        StoryRepository.loadOnlineStories(object : EventCallback {
            override fun onSuccess(vararg data: Any) {
                @Suppress("UNCHECKED_CAST")
                counts = data[0] as Map<String, String>
                entries.values.toList().forEach { it.callback.onChanged() }
                scheduleNext()
            }

            override fun onError(vararg why: Any) {
                scheduleNext()
            }
        })
    }

    /** Rows of closed screens are dropped; polling stops when no row is left. */
    private fun scheduleNext() {
        entries.values.removeAll { it.activity.isDestroyed }
        if (entries.isEmpty()) {
            polling = false
            return
        }
        postDelayedInt(StoryStore.config?.online ?: 10000) { refresh() }
    }
}
