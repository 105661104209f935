/*
 * Runs a comment panel for one thread, identified by idComment and titleComment, on a selectable
 * channel. initView must run first, because it creates the binding that every other method reads;
 * initData then starts loading. loadComment posts to the /get endpoint with the current page
 * token. When a response carries Configs, they unlock the controls, set the notification badge and
 * start a ten-second time-ago tick. initRcvComment then adds the rows one by one from a
 * CoroutineRunner, sleeping between rows and posting each view insertion to the UI thread. Each
 * row is recorded in mapHolderComment so the tick can refresh its time label. Sending, liking,
 * deleting and reporting each post a form map through ApiClient, and the person panel keeps the
 * commenter's name and avatar in KeyValueStore.
 */
package net.valrotra.core.view.comment

import android.annotation.SuppressLint
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.binding.CommentDetailBinding
import app.binding.CommentItemBinding
import app.binding.ContentBinding
import app.binding.TextLayoutBinding
import net.valrotra.story.R
import app.task.CoroutineRunner
import app.util.cancelCallbacks
import app.util.dismissKeyboard
import app.util.formatDate
import app.util.fromJson
import app.util.getAppContext
import app.util.getColorResource
import app.util.getDp10
import app.util.getDp15
import app.util.getDp5
import app.util.hide
import app.util.isAccessibilityOff
import app.util.loadImage
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.makeInvisible
import app.util.postDelayedInt
import app.util.postDelayedLong
import app.util.setHtmlText
import app.util.setTextColorValue
import app.util.show
import app.util.showErrorToast
import app.util.showKeyboard
import app.util.showLongToast
import app.util.showShortToast
import app.util.withAlpha
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Calendar
import net.valrotra.core.config.IRIS
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.comment.emoji.EmojiPopup
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiBackspaceClickListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiClickListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiPopupDismissListener
import net.valrotra.core.view.comment.emoji.listeners.OnEmojiPopupShownListener
import net.valrotra.core.view.comment.emoji.listeners.OnSoftKeyboardCloseListener
import net.valrotra.core.view.comment.emoji.listeners.OnSoftKeyboardOpenListener
import net.valrotra.core.widget.text.MyTextView
import ui.guide.GuideView
import ui.spacing.ReplyType

// The names that CommentView gives the views of its bindings.
private val ContentBinding.vPersonRoot get() = extraRow
private val ContentBinding.vNotification get() = footerRow
private val ContentBinding.btnReload get() = footer
private val ContentBinding.rcvComment get() = panel
private val ContentBinding.tvReply get() = hint
private val ContentBinding.btnCommentChannel get() = title
private val ContentBinding.btnCommentGlobal get() = subtitle
private val ContentBinding.btnReceiver get() = check
private val ContentBinding.btnPerson get() = arrow
private val ContentBinding.edtMessage get() = searchInput
private val ContentBinding.imvAvatarPerson get() = coverImage
private val ContentBinding.rcvAvatar get() = list
private val ContentBinding.progressPerson get() = smoothProgress
private val ContentBinding.tvWarningChannel get() = date
/**
 * The item and reply bindings both expose avatarView, nameView and likeCountView, so the same
 * short names are defined for both types and the row-building code reads alike.
 */
private val CommentItemBinding.imvAvatar get() = avatarView
private val CommentItemBinding.tvName get() = nameView
private val CommentItemBinding.imvVip get() = badgeView
private val CommentItemBinding.tvComment get() = contentView
private val CommentItemBinding.btnLike get() = likeCountView
private val CommentItemBinding.btnReply get() = timeView
private val CommentDetailBinding.imvAvatar get() = avatarView
private val CommentDetailBinding.tvName get() = nameView
private val CommentDetailBinding.tvComment get() = textView
private val CommentDetailBinding.btnLike get() = likeCountView
private val TextLayoutBinding.tvMessage get() = textView

