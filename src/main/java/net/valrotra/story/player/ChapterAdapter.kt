/*
 * Shows a story's chapters in a RecyclerView list, highlights the row at playingPosition with a
 * rotating avatar, and runs chapter downloads one at a time. In edit mode, each row's icon opens a
 * dialog to download, stop or delete that chapter. A download asked for while another is running
 * is parked in downloadTasks with a null task. The finish callback of the running download then
 * starts the next parked one. Bound holders are kept in arrHolder so toggleEditMode can redraw
 * on-screen rows in place, and releaseDownload cancels running tasks and ends that chain of
 * starts.
 */
package net.valrotra.story.player

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import app.ads.AdsCoordinator
import app.binding2.ProgressTextBinding
import callback.FinishListener
import app.list.BaseListAdapter
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.task.ThreadRunner
import app.time.FileDownloader
import app.util.hide
import app.util.loadImage
import app.util.logDebug
import app.util.logException
import app.util.makeInvisible
import app.util.setHtmlText
import app.util.show
import app.util.showErrorToast
import app.util.showShortToast
import app.util.dpIntToPx

import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.base.BaseDialog
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import net.valrotra.story.R

// The names that this adapter gives its base's items, a chapter's downloaded flag and the parts of
// its dialog binding.
private val BaseListAdapter.arrData get() = items
private fun Chap.isDownload() = isDownload
private val ProgressTextBinding.tvProgress get() = labelText
private val ProgressTextBinding.progress get() = progressBar

/**
 * Fills its base list from story.arrChapter at construction; clickItemListener receives row taps
 * and the request to open the library from the finished-download dialog.
 */
