/*
 * Feeds a RecyclerView with a mixed list of Story rows and TitleStory headers, and creates a
 * StoryViewHolder or a TitleViewHolder from the view type reported for each item. Each bound
 * StoryViewHolder registers itself in holders under its story id. updateStories walks that map to
 * refresh the online counts on rows already on screen. The autoPlay flag is passed to each bind
 * and decides whether rows show live listener counts; updateStories sets it back to true.
 */
package app.story.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.BaseListAdapter
import app.config.AppConfig
import net.valrotra.story.R
import app.util.logException
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.database.api.response.DataAudio
import net.valrotra.story.model.Story
import net.valrotra.story.model.TitleStory

class StoryAdapter(context: BaseActivity, itemWidth: Int) :
    BaseListAdapter(context) {
    /**
     * Multiplying before dividing keeps integer precision. For example, a width of 200 gives 280
     * in variant A and 260 otherwise.
     */
    private val itemHeight = (if (AppConfig.isVariantA()) {
        (itemWidth * 140)
    } else {
        (itemWidth * 130)
    }) / 100

    val holders = HashMap<String, StoryViewHolder>()
    private var autoPlay = true

    /**
     * Linear search by id that returns the first matching index, or -1 when no story matches.
     */
    private fun indexOfStory(story: Story, arrNew: ArrayList<Story>): Int {
        for (i in arrNew.indices) {
            if (story.id == arrNew[i].id) {
                return i
            }
        }
        return -1
    }

    private fun indexOfStoryChecked(story: Story, arrNew: ArrayList<Any>): Int {
        for (i in arrNew.indices) {
            if (story.id == (arrNew[i] as Story).id) {
                return i
            }
        }
        return -1
    }

    /**
     * The types 0 and 3 must match the cases in onCreateViewHolder. Any other item falls through
     * to the base adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Story) {
            0
        } else if (items[position] is TitleStory) {
            3
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Each DataAudio becomes a TitleStory header followed by all of its stories, so a group with
     * two stories adds three rows. The whole list is redrawn afterwards.
     */
    fun addDataAudios(arrNew: ArrayList<DataAudio>) {
        for (j in arrNew.indices) {
            val da = arrNew[j]
            run {
                val ts = TitleStory()
                ts.title = da.title
                ts.id = da.id
                items.add(ts)

                items.addAll(da.arrStory)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Exceptions thrown while binding, such as an unparsable label colour, are logged instead of
     * crashing the list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        try {
            if (holder is StoryViewHolder) {
                holder.bind(items[position] as Story, this.autoPlay)
            }

            if (holder is TitleViewHolder) {
                holder.bindStory(items[position] as TitleStory)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_story_video, parent, false)
                StoryViewHolder(activity, view, this.itemHeight, this)
            }

            3 -> {
                val viewTitle = inflater.inflate(R.layout.item_story_title, parent, false)
                TitleViewHolder(activity, viewTitle)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Releasing drops the holder's ListenCounter registration, so a recycled row stops receiving
     * updates for its old story.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        try {
            if (holder is StoryViewHolder) {
                holder.release()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun setAutoPlay(anim: Boolean) {
        this.autoPlay = anim
    }

    /**
     * Merges the server list by id in two passes. For example, with items [A, B] and server list
     * [B2, C], where B2 has B's id, B is replaced in place and C is appended, giving [A, B2, C]
     * and an insert notice for one row at index 2. Replaced rows get no change notice; only their
     * online text is refreshed through holders.
     */
    fun updateStories(arrServer: ArrayList<Story>) {
        autoPlay = true

        // Replace listed stories with the server's copies
        for (i in items.indices) {
            val item: Story = items[i] as Story
            val index = indexOfStory(item, arrServer)

            if (index > -1) {
                items[i] = arrServer[index]
            }
        }

        val oldItemCount = this.items.size

        for (i in arrServer.indices) {
            val story = arrServer[i]
            val index = indexOfStoryChecked(story, this.items)

            if (index == -1) {
                items.add(story)
            }
        }

        notifyItemRangeInserted(oldItemCount, items.size - oldItemCount)

        // holders can keep entries for detached rows. A bindingAdapterPosition below 0 means the
        // holder has no current item, so it is skipped.
        for ((_, value) in holders) {
            val position: Int = (value).bindingAdapterPosition

            if (position >= 0) {
                val story = items[position] as Story

                if (story.online.isEmpty()) {
                    value.onlineText.visibility = View.GONE
                } else {
                    value.onlineText.visibility = View.VISIBLE
                    value.onlineText.text = story.online
                }
            }
        }
    }

    companion object
}