/**
 * The suppressed lint check concerns the touch listeners on rcvComment and on the info popup,
 * which consume touches without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class CommentView(
    private val mActivity: BaseActivity,
    private var idComment: String,
    private var titleComment: String
) {

    /**
     * Set only by initView. Code that reads it earlier throws
     * UninitializedPropertyAccessException, which most methods here catch and log.
     */
    lateinit var binding: ContentBinding

    /**
     * The runner currently adding rows. It is replaced by each initRcvComment and cancelled by
     * changeChannel and release. The row loop reads its isCancelled flag after every sleep.
     */
    var threadTask: CoroutineRunner? = null

    /**
     * Null until a /get response carries configs. Until then the channel menu, person panel,
     * notification badge, random names and the replyMax cap have nothing to work from.
     */
    private var configs: Configs? = null
    /**
     * Server seconds minus device seconds, set in initConfigs. For example, server 1010 and device
     * 1000 give 10, which initTimer adds back to device time to estimate server time.
     */
    private var timeOffset: Long = 0
    /** The pending time-ago tick: one chain at a time, stopped by release. */
    private var timerHandler: Handler? = null

    /**
     * The comment being answered. It is set by actionReplyComment and cleared by a tap on tvReply
     * or by clearMessage, and sendComment reads it to fill the reply fields.
     */
    private var replyTarget: Comment? = null
    /**
     * The row of replyTarget. addLayoutCommentAfterPut inserts a new reply directly below it.
     */
    private var replyView: View? = null

    /**
     * The avatar currently picked in the person panel. It is set by initPersonInfo and by taps in
     * the avatar grid, and savePerson dereferences it with !!, so initPersonInfo has to have run
     * before a save.
     */
    var saveAvatar: Avatar? = null

    /**
     * Its id goes into every request. changeIdComment resets it to this same "new" channel.
     */
    private var channel: Channel = Channel("new", "Mới")

    private val colorBlue = getColorResource(R.color.blue)
    private val colorTextBlank = getColorResource(R.color.textBlank)

    /**
     * Empty means the first page. initRcvComment stores the token from each response and
     * changeChannel resets it.
     */
    private var nextPageToken = ""

    /**
     * Keyed by comment id. A second row with the same id replaces the earlier entry, so only the
     * newer row keeps getting time updates.
     */
    private val mapHolderComment = HashMap<String, HolderComment>()
    /**
     * The pause in milliseconds between added rows. Each row fades in over this value minus 50,
     * which is 250 ms.
     */
    private val sleepAddLayoutComment = 300L
    private val timeHighLight = 400
    private var emojiPopup: EmojiPopup? = null
    /**
     * addLayoutComment fills only binding and addLayoutCommentReply fills only bindingReply, so
     * exactly one of the two is non-null.
     */
    class HolderComment(var comment: Comment, var binding: CommentItemBinding?, var bindingReply: CommentDetailBinding?)


    /**
     * Closes the topmost overlay and returns true, checking the person panel before the
     * notification panel. It returns false when neither is visible, and also when binding is not
     * yet initialized, since that exception is swallowed.
     */
    fun backPress(): Boolean {
        try {
            if (binding.vPersonRoot.visibility == View.VISIBLE) {
                hideSettingPerson()
                return true
            }
            if (binding.vNotification.visibility == View.VISIBLE) {
                hideNotificationView()
                return true
            }

        } catch (e: Exception) {
        }

        return false
    }

    fun initData() {
        // Waits 500 ms before the request. The listener only toggles the reload button, because
        // loadComment itself adds the rows.
        postDelayedInt(500) {
            loadComment(object:IOnApiListener{
                override fun onError() {
                    try {
                        show(binding.btnReload)
                        // The retry hides the button and calls initData again, which waits another
                        // 500 ms and installs a fresh listener.
                        binding.btnReload.setOnClickListener {
                            try {
                                makeInvisible(binding.btnReload)
                                initData()
                            } catch (e: Exception) {
                                logException(e)
                            }
                        }
                    } catch (e: Exception) {
                        logException(e)
                    }
                }

                override fun onSuccess() {
                    try {
                        makeInvisible(binding.btnReload)
                    } catch (e: Exception) {
                        logException(e)
                    }
                }

            })

        }
    }


    fun initView() {
        // initComment ends with blockUI(true), so the controls stay disabled until a response with
        // configs reaches initConfigs.
        binding = ContentBinding.inflate(LayoutInflater.from(mActivity))
        initComment()
        initPerson()
    }


    /**
     * Places a comment that was just posted. A top-level comment goes in at index 0 and the scroll
     * moves to the top; a reply goes in at indexOfChild(replyView) + 1. If replyView is no longer
     * in the panel, indexOfChild returns -1, which also gives index 0.
     */
    private fun addLayoutCommentAfterPut(comment: Comment, timeServer: Long) {
        try {
            val layoutView: RelativeLayout = if (replyTarget == null) {
                binding.scroll.post {
                    binding.scroll.scrollTo(1, 1)
                }
                addLayoutComment(comment, 0, timeServer).root
            } else {
                addLayoutCommentReply(comment, binding.rcvComment.indexOfChild(replyView) + 1, timeServer).root
            }
            // Blink the new comment twice to highlight it
            postDelayedInt(timeHighLight) {

                try {
                    // Each step fires 400 ms after the previous one: tinted at 400 ms, plain at
                    // 800, tinted at 1200 and plain at 1600 after insertion.
                    layoutView.setBackgroundColor(withAlpha(getColorResource(R.color.blue),0.3))
                    postDelayedInt(timeHighLight) {

                        try {
                            layoutView.setBackgroundColor(getColorResource(R.color.commentBackground))
                            postDelayedInt(timeHighLight) {

                                try {
                                    layoutView.setBackgroundColor(withAlpha(getColorResource(R.color.blue),0.3))
                                    postDelayedInt(timeHighLight) {

                                        try {
                                            layoutView.setBackgroundColor(getColorResource(R.color.commentBackground))
                                        } catch (e: Exception) {
                                        }

                                    }

                                } catch (e: Exception) {
                                }

                            }

                        } catch (e: Exception) {
                        }

                    }

                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
            logException(e)
        }

    }


    /**
     * Stops the row runner at its next cancel check, drops the pending timer tick and forgets
     * every tracked row. Views already in the panel stay where they are.
     */
    fun release() {
        try {
            threadTask?.cancel()
            timerHandler?.cancelCallbacks()
            mapHolderComment.clear()
        } catch (e: Exception) {
            logException(e)
        }
    }


    /**
     * Index -1 means append at the end of the panel.
     */
    private fun addLayoutComment(comment: Comment, time: Long): CommentItemBinding {
        return addLayoutComment(comment, -1, time)
    }

    /**
     * Inflates and binds one top-level row, inserts it into rcvComment and registers it for time
     * updates. If binding fails partway, the exception is logged and the partly filled binding is
     * still returned.
     */
    private fun addLayoutComment(comment: Comment, index: Int, time: Long): CommentItemBinding {
        val bindingComment = CommentItemBinding.inflate(LayoutInflater.from(mActivity))
        try {
            bindingComment.imvAvatar.loadImage(comment.avatar)
            // A non-empty forward is appended directly to the name, and both are rendered as HTML.
            if (comment.forward.isNotEmpty()) {
                bindingComment.tvName.setHtmlText(comment.name + comment.forward)
            } else {
                bindingComment.tvName.setHtmlText(comment.name)
            }
            // VIP rows get a different divider background and a visible badge. Non-VIP rows keep
            // whatever the layout defines.
            if (comment.vip) {
                bindingComment.divider.setBackgroundResource(R.drawable.bgCommentVip)
                show(bindingComment.imvVip)
                bindingComment.imvVip.setImageResource(R.drawable.icVip)
            }
            bindingComment.tvComment.setHtmlText(comment.message)
            // The time label starts from the server time of the response. initTimer later rewrites
            // it every ten seconds.
            bindingComment.replyCountView.text = comment.getTimeAgo(time)
            bindingComment.replyView.setTypeReply(comment.replyType)
            bindingComment.divider.setOnLongClickListener {
                showPopupComment(it, comment, bindingComment.root)
                // Returning false reports the long click as not consumed.
                false
            }
            // makeInvisible, used in place of hide, keeps the button's space in the row layout.
            // The click listener is attached either way.
            if (comment.canReply) {
                show(bindingComment.btnReply)
            } else {
                makeInvisible(bindingComment.btnReply)
            }

            bindingComment.btnReply.setOnClickListener {
                actionReplyComment(comment, bindingComment.root)
            }

            if (comment.canLike) {
                show(bindingComment.btnLike)
            } else {
                makeInvisible(bindingComment.btnLike)
            }

            initLikeComment(comment, bindingComment.btnLike)
            bindingComment.btnLike.setOnClickListener {
                actionLikeComment(comment, bindingComment.btnLike)
            }

            val panel = binding.rcvComment
            val rootLayout = bindingComment.root
            val param = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // A position inserts the row there and shifts later rows down, while -1 appends.
            if (index > -1) {
                panel.addView(rootLayout, index, param)
            } else {
                panel.addView(rootLayout, param)
            }
            YoYo.with(Techniques.FadeIn).duration(sleepAddLayoutComment - 50).playOn(rootLayout)

            val mHolderComment = HolderComment(comment, bindingComment, null)
            // Registering the row is what lets initTimer keep its relative time current.
            mapHolderComment[comment.id] = mHolderComment
        } catch (e: Exception) {
            logException(e)
        }

        return bindingComment
    }

    private fun addLayoutCommentReply(comment: Comment, time: Long): CommentDetailBinding {
        return addLayoutCommentReply(comment, -1, time)
    }

    /**
     * Builds a reply row the same way, but without the forward text or VIP styling. Its reply and
     * like controls are always wired, whatever canReply and canLike say.
     */
    private fun addLayoutCommentReply(comment: Comment, index: Int, time: Long): CommentDetailBinding {
        val bindingReply = CommentDetailBinding.inflate(LayoutInflater.from(mActivity))
        try {
            bindingReply.imvAvatar.loadImage(comment.avatar)
            bindingReply.tvName.setHtmlText(comment.name)
            bindingReply.tvComment.setHtmlText(comment.message)
            bindingReply.replyCountView.text = comment.getTimeAgo(time)
            bindingReply.replyView.setTypeReply(comment.replyType)
            bindingReply.divider.setOnLongClickListener {
                // The long-click result is showPopupComment's return value, which is always false.
                showPopupComment(it, comment, bindingReply.root)
            }
            // In this binding timeView acts as the reply button.
            bindingReply.timeView.setOnClickListener {
                actionReplyComment(comment, bindingReply.root)
            }
            initLikeComment(comment, bindingReply.btnLike)
            bindingReply.btnLike.setOnClickListener {
                actionLikeComment(comment, bindingReply.btnLike)
            }
            val panel = binding.rcvComment
            val rootLayout = bindingReply.root
            val param = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (index > -1) {
                panel.addView(rootLayout, index, param)
            } else {
                panel.addView(rootLayout, param)
            }

            YoYo.with(Techniques.FadeIn).duration(sleepAddLayoutComment - 50).playOn(rootLayout)
            val mHolderComment = HolderComment(comment, null, bindingReply)
            mapHolderComment[comment.id] = mHolderComment
        } catch (e: Exception) {
            logException(e)
        }

        return bindingReply
    }

    /**
     * Toggles the like locally before the request. For example, 5 likes not yet liked by this user
     * become 6 liked and the label updates at once. The new state is then sent as "like", and the
     * callback does nothing with the response.
     */
    private fun actionLikeComment(comment: Comment, view: TextView) {
        if (comment.yourLike) {
            comment.like = comment.like - 1
            comment.yourLike = false
        } else {
            comment.like = comment.like + 1
            comment.yourLike = true
        }
        initLikeComment(comment, view)
        val url = IRIS.comment() + "/like"
        val map = HashMap<String, String>()
        map["idComment"] = idComment
        map["titleComment"] = titleComment
        map["commentId"] = comment.id
        map["like"] = comment.yourLike.toString()
        map["channel"] = channel.id

        ApiClient.enqueue(url, map, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {

            }

        })
    }


    /**
     * Only records the target and its row and shows the cancel banner. The message is sent later
     * by sendComment.
     */
    private fun actionReplyComment(comment: Comment, _replyView: RelativeLayout) {
        replyTarget = comment
        replyView = _replyView

        binding.tvReply.setHtmlText("Trả lời <b>${comment.name}</b> • Hủy")
        show(binding.tvReply)
    }

    private fun initComment() {
        binding.btnCommentChannel.setOnClickListener {
            try {
                // Nothing happens while configs is null. Each click builds the menu anew from
                // configs.channel, so the item id equals the list index that changeChannel(Int)
                // reads back.
                configs?.let {
                    val popMenu = PopupMenu(mActivity, binding.btnCommentChannel)
                    var count = 0
                    it.channel.forEach { subChannel ->
                        popMenu.menu.add(count, count, count, subChannel.title)
                        count++
                    }
                    popMenu.setOnMenuItemClickListener { item ->
                        changeChannel(item.itemId)
                        true
                    }
                    popMenu.show()
                }
            } catch (e: Exception) {
                logException(e)
            }

        }

        binding.btnCommentGlobal.setOnClickListener {
            // -1 selects the fixed global channel, which is not part of configs.
            changeChannel(-1)
        }

        binding.btnReceiver.setOnClickListener {
            showNotificationView()
        }
        binding.badge.setOnClickListener {
            try {
                mActivity.showKeyboard(binding.edtMessage)
            } catch (e: Exception) {
            }
        }

        binding.edtMessage.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                try {
                    logDebug("Check Is Setting Person")
                    if (!isSettingPerson()) {
                        binding.edtMessage.clearFocus()
                        showSettingPerson()
                    }
                } catch (e: Exception) {
                }

            }
        }

        // The send button. It sends only when a name is stored, and otherwise opens the person
        // panel.
        binding.image.setOnClickListener {
            if (isSettingPerson()) {
                sendComment()
            } else {
                showSettingPerson()
            }
        }
        binding.tvReply.setOnClickListener {
            replyTarget = null
            replyView = null
            hide(binding.tvReply)
        }
        // Touches that reach the panel itself close the keyboard and are reported as consumed.
        binding.rcvComment.setOnTouchListener { v, event ->
            mActivity.dismissKeyboard()
            true
        }
        blockUI(true)
    }


    /**
     * Index -1 selects the global channel, and any other index is read from configs.channel. A
     * null configs or an out-of-range index throws, which is logged, and the channel stays as it
     * was.
     */
    private fun changeChannel(index: Int) {
        try {
            channel = if (index == -1) {
                Channel("global", "Thế Giới")
            } else {
                configs!!.channel[index]
            }
            changeChannel(channel)
        } catch (e: Exception) {
            logException(e)
        }

    }

    /**
     * Resets the panel for a new channel or thread: it forgets rows, clears the draft and reply,
     * cancels the runner, disables the controls and restarts paging. After one second it removes
     * all rows and reloads. The controls come back only when the next response carries configs.
     */
    private fun changeChannel(channel: Channel) {
        try {
            mapHolderComment.clear()
            makeInvisible(binding.btnReload)
            clearMessage()
            threadTask?.cancel()
            showProgress()
            blockUI(true)
            // An empty token makes the next loadComment request a first page, with the history
            // flag.
            nextPageToken = ""
            postDelayedInt(1000) {
                binding.rcvComment.removeAllViews()
                initData()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Leaves the panel in the state for a new top-level comment with an empty input.
     */
    private fun clearMessage() {
        try {
            replyTarget = null
            replyView = null
            hide(binding.tvReply)
            binding.tvReply.text = ""
            binding.edtMessage.setText("")
        } catch (e: Exception) {
            logException(e)
        }

    }

    /**
     * Switches the panel to another thread, for example from a notification tap. An empty id is
     * ignored. The panel returns to the "new" channel and reloads, and after 1.5 s a banner with
     * the new title fades in over 500 ms and is hidden 5 s after the fade ends.
     */
    private fun changeIdComment(_idComment: String, _titleComment: String) {
        try {
            if (_idComment.isEmpty()) return
            hide(binding.vNotification)
            idComment = _idComment
            titleComment = _titleComment
            channel = Channel("new", "Mới")
            changeChannel(channel)
            binding.tvWarningChannel.text = "-> $_titleComment <-"

            postDelayedInt(1500) {
                try {
                    show(binding.tvWarningChannel)
                    YoYo.with(Techniques.FadeIn).duration(500).onEnd {
                        postDelayedInt(5000) {
                            try {
                                makeInvisible(binding.tvWarningChannel)
                            } catch (e: Exception) {
                            }
                        }
                    }.playOn(binding.tvWarningChannel)
                } catch (e: Exception) {
                    logException(e)
                }

            }
        } catch (e: Exception) {
            logException(e)
        }

    }


    /**
     * The row is removed only after the server reports success, once a 600 ms zoom-out has played.
     * On failure, progress is hidden and the row stays.
     */
    private fun deleteComment(comment: Comment, vComment: View) {
        val url = IRIS.comment() + "/delete"
        val map = HashMap<String, String>()
        map["idComment"] = idComment
        map["titleComment"] = titleComment
        map["commentId"] = comment.id
        map["channel"] = channel.id
        showProgress()
        ApiClient.enqueue(url, map, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    hideProgress()
                    if (request.status == ResponseCode.SUCCESS) {
                        showErrorToast("Đã xóa")
                        YoYo.with(Techniques.ZoomOutRight).duration(600).onEnd {
                            try {
                                binding.rcvComment.removeView(vComment)
                            } catch (e: Exception) {
                            }

                        }.playOn(vComment)
                    }
                } catch (e: Exception) {
                    logException(e)
                }

            }

        })
    }

    /**
     * This request names the comment under the key "id", while like and delete use "commentId".
     */
    private fun reportComment(comment: Comment) {
        val url = IRIS.comment() + "/report"
        val map = HashMap<String, String>()
        map["idComment"] = idComment
        map["titleComment"] = titleComment
        map["channel"] = channel.id
        map["id"] = comment.id

        showProgress()
        ApiClient.enqueue(url, map, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {

                try {
                    hideProgress()
                    if (request.status == ResponseCode.SUCCESS) {
                        showErrorToast("Đã báo cáo cho quản trị viên")
                    }
                } catch (e: Exception) {
                    logException(e)
                }

            }

        })
    }


    /**
     * Shows the comment's fields in a popup 35 × getDp10() wide, centred on the anchor's window.
     * comment.time is multiplied by 1000 before formatDate. Any touch on the content dismisses the
     * popup.
     */
    private fun showInfoComment(comment: Comment, view: View) {
        val tbinding = TextLayoutBinding.inflate(LayoutInflater.from(mActivity))
        tbinding.tvMessage.setHtmlText("ID: ${comment.id}<br>Tên: ${comment.name}<br>Nội dung: ${comment.message}<br>Lượt like: ${comment.like}<br>Thời gian: ${formatDate(comment.time*1000,"HH:mm dd-MM-yyyy")}")
        val popupWindow = PopupWindow()
        popupWindow.contentView = tbinding.root
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.width = getDp10() * 35
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        tbinding.root.setOnTouchListener { v, event ->
            popupWindow.dismiss()
            true
        }

    }

    /**
     * The delete item is added only for the user's own comments. The item ids 0, 2 and 3 double as
     * group and order, and the listener dispatches on them.
     */
    private fun showPopupComment(anchor: View, comment: Comment, commentRow: View):Boolean {
        val message = "Xóa bình luận"
        val popupMenu = PopupMenu(mActivity, anchor)
        if (comment.yourComment) {
            popupMenu.menu.add(0, 0, 0, message)
        }
        popupMenu.menu.add(2, 2, 2, "Báo cáo")
        popupMenu.menu.add(3, 3, 3, "Chi tiết")
        popupMenu.setOnMenuItemClickListener {
            if (it.itemId == 0) {
                deleteComment(comment, commentRow)
            }
            if (it.itemId == 2) {
                reportComment(comment)
            }
            if (it.itemId == 3) {
                showInfoComment(comment, anchor)
            }
            true
        }
        popupMenu.show()
        // Always false, so a long-click caller that returns this value never consumes the event.
        return false
    }



    /**
     * Used with true while a load or channel change is pending, and with false once configs
     * arrive.
     */
    private fun blockUI(block: Boolean) {
        try {
            binding.btnCommentChannel.isEnabled = !block
            binding.btnCommentGlobal.isEnabled = !block
            binding.btnReceiver.isEnabled = !block

            binding.btnPerson.isEnabled = !block
            binding.badge.isEnabled = !block
            binding.edtMessage.isEnabled = !block
            binding.image.isEnabled = !block
            binding.tvReply.isEnabled = !block
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Locks only the compose controls while a send request is in flight, leaving channel and
     * notification controls alone.
     */
    private fun disableViewSendComment(block: Boolean) {
        try {
            binding.edtMessage.isEnabled = !block
            binding.image.isEnabled = !block
            binding.badge.isEnabled = !block
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Holds the id of the newest notification the user has opened. putLastSeenNotification writes
     * the same key.
     */
    private fun getLastSeenNotification(): String = KeyValueStore.getString("LAST_SEEN_NOTIICATION", "")

    /**
     * Runs on every response that carries configs. configs.time is compared with device seconds,
     * so timeOffset is in seconds. initTimer cancels any pending tick before scheduling, so
     * repeated calls keep a single tick chain.
     */
    private fun initConfigs() {
        try {
            blockUI(false)
            initGuideView()
            initNotificationView()
            timeOffset = configs!!.time - Calendar.getInstance().timeInMillis / 1000

            initTimer()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun initGuideView() {
        try {
            // The guide is skipped whenever isAccessibilityOff returns false.
            if (!isAccessibilityOff()) return
            GuideView(mActivity, "GUIDE_COMMENT", 3)
                .addTargetWithImage(binding.btnCommentChannel, "Chọn bình luận mới, bình luận hot,bình luận của tôi", false, R.drawable.icGuide)
                .addTargetWithImage(binding.btnCommentGlobal, "Tổng hợp bình luận tất cả các truyện", false, R.drawable.icGuide)
                .addTarget(binding.btnReceiver, "Thông báo có bình luận mới")
                .addTarget(binding.btnPerson, "Cài đặt tên và ảnh đại diện")
                .withSkipButton().showDelayed(1000)
        } catch (e: Exception) {
            logException(e)
        }

    }



    /**
     * Liked comments get blue text and the filled icon, others the plain colour and icon. A count
     * of 0 shows an empty label instead of "0".
     */
    private fun initLikeComment(comment: Comment, view: TextView) {
        if (comment.yourLike) {
            setTextColorValue(view, colorBlue)
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icLiked, 0)

        } else {
            setTextColorValue(view, colorTextBlank)
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icLike, 0)
        }
        view.text = if (comment.like == 0) "" else comment.like.toString()
    }


    /**
     * Counts the notifications ahead of the last-seen id. For example, ids [c, b, a] with b last
     * seen give 1, so the badge shows "1". If the stored id is not in the list, every notification
     * is counted. Counted entries are marked unseen.
     */
    private fun initNotificationView() {
        binding.caption.text = ""
        if (configs == null) return
        if (configs!!.notification.isEmpty()) return
        val lastNoti = getLastSeenNotification()
        var count = 0
        for (noti in configs!!.notification) {
            if (lastNoti == noti.id) break
            count++
            noti.seen = false
        }
        if (count > 0) {
            binding.caption.text = count.toString()
        }
    }


    private fun initPerson() {
        // The empty listener makes the panel root clickable, so taps on it do not reach the views
        // beneath.
        binding.vPersonRoot.setOnClickListener {}
        binding.btnPerson.setOnClickListener {
            if (configs != null) {
                showSettingPerson()
            }
            mActivity.dismissKeyboard()
        }
        // Closes the avatar grid if it is open, and otherwise closes the whole person panel.
        binding.thumbnail.setOnClickListener {
            if (binding.rcvAvatar.visibility == View.VISIBLE) {
                hideChangeAvatar()
            } else {
                hideSettingPerson()
                mActivity.dismissKeyboard()
            }

        }

        // The save button of the person panel.
        binding.count.setOnClickListener {
            mActivity.dismissKeyboard()
            savePerson()
        }
        binding.imvAvatarPerson.setOnClickListener {
            mActivity.dismissKeyboard()
            showChangeAvatar()
        }
        // Replaces the typed name with a random one from configs. It does nothing while configs is
        // null.
        binding.avatar.setOnClickListener {
            mActivity.dismissKeyboard()
            randNamePerson()
        }
    }

    /**
     * A stored name of more than 2 characters counts as set up. savePerson rejects anything under
     * 3 characters, so every name it saves passes this check.
     */
    private fun isSettingPerson(): Boolean = KeyValueStore.getString("COMMENT_NAME", "").length > 2

    private fun putLastSeenNotification(str: String) {
        KeyValueStore.putString("LAST_SEEN_NOTIICATION", str)
    }

    private fun hideProgress() {
        try {
            makeInvisible(binding.progress)
        } catch (e: Exception) {
            logException(e)
        }

    }

    private fun showProgress() {
        try {
            show(binding.progress)
        } catch (e: Exception) {
            logException(e)
        }

    }

    /**
     * Failures here are swallowed without logging, unlike the main progress helpers.
     */
    private fun hideProgressPerson() {
        try {
            makeInvisible(binding.progressPerson)
        } catch (e: Exception) {

        }

    }

    private fun showProgressPerson() {
        try {
            show(binding.progressPerson)
        } catch (e: Exception) {

        }

    }


    /**
     * Renders one page. An empty list shows the server message only on the first page. Otherwise a
     * runner adds each comment and its replies with a 300 ms sleep before each one, then appends a
     * footer.
     */
    private fun initRcvComment(response: CommentResponse) {

        try {
            val listComment = response.arrComment
            if (listComment.isEmpty()) {
                if (nextPageToken.isEmpty()) {
                    showLongToast(response.message)
                }
            } else {
                val mThread = CoroutineRunner(Runnable {
                    // The token is stored before any row is added, so a load-more tap reads the
                    // next page's token from the field.
                    nextPageToken = response.nextPageToken
                    listComment.forEach { mComment ->
                        SystemClock.sleep(sleepAddLayoutComment)
                        // A cancel from changeChannel or release stops the loop here, but a row
                        // already posted to the UI thread is still added.
                        if (threadTask != null && threadTask!!.isCancelled) {
                            return@Runnable
                        }
                        mActivity.runOnUiThread {
                            addLayoutComment(mComment, response.time)
                        }


                        if (mComment.replyData.isNotEmpty()) {
                            var countReply = 0
                            val replyMax = configs!!.replyMax
                            val sizeReplyData = mComment.replyData.size
                            for (commentReply in mComment.replyData) {
                                // The cap applies only when there are more replies than replyMax.
                                // For example, with replyMax 3 and 5 replies, counts 0 to 2 are
                                // shown and the loop breaks at 3. With 3 or fewer replies, all are
                                // shown.
                                if (sizeReplyData > replyMax) {
                                    if (countReply >= replyMax) {
                                        break
                                    }
                                }

                                SystemClock.sleep(sleepAddLayoutComment)
                                if (threadTask != null && threadTask!!.isCancelled) {
                                    return@Runnable
                                }
                                // Read here, not on the UI thread, which would see later counts.
                                val lastShown = countReply + 1 >= replyMax
                                mActivity.runOnUiThread {
                                    try {
                                        val bindingReply = addLayoutCommentReply(commentReply, response.time)
                                        // With replyMax 3, lastShown becomes true for the third
                                        // reply (2 + 1 >= 3). That row switches to the REPLY_ONE
                                        // style and gets a "more" text appended after it.
                                        if (sizeReplyData > replyMax && lastShown) {
                                            bindingReply.replyView.setTypeReply(ReplyType.REPLY_ONE.toString())
                                            bindingReply.replyCountView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                            val textMore = MyTextView(getAppContext())
                                            textMore.text = "Xem thêm bình luận"
                                            textMore.setTextColor(getColorResource(R.color.blue))
                                            textMore.setTextSize(10f)
                                            textMore.gravity = Gravity.CENTER_VERTICAL
                                            textMore.setOnClickListener { }
                                            val param = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                            // Indents the text by 22 × getDp5() so it lines up
                                            // under the reply rows.
                                            param.setMargins(getDp5() * 22, 0, 0, 0)
                                            binding.rcvComment.addView(textMore, param)
                                        }
                                    } catch (e: Exception) {
                                        logException(e)
                                    }
                                }
                                countReply++
                            }
                        }
                    }

                    // Posted after every row insertion, so the footer lands at the end of the
                    // page.
                    mActivity.runOnUiThread {
                        val textLoadMore = MyTextView(getAppContext())
                        textLoadMore.setTextColor(getColorResource(R.color.blue))
                        textLoadMore.setTextSize(12f)
                        textLoadMore.gravity = Gravity.CENTER
                        val padding = getDp15()
                        textLoadMore.setPadding(padding, padding, padding, padding)

                        if (response.nextPageToken.isNotEmpty()) {
                            textLoadMore.text = "Xem thêm bình luận"
                            // Loads the next page with the stored token and hides the footer
                            // meanwhile. On success the old footer is removed 300 ms later, and
                            // the new page's rows and footer are appended below. On error the
                            // footer reappears.
                            textLoadMore.setOnClickListener {
                                showProgress()
                                makeInvisible(textLoadMore)
                                loadComment(object:IOnApiListener{
                                    override fun onError() {
                                        try {
                                            show(textLoadMore)
                                        } catch (e: Exception) {
                                        }
                                    }

                                    override fun onSuccess() {
                                        postDelayedLong(sleepAddLayoutComment) {
                                            try {
                                                binding.rcvComment.removeView(textLoadMore)
                                            } catch (e: Exception) {
                                            }
                                        }


                                    }

                                })

                            }
                        } else {
                            textLoadMore.text = "--- Đã hiện tất cả bình luận ---"
                            textLoadMore.setOnClickListener { }
                        }
                        val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        binding.rcvComment.addView(textLoadMore, param)
                    }

                })
                // The new runner becomes the one that changeChannel and release cancel.
                threadTask = mThread
                threadTask!!.launch()
            }
        } catch (e: Exception) {
            logException(e)
        }

    }

    /**
     * Fetches one page of up to 10 comments. The listener's onSuccess runs before initRcvComment
     * starts adding rows, and a parse or handling exception reports onError as well.
     */
    private fun loadComment(listener:IOnApiListener?=null) {
        val url = IRIS.comment() + "/get"
        val map = HashMap<String, String>()
        map["idComment"] = idComment
        map["titleComment"] = titleComment
        map["limit"] = "10"
        map["channel"] = channel.id
        map["nextPageToken"] = nextPageToken
        // The history flag is sent only with first-page requests.
        if (nextPageToken == "") {
            map["history"] = "nextPageToken"
        }

        showProgress()
        ApiClient.enqueue(url, map, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    hideProgress()
                    if (request.status == ResponseCode.SUCCESS) {
                        val response = fromJson(request.body, CommentResponse::class.java)
                        // configs are replaced only when the response carries them, and each
                        // replacement re-runs initConfigs.
                        if (response.configs != null) {
                            configs = response.configs
                            initConfigs()
                        }

                        listener?.onSuccess()
                        initRcvComment(response)
                    }else{
                        listener?.onError()
                    }
                } catch (e: Exception) {
                    logException(e)
                    listener?.onError()
                }
            }

        })
    }


    /**
     * The grid is hidden only when the 200 ms fade-out ends.
     */
    private fun hideChangeAvatar() {
        YoYo.with(Techniques.FadeOut).duration(200).onEnd {
            makeInvisible(binding.rcvAvatar)
        }.playOn(binding.rcvAvatar)
    }

    private fun showChangeAvatar() {
        show(binding.rcvAvatar)
        YoYo.with(Techniques.FadeIn).duration(200).playOn(binding.rcvAvatar)

    }

    private fun hideNotificationView() {
        try {
            // Makes the panel visible first so the fade-out always starts from a shown view, even
            // when it was already hidden.
            show(binding.vNotification)
            YoYo.with(Techniques.FadeOut).duration(200).onEnd {
                try {
                    hide(binding.vNotification)
                } catch (e: Exception) {
                }

            }.playOn(binding.vNotification)
        } catch (e: Exception) {
        }

    }

    private fun hideSettingPerson() {
        YoYo.with(Techniques.FadeOut).duration(200).onEnd {

            try {
                makeInvisible(binding.vPersonRoot)
            } catch (e: Exception) {
            }

        }.playOn(binding.vPersonRoot)
    }

    private fun showSettingPerson() {
        // Closes the keyboard, shows the panel and refills its fields and avatar grid from storage
        // and configs on every open.
        mActivity.dismissKeyboard()
        show(binding.vPersonRoot)
        YoYo.with(Techniques.FadeIn).duration(200).playOn(binding.vPersonRoot)
        initPersonInfo()
    }

    /**
     * Opening the panel stores the first notification's id as last seen, so the next
     * initNotificationView counts zero. The adapter is built only once, so it keeps the
     * notification list it was first given.
     */
    private fun showNotificationView() {
        mActivity.dismissKeyboard()
        show(binding.vNotification)
        YoYo.with(Techniques.FadeIn).duration(200).playOn(binding.vNotification)
        binding.icon.setOnClickListener {
            hideNotificationView()
        }
        if (configs == null) return
        if (configs!!.notification.isEmpty()) return
        putLastSeenNotification(configs!!.notification.first().id)

        if (binding.secondList.adapter == null) {
            binding.secondList.layoutManager = LinearLayoutManager(mActivity)

            binding.secondList.adapter = NotificationAdapter(configs!!.notification, object : IOnClickNotification {
                override fun onClickNotification(noti: Notification) {
                    try {
                        changeIdComment(noti.idComment, noti.titleComment)
                    } catch (e: Exception) {
                        logException(e)
                    }
                }

            })
        }
    }


    /**
     * Every 10 s, rewrites the time label of every tracked row. It uses device seconds plus
     * timeOffset, so with device time 5000 and offset 10, getTimeAgo receives 5010. Pending ticks
     * are cancelled before rescheduling, so only one chain runs.
     */
    private fun initTimer() {
        try {
            mapHolderComment.forEach { (commentId, holder) ->
                val time = Calendar.getInstance().timeInMillis / 1000 + timeOffset
                val timeAgo = holder.comment.getTimeAgo(time)
                holder.binding?.replyCountView?.text = timeAgo
                holder.bindingReply?.replyCountView?.text = timeAgo
            }
        } catch (e: Exception) {
            logException(e)
        }

        timerHandler?.cancelCallbacks()
        timerHandler = postDelayedInt(10000){
            initTimer()
        }
    }


    /**
     * Posts the input text with reply data and the stored identity. An empty message is ignored.
     * The compose controls stay disabled until any response arrives.
     */
    private fun sendComment() {
        val message = binding.edtMessage.text.toString()
        if (message.isEmpty()) return

        val url = IRIS.comment() + "/put"
        val map = HashMap<String, String>()
        map["idComment"] = idComment
        map["titleComment"] = titleComment
        map["message"] = message
        map["channel"] = channel.id
        // A top-level post sends reply "". Replying to a comment that itself has a parent sends
        // the target's id plus its parent as replySupper, while replying to a top-level comment
        // sends only the id.
        if (replyTarget == null) {
            map["reply"] = ""
        } else {
            if (replyTarget!!.reply.isNotEmpty()) {
                map["reply"] = replyTarget!!.id
                map["replySupper"] = replyTarget!!.reply
            } else {
                map["reply"] = replyTarget!!.id
            }
        }

        map["replyName"] = replyTarget?.name ?: ""

        // Falls back to "none" when nothing is stored. In practice this runs only after
        // isSettingPerson passed, so a name exists.
        val cacheName = KeyValueStore.getString("COMMENT_NAME", "none")

        val cacheAvatarId = KeyValueStore.getString("COMMENT_AVATAR_ID", "none")
        val cacheAvatarUrl = KeyValueStore.getString("COMMENT_AVATAR_URL", "none")


        map["name"] = cacheName
        map["avatar_id"] = cacheAvatarId
        map["avatar_url"] = cacheAvatarUrl
        map["tag"] = "tag"
        disableViewSendComment(true)
        showProgress()

        ApiClient.enqueue(url, map, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    disableViewSendComment(false)
                    hideProgress()
                    if (request.status == ResponseCode.SUCCESS) {
                        val response = fromJson(request.body, PutCommentResponse::class.java)
                        // Even with a successful HTTP status, the body's own status must be
                        // "success" before the comment is shown. On success the draft and reply
                        // target are cleared.
                        if (response.status == "success") {
                            addLayoutCommentAfterPut(response.comment, response.time)
                            clearMessage()
                        }
                    } else {
                        showShortToast("Lỗi chưa gửi comment được")
                    }
                } catch (e: Exception) {
                    logException(e)
                }
            }
        })


    }

    /**
     * Creates the emoji popup once, bound to the activity's content root and the message input,
     * and toggles it on each call. The shown and dismiss listeners switch the badge icon between
     * keyboard and emoji.
     */
    private fun toggleEmojiKeyboard() {
        try {
            val rootView = mActivity.findViewById<View>(android.R.id.content)
            if (emojiPopup == null) {
                val tag = "Emoji"
                emojiPopup = EmojiPopup(
                    rootView,
                    binding.edtMessage,
                    onEmojiPopupShownListener = OnEmojiPopupShownListener {
                        binding.badge.setImageResource(R.drawable.icKeyboard)
                    },
                    onSoftKeyboardCloseListener = OnSoftKeyboardCloseListener {
                        logDebugTagged(tag, "Closed soft keyboard")
                    },
                    onSoftKeyboardOpenListener = OnSoftKeyboardOpenListener { keyboardHeight ->
                        logDebugTagged(tag, "Opened soft keyboard with height $keyboardHeight")
                    },
                    onEmojiBackspaceClickListener = OnEmojiBackspaceClickListener {
                        logDebugTagged(tag, "Clicked on Backspace")
                    },
                    onEmojiClickListener = OnEmojiClickListener { emoji ->
                        logDebugTagged(tag, "Clicked on Emoji " + emoji.unicode)
                    },
                    onEmojiPopupDismissListener = OnEmojiPopupDismissListener {
                        binding.badge.setImageResource(R.drawable.icEmoji)
                    }
                )
            }
            emojiPopup?.toggle()
        } catch (e: Exception) {
            logException(e)
        }
    }

    private fun randNamePerson() {
        if (configs != null) {
            binding.inputField.setText(configs!!.name.random())
        }
    }

    /**
     * Fills the person panel from stored values. A missing name or avatar is replaced by a random
     * pick from configs, and stays empty while configs is null. The choice is not saved here; only
     * savePerson writes it.
     */
    private fun initPersonInfo() {
        var cacheName = KeyValueStore.getString("COMMENT_NAME", "")

        var cacheAvatarId = KeyValueStore.getString("COMMENT_AVATAR_ID", "")
        var cacheAvatarUrl = KeyValueStore.getString("COMMENT_AVATAR_URL", "")


        if (configs != null) {

            if (cacheName.isEmpty()) {
                cacheName = configs!!.name.random()
            }
            if (cacheAvatarId.isEmpty()) {
                val mAvatar = configs!!.avatar.random()
                cacheAvatarId = mAvatar.id
                cacheAvatarUrl = mAvatar.url
            }
        }


        saveAvatar = Avatar()
        saveAvatar!!.id = cacheAvatarId
        saveAvatar!!.url = cacheAvatarUrl

        binding.inputField.setText(cacheName)
        binding.imvAvatarPerson.loadImage(saveAvatar!!.url)

        binding.label.text = if (isSettingPerson()) "" else "Bạn hãy đặt tên và chọn ảnh avatar"
        binding.count.setText("Lưu")


        if (configs != null) {
            // The grid has three columns, and each item gets a third of the current width. For
            // example, a width of 900 px gives 300 px, and the width reads 0 if the grid has not
            // been laid out yet.
            val itemWidth = binding.rcvAvatar.width / 3
            binding.rcvAvatar.layoutManager = GridLayoutManager(mActivity, 3)
            binding.rcvAvatar.adapter = AvatarAdapter(configs!!.avatar, itemWidth, object : IOnClickAvatar {
                override fun onClickAvatar(avatar: Avatar) {
                    try {
                        saveAvatar = avatar
                        binding.imvAvatarPerson.loadImage(avatar.url)
                        hideChangeAvatar()
                    } catch (e: Exception) {
                        logException(e)
                    }
                }

            })
        }


    }

    /**
     * Stores the avatar and name only when the name has at least 3 characters. The save button
     * then goes blank with a spinner and after 1 s shows the saved state. Nothing is sent to the
     * server here; the values go out with the next sendComment.
     */
    private fun savePerson() {
        val inputText = binding.inputField.text.toString()
        if (inputText.length < 3) {
            showShortToast("Tên phải nhiều hơn 3 ký tự")
            return
        }
        KeyValueStore.putString("COMMENT_AVATAR_ID", saveAvatar!!.id)
        KeyValueStore.putString("COMMENT_AVATAR_URL", saveAvatar!!.url)
        KeyValueStore.putString("COMMENT_NAME", inputText)

        binding.count.text = ""
        showProgressPerson()
        postDelayedInt(1000) {
            try {
                binding.label.text = ""
                binding.count.text = "Đã Lưu"
                hideProgressPerson()
            } catch (e: Exception) {
            }

        }

    }

    companion object {
        /**
         * Needs no panel instance. The listener gets the raw body only on a successful status, and
         * it is never called on failure.
         */
        fun getCountComment(_idComment: String, listener: IOnGetCountComment) {
            val url = IRIS.comment() + "/countComment"
            val map = HashMap<String, String>()
            map["idComment"] = _idComment

            ApiClient.enqueue(url, map, 1, object : ApiCallback {
                override fun onResponse(request: ApiResponse) {
                    if (request.status == ResponseCode.SUCCESS) {

                        listener.onComplete(request.body)
                    }
                }


            })
        }

    }


}