class ChapterAdapter(
    context: BaseActivity,
    val story: Story,
    val clickItemListener: OnChapterActionListener,
) :
    BaseListAdapter(context) {
    /**
     * Becomes true only in releaseDownload; download callbacks check it before starting the next
     * parked chapter.
     */
    private var released = false

    /**
     * Holders currently bound and not yet recycled; onBindViewHolder adds to it and onViewRecycled
     * removes from it.
     */
    private val arrHolder = ArrayList<RecyclerView.ViewHolder?>()
    val normalTextColor: Int
    val selectedTextColor: Int
    /**
     * -1 means no row is playing; the row at this index is drawn selected and ignores taps.
     */
    var playingPosition = -1
        private set

    var isEditMode: Boolean = false
        private set
    /**
     * Keyed by adapter position; each value pairs the running task, or null while the chapter
     * waits, with its chapter. A LinkedHashMap iterates in the order keys were first put, so
     * resumeNextDownload starts the earliest waiting entry.
     */
    val downloadTasks = LinkedHashMap<Int, Pair<ThreadRunner?, Chap>>()


    /**
     * The number of waiting chapters allowed: 3, or 10 when BillingDatabase.isVip() returns true
     * at construction.
     */
    var maxDownloads: Int
        private set

    /**
     * Pixel values converted from 25 dp and 10 dp, used as avatar corner radii for selected and
     * normal rows.
     */
    val selectedCornerRadius: Int
    val normalCornerRadius: Int

    /**
     * onChapterSelected gets the tapped row's binding position; onOpenLibrary is called from the
     * finished-download dialog.
     */
    interface OnChapterActionListener {
        fun onChapterSelected(chapterIndex: Int)
        fun onOpenLibrary()
    }

    init {
        normalTextColor = ContextCompat.getColor(context, R.color.gray_light)
        selectedTextColor = ContextCompat.getColor(context, R.color.white)

        arrData.addAll(story.arrChapter)
        maxDownloads = 3

        if (BillingDatabase.isVip()) {
            maxDownloads = 10
        }

        selectedCornerRadius = dpIntToPx(25)
        normalCornerRadius = dpIntToPx(10)
    }

    /**
     * True if any tracked chapter is downloading now; startDownload uses it to decide between
     * starting and parking.
     */
    fun hasDownloading(): Boolean {
        for (entry in downloadTasks.entries) {
            if (entry.value.second.isDownloading()) {
                return true
            }
        }
        return false
    }

    /**
     * Counts waiting chapters as well, so the finished-download dialog is shown only when nothing
     * at all is left to do.
     */
    fun hasDownloadingOrWaiting(): Boolean {
        for (entry in downloadTasks.entries) {
            if (entry.value.second.isDownloading() || entry.value.second
                    .isWaitDownload()
            ) return true
        }
        return false
    }

    /**
     * Only waiting chapters count toward the limit, not the one downloading; with maxDownloads 3
     * and three waiting entries, a fourth request is refused.
     */
    fun isWaitLimitReached(): Boolean {
        var waitCount = 0
        for (entry in downloadTasks.entries) {
            if (entry.value.second.isWaitDownload()) {
                waitCount++
            }
        }
        return waitCount >= maxDownloads
    }

    fun isReleased(): Boolean {
        return released
    }

    /**
     * Clears the message and both flags on every tracked chapter and cancels each non-null task;
     * waiting entries have no task, so only their flags are reset. The map itself keeps its
     * entries.
     */
    fun releaseDownload() {
        try {
            logDebug("ReleaseDownload")
            released = true
            for (entry in downloadTasks.entries) {
                entry.value.second.setMsgDownloading("")
                entry.value.second.setDownloading(false)
                entry.value.second.setWaitDownload(false)
                val task = entry.value.first
                if (task != null) task.cancel()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Both the old and the new row are redrawn, so the old row loses its highlight and the new one
     * gains it.
     */
    fun setPlayingPosition(position: Int) {
        logDebug("PositionPlay => $position")

        val oldPosition = this.playingPosition
        this.playingPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(position)
    }

    /**
     * Redraws only the holders in arrHolder; off-screen rows pick up the new mode through
     * onBindViewHolder. Each icon is hidden first and shown again only for the states listed here.
     */
    fun toggleEditMode() {
        try {
            isEditMode = !isEditMode
            val size = arrHolder.size
            for (i in 0..<size) {
                val holder = arrHolder[i] as ChapterViewHolder
                makeInvisible(holder.imvDownload)
                // Edit mode picks the action icon by priority: stop while downloading, remove when
                // downloaded, otherwise download.
                if (isEditMode) {
                    show(holder.imvDownload)
                    if (holder.obj.isDownloading()) {
                        loadImage(holder.imvDownload, R.drawable.img_stop)
                    } else if (holder.obj.isDownload()) {
                        loadImage(holder.imvDownload, R.drawable.img_remove)
                    } else {
                        loadImage(holder.imvDownload, R.drawable.img_download)
                    }
                } else {
                    // Outside edit mode, only downloaded chapters show an icon.
                    if (holder.obj.isDownload()) {
                        show(holder.imvDownload)
                        loadImage(holder.imvDownload, R.drawable.img_download_icon)
                    }
                }
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * 2001 is the type that onCreateViewHolder checks for when inflating chapter rows; any other
     * item falls back to the base adapter.
     */
    override fun getItemViewType(i: Int): Int {
        val item = arrData[i]
        if (item is Chap) {
            return 2001
        }
        return super.getItemViewType(i)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addChapters(arrChapNew: ArrayList<Chap>) {
        arrData.addAll(arrChapNew)
        notifyItemRangeInserted(arrData.size - arrChapNew.size, arrChapNew.size)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder is added to arrHolder on every bind so toggleEditMode can reach it until it
        // is recycled.
        super.onBindViewHolder(holder, position)
        if (holder is ChapterViewHolder) {
            arrHolder.add(holder)
            val chap = arrData[position] as Chap
            holder.obj = chap

            setHtmlText(holder.tvTitle, chap.title)
            loadImage(holder.imvAvatar, story.avatar)
            // Hiding first matters because updateDownloadState only shows the icon in some states,
            // and a reused view could still carry a visible icon from an earlier row.
            makeInvisible(holder.imvDownload)
            holder.applySelection(position == playingPosition)
            holder.updateDownloadState(isEditMode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2001) {
            val view: View = inflater.inflate(R.layout.item_chapter, parent, false)
            return ChapterViewHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Removing recycled holders keeps toggleEditMode from redrawing views that no longer show a
     * row.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        try {
            if (viewHolder is ChapterViewHolder) {
                arrHolder.remove(viewHolder)
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Joins the titles of downloading or waiting chapters, each preceded by a newline; an empty
     * string means nothing is pending.
     */
    val pendingTitles: String
        get() {
            var msg = ""
            for (entry in downloadTasks.entries) {
                if ((entry.value.second.isDownloading()) || (entry.value.second
                        .isWaitDownload())
                ) msg += "\n" + entry.value.second.getTitle()
            }
            return msg
        }

    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imvAvatar: RoundedImageView
        lateinit var tvTitle: MyTextView
        lateinit var imvDownload: ImageView
        lateinit var tvProgress: TextView
        lateinit var obj: Chap

        private lateinit var rotate: RotateAnimation
        private lateinit var rootItem: View

        init {
            try {
                imvAvatar = itemView.findViewById(R.id.imvAvatar)
                tvTitle = itemView.findViewById(R.id.tvTitle)
                imvDownload = itemView.findViewById(R.id.imv_download)
                tvProgress = itemView.findViewById(R.id.tv_progress)
                rootItem = itemView.findViewById(R.id.root_item)

                initRotateAnimation()

                //listener select
                itemView.setOnClickListener { v: View? ->
                    try {
                        // Tapping the row already playing does nothing; any other row is passed to
                        // the listener by its binding position.
                        if (playingPosition == this.bindingAdapterPosition)
                            return@setOnClickListener
                        clickItemListener.onChapterSelected(this.bindingAdapterPosition)
                    } catch (e: Exception) {
                        logException(e)
                    }
                }

                //listener download
                imvDownload.setOnClickListener { view: View? ->
                    try {
                        val chap = arrData[this.bindingAdapterPosition] as Chap
                        // The icon acts only in edit mode, using the same priority as the icons:
                        // stop, then delete, then download.
                        if (isEditMode) {
                            if (chap.isDownloading)
                                showStopDialog(chap, this.bindingAdapterPosition)
                            else if (chap.isDownload)
                                showDeleteDialog(chap, this.bindingAdapterPosition)
                            else showDownloadDialog(chap, this.bindingAdapterPosition)
                        }
                    } catch (e: Exception) {
                        logException(e)
                    }
                }
            } catch (e: Exception) {
                logException(e)
            }
        }

        /**
         * An already waiting chapter is ignored, and a full waiting list shows a toast instead of
         * the confirmation dialog.
         */
        private fun showDownloadDialog(chap: Chap, position: Int) {
            if (chap.isWaitDownload) {
                return
            }

            if (isWaitLimitReached()) {
                showMaxDownloadToast()
                return
            }

            DownloadConfirmDialog(chap, this, activity).show()
        }

        private fun showStopDialog(chap: Chap, position: Int) {
            StopDownloadDialog(chap, this@ChapterAdapter, position, activity).show()
        }

        private fun showDeleteDialog(chap: Chap, position: Int) {
            tvProgress.text = ""
            chap.setMsgDownloading("")
            DeleteChapterDialog(chap, this@ChapterAdapter, position, activity).show()
        }

        /**
         * Starts only the first entry whose task is null. Entries that finished or were stopped
         * keep a non-null task, so they are skipped.
         */
        private fun resumeNextDownload() {
            for (entry in downloadTasks.entries) {
                if (entry.value.first == null) {
                    startDownload(entry.value.second, entry.key)
                    break
                }
            }
        }

        private fun showMaxDownloadToast() {
            showShortToast("Tối đa " + maxDownloads + " chờ tải")
        }

        private fun showDownloadDoneDialog() {
            if (!hasDownloadingOrWaiting()) {
                DownloadDoneDialog(this@ChapterAdapter, activity).show()
            }
        }

        /**
         * While another chapter is downloading, this one is marked as waiting and stored with a
         * null task, to be started later by resumeNextDownload.
         */
        private fun startDownload(chap: Chap, position: Int) {
            if (hasDownloading()) {
                chap.setMsgDownloading("chờ tải")
                chap.setWaitDownload(true)
                chap.setDownloading(false)
                tvProgress.text = "chờ tải"

                downloadTasks[position] = Pair(null, chap)
                return
            }

            chap.setMsgDownloading("loading...")
            chap.setDownloading(true)
            chap.setWaitDownload(false)
            updateDownloadState(true)

            // The avatar is saved here and written back to story.avatar when the result arrives.
            val tempAvatar = story.avatar

            // The listener reads task when its callbacks run; until startChapterDownload returns
            // it is still null, and a null task is treated as not cancelled.
            var task: ThreadRunner? = null

            task = StoryRepository.startChapterDownload(
                story,
                chap,
                object : StoryRepository.DownloadListener {

                    override fun onResult(success: Boolean, message: String) {
                        try {
                            // All result handling runs on the UI thread. The next waiting chapter
                            // starts even if this task was cancelled, unless the adapter was
                            // released.
                            activity.runOnUiThread {
                                // Cập nhật trạng thái UI trên Main Thread
                                val currentTask = task
                                // A cancelled task leaves the chapter state as the stop dialog set
                                // it; only a live or unassigned task updates the message, flags
                                // and row.
                                if (currentTask == null || !currentTask.isCancelled()) {
                                    chap.setDownloading(false)
                                    story.avatar = tempAvatar

                                    if (success) {
                                        chap.setMsgDownloading("Đã tải xong")
                                        // On success the story is passed to
                                        // StoryStore.addDownload, and the finished dialog appears
                                        // only if nothing else is downloading or waiting.
                                        StoryStore.addDownload(story)
                                        showDownloadDoneDialog()
                                    } else {
                                        chap.setMsgDownloading("<font color='red'>Lỗi tải truyện</font>")
                                    }

                                    notifyItemChanged(position)
                                }

                                // Kiểm tra trạng thái released
                                if (!isReleased()) {
                                    resumeNextDownload()
                                }
                            }
                        } catch (e: Exception) {
                            logException(e)
                        }
                    }

                    // The cancel check runs on the download's calling thread, before the post to
                    // the UI thread; each update rewrites the chapter message and redraws its row.
                    override fun onProgress(percent: Int, message: String) {
                        val currentTask = task
                        if (currentTask == null || !currentTask.isCancelled()) {
                            activity.runOnUiThread {
                                val msg = message ?: "" // Xử lý null cho message
                                try {
                                    chap.setMsgDownloading(msg)
                                    notifyItemChanged(position)
                                } catch (e: Exception) {
                                    logException(e)
                                }
                            }
                        }
                    }
                }
            )

            // Lưu task vào map
            downloadTasks[position] = Pair(task, chap)
        }

        /**
         * Confirming clears the downloading flag and message and cancels the task stored for this
         * position; the map entry stays, with its task set.
         */
        private inner class StopDownloadDialog(
            private val chapter: Chap,
            private val adapter: ChapterAdapter,
            private val position: Int,
            activity: BaseActivity
        ) : BaseDialog(activity) {

            public override fun initView() {
                tvTitle.text = "Thông Báo"
                setHtmlText(tvMessage, "Bạn muốn dừng tải \"" + chapter.title + "\" ?")

                btnCancel.text = "Đóng"
                btnCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        dismiss()
                    }
                })

                btnOK.text = "Dừng Tải"
                btnOK.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        try {
                            dismiss()
                            chapter.setDownloading(false)
                            chapter.setMsgDownloading("")

                            val task = adapter.downloadTasks[position]?.first
                            task?.cancel()

                            adapter.notifyItemChanged(position)
                        } catch (e: Exception) {
                            logException(e)
                        }
                    }
                })
            }
        }

        /**
         * The progress text always shows the chapter's message. The icon follows the same choice
         * as toggleEditMode, and in normal mode a chapter that is not downloaded keeps whatever
         * visibility the caller set.
         */
        fun updateDownloadState(editMode: Boolean) {
            setHtmlText(tvProgress, obj.msgDownloading)

            if (editMode) {
                show(imvDownload)

                if (obj.isDownloading) {
                    loadImage(imvDownload, R.drawable.img_stop)
                } else if (obj.isDownload) {
                    loadImage(imvDownload, R.drawable.img_remove)
                } else {
                    loadImage(imvDownload, R.drawable.img_download)
                }
            } else if (obj.isDownload) {
                show(imvDownload)

                loadImage(imvDownload, R.drawable.img_download_icon)
            }
        }

        /**
         * Selected rows get the larger corner radius, white bold text, the selected background and
         * a spinning avatar; other rows get the reverse, with no background.
         */
        fun applySelection(selected: Boolean) {
            try {
                if (selected) {
                    imvAvatar.setCornerRadius(selectedCornerRadius.toFloat())
                    tvTitle.setTextColor(selectedTextColor)
                    tvTitle.setBoldStyle()
                    rootItem.setBackgroundResource(R.drawable.playing_bg_selected)
                    toggleRotation(true)
                } else {
                    imvAvatar.setCornerRadius(normalCornerRadius.toFloat())
                    tvTitle.setTextColor(normalTextColor)
                    tvTitle.setNormalStyle()
                    rootItem.background = null
                    toggleRotation(false)
                }
            } catch (e: Exception) {
                logException(e)
            }
        }

        /**
         * Builds one full turn about the avatar's centre, 18888 ms per turn, repeated without end;
         * the linear interpolator keeps the speed even.
         */
        private fun initRotateAnimation() {
            val duration = 18888L
            rotate = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.duration = duration
            rotate.repeatCount = Animation.INFINITE
            rotate.interpolator = LinearInterpolator()
            imvAvatar.clearAnimation()
        }

        /**
         * The same animation object is restarted each time a row is selected; clearing it stops
         * the spin.
         */
        private fun toggleRotation(shouldPlay: Boolean) {
            if (shouldPlay) {
                imvAvatar.startAnimation(rotate)
            } else {
                imvAvatar.clearAnimation()
            }
        }

        /**
         * Uses the progress-text layout in place of the dialog's default body, so the question and
         * an indeterminate progress bar appear together.
         */
        private inner class DeleteChapterDialog(
            private val chapter: Chap,
            private val adapter: ChapterAdapter,
            private val position: Int,
            activity: BaseActivity
        ) : BaseDialog(activity) {
            lateinit var binding: ProgressTextBinding

            override fun initLayout(): View {
                binding = ProgressTextBinding.inflate(LayoutInflater.from(mActivity))
                return binding.getRoot()
            }

            public override fun initView() {
                tvTitle.text = "Thông Báo"

                val label = binding.tvProgress
                val progress = binding.progress

                progress.isIndeterminate = true
                label.setLines(2)
                label.text = "Bạn muốn xóa \"" + chapter.title + "\" ?"

                btnCancel.text = "Đóng"
                btnCancel.setOnClickListener { view: View? ->
                    dismiss()
                }

                btnOK.text = "Xóa"
                // After confirming, the dialog cannot be dismissed and both buttons are hidden;
                // only the delete callback closes it.
                btnOK.setOnClickListener { view: View? ->
                    setCancelable(false)

                    show(progress)
                    hide(btnCancel)
                    hide(btnOK)

                    val callback = DeleteChapterCallback(adapter, this, chapter, position)
                    StoryStore.deleteDownloadedChapter(
                        mActivity,
                        adapter.story,
                        chapter,
                        callback
                    )
                }
            }

            private inner class DeleteChapterCallback(
                private val adapter: ChapterAdapter,
                private val dialog: DeleteChapterDialog,
                private val chapter: Chap,
                private val position: Int
            ) : FinishListener {
                /**
                 * Passes the story to StoryStore.addDownload, closes the dialog, shows a toast
                 * with the title, and redraws the chapter's row.
                 */
                override fun onFinish(vararg data: Any?) {
                    StoryStore.addDownload(adapter.story)

                    dialog.dismiss()

                    showErrorToast("Đã xóa " + chapter.title)

                    adapter.notifyItemChanged(position)
                }
            }
        }

        /**
         * Takes the holder so the confirmed download runs through that holder's startDownload.
         */
        private inner class DownloadConfirmDialog(
            private val chapter: Chap,
            private val holder: ChapterViewHolder,
            activity: BaseActivity
        ) : BaseDialog(activity) {

            lateinit var binding: ProgressTextBinding

            override fun initLayout(): View {
                binding = ProgressTextBinding.inflate(LayoutInflater.from(mActivity))
                return binding.getRoot()
            }

            override fun initView() {
                // A positive speedLimit from the store's config is copied to FileDownloader before
                // any download starts; zero or a missing config leaves the current value.
                val config = StoryStore.config
                if (config != null && config.speedLimit > 0) {
                    FileDownloader.speedLimit = config.speedLimit
                }

                tvTitle.text = "Thông Báo"

                val label = binding.tvProgress
                label.setLines(2)
                label.text = "Bạn muốn tải \"" + chapter.title + "\" ?"

                btnCancel.text = "Đóng"
                btnCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        dismiss()
                    }
                })

                btnOK.text = "Tải về"
                // When the config enables download ads, an ad is shown before the download starts;
                // the download itself always goes ahead, keyed by the holder's absolute position.
                btnOK.setOnClickListener { view: View? ->
                    dismiss()

                    if (config != null && config.adsDownload) {
                        AdsCoordinator.showAdsWithTag(mActivity, false, "ADS_DOWNLOAD")
                    }

                    holder.startDownload(chapter, holder.absoluteAdapterPosition)
                }
            }
        }

        /**
         * Hides the cancel button and shows an extra button that closes the dialog and calls the
         * listener's onOpenLibrary.
         */
        private inner class DownloadDoneDialog(
            private val adapter: ChapterAdapter,
            activity: BaseActivity
        ) : BaseDialog(activity) {
            override fun initView() {
                tvTitle.text = "Thông Báo"

                val strMsg =
                    "Đã tải xong, bạn vào <b>Kho Truyện</b> để nghe offline nhé!"
                setHtmlText(tvMessage, strMsg)

                makeInvisible(btnCancel)
                btnOK.setOnClickListener { view: View? ->
                    dismiss()
                }

                show(btnDone)

                btnDone.text = "Vào Kho Truyện"
                btnDone.setOnClickListener { view: View? ->
                    dismiss()
                    adapter.clickItemListener.onOpenLibrary()
                }
            }
        }
    }
}
