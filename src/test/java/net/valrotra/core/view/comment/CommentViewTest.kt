/*
 * Robolectric tests that drive a CommentView against the test server at server.url(), checking
 * both what the panel shows and what the server then holds. open() stores a reader name unless
 * told not to, builds the view on a main screen, attaches it and waits for the first page to end
 * in one of the two end labels. The helpers find rows by their exact message text, and send()
 * types and clicks the send control. call() and thread() read or write the comment server
 * directly, as another reader by default, so each test can seed data or check the stored thread as
 * raw JSON text.
 */
package net.valrotra.core.view.comment

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.AdIdProvider
import app.binding.ContentBinding
import net.valrotra.story.R
import net.valrotra.core.config.IRIS
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.model.Story
import net.valrotra.story.player.PlayerActivity
import net.valrotra.story.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Snapshot of the child views in index order at the moment of the call, so each read after a
 * change sees the panel afresh.
 */
private val ViewGroup.children get() = (0 until childCount).map { getChildAt(it) }

@RunWith(RobolectricTestRunner::class)
class CommentViewTest : AppTest() {

    /**
     * Text of the panel's last child once a load has finished: this one when no page is left.
     */
    private val all = "--- Đã hiện tất cả bình luận ---"
    /**
     * Last-child text when another page can be loaded; clicking that label asks for the next page.
     */
    private val more = "Xem thêm bình luận"

    /** CommentView on the main screen, as the player builds it, with its first page shown. */
    private fun open(named: Boolean = true): CommentView {
        // open(named = false) skips this, which is how nameMustBeSetBeforePostingAndLongerThanTwo
        // reaches the name prompt.
        if (named) KeyValueStore.putString("COMMENT_NAME", "Bạn Đọc")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = CommentView(activity, "tam-cam", "Tấm Cám")
        view.initView()
        view.initData()
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view.binding.root)
        // Returns only after the first page has been fully added.
        waitForEnd(view)
        return view
    }

    /**
     * Either end label as the panel's last child marks a finished page load.
     */
    private fun waitForEnd(view: CommentView) = waitUntil { last(view) == all || last(view) == more }

    /**
     * Null when the panel is empty or its last child is not a plain TextView; comment rows are
     * layouts, so this only matches an end label.
     */
    private fun last(view: CommentView) = (view.binding.panel.children.lastOrNull() as? TextView)?.text?.toString()

    /** The messages shown, top to bottom (comments and replies). */
    private fun messages(view: CommentView) =
        view.binding.panel.children.mapNotNull { it.findViewById<TextView>(R.id.contentView)?.text?.toString() }

    /**
     * Matches the exact message text and takes the topmost row; it throws NoSuchElementException
     * if no row shows it.
     */
    private fun row(view: CommentView, message: String) =
        view.binding.panel.children.first { it.findViewById<TextView>(R.id.contentView)?.text?.toString() == message }

    /**
     * The text must be set before the click, since the click sends whatever the input holds at
     * that moment.
     */
    private fun send(view: CommentView, text: String) {
        view.binding.searchInput.setText(text)
        view.binding.image.performClick()
    }

    /** A call to the comment server as another reader (or as this install when [uuid] says so). */
    private fun call(action: String, vararg p: Pair<String, String>, uuid: String = "other"): String =
        URL(server.url() + "/comment/comment.php/$action?" + (p.toList() + ("uuid" to uuid))
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }).readText()

    /**
     * Raw JSON of up to 50 comments of the "new" channel; tests search it as text, so their
     * fragments rely on the server's key order and spacing.
     */
    private fun thread(id: String = "tam-cam") = call("get", "idComment" to id, "channel" to "new", "limit" to "50")

    @Test
    fun playerShowsTheCountAndOpensThePanel() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PlayerActivity.start(host, Story().apply { id = "tam-cam"; link = "tam-cam"; comment = "tam-cam"; title = "Tấm Cám" })
        val player = Robolectric.buildActivity(PlayerActivity::class.java, nextStarted(host)).setup().get()
        // The status text must equal the server's countComment answer character for character.
        waitUntil { player.binding.statusText.text.toString() == call("countComment", "idComment" to "tam-cam") }
        player.binding.footerPanel.performClick()
        // The comment panel is the last child added to infoCard once the footer is clicked.
        val panel = ContentBinding.bind(player.binding.infoCard.getChildAt(player.binding.infoCard.childCount - 1)).panel
        waitUntil { (panel.children.lastOrNull() as? TextView)?.text?.toString() == all }
        assertEquals("Ai còn nhớ bài hát chim vàng anh không?", panel.children.first().findViewById<TextView>(R.id.contentView).text.toString())
    }

    @Test
    fun firstPageLoadsThenPagesOn() {
        // Ten posts by another reader fill the first page, newest first, and push the seed comment
        // off it.
        repeat(10) { call("put", "idComment" to "tam-cam", "titleComment" to "Tấm Cám", "message" to "note $it", "reply" to "") }
        val view = open()
        assertEquals(more, last(view))
        assertEquals("note 9", messages(view).first())
        assertFalse(messages(view).contains("Ai còn nhớ bài hát chim vàng anh không?"))
        // The last child is the "more" label here.
        view.binding.panel.children.last().performClick()
        waitUntil { last(view) == all }
        // messages is ordered top to bottom, so size - 2 is the next-to-last message once every
        // page is shown.
        assertEquals("Đọc lại truyện tuổi thơ, vẫn thấy thương cô Tấm.", messages(view)[messages(view).size - 2])
    }

    @Test
    fun postedCommentShowsOnTopAndServerKeepsIt() {
        val view = open()
        send(view, "Hay quá")
        waitUntil { messages(view).first() == "Hay quá" }
        // The input is emptied once the post succeeds.
        assertEquals("", view.binding.searchInput.text.toString())
        assertTrue(thread().contains("\"message\":\"Hay quá\""))
    }

    @Test
    fun replyShowsUnderItsComment() {
        val view = open()
        val parent = "Ai còn nhớ bài hát chim vàng anh không?"
        // Clicking a row's timeView starts a reply to that row, which shows the hint.
        row(view, parent).findViewById<View>(R.id.timeView).performClick()
        assertEquals(View.VISIBLE, view.binding.hint.visibility)
        send(view, "Nhớ chứ")
        // The reply is placed directly under its parent row.
        waitUntil { messages(view).indexOf("Nhớ chứ") == messages(view).indexOf(parent) + 1 }
        // The parent seed comment has id c3 on the server.
        assertTrue(thread().contains("\"message\":\"Nhớ chứ\",\"reply\":\"c3\""))
    }

    @Test
    fun likeChangesTheCountBothWays() {
        val view = open()
        val like = row(view, "Ai còn nhớ bài hát chim vàng anh không?").findViewById<TextView>(R.id.likeCountView)
        // The seed comment starts with 2 likes.
        assertEquals("2", like.text.toString())
        like.performClick()
        // The count changes at once on click, before the server answers; the server's copy is
        // awaited separately below.
        assertEquals("3", like.text.toString())
        waitUntil { thread().contains("\"like\":3") }
        like.performClick()
        assertEquals("2", like.text.toString())
        // A second click takes the like back, on screen at once and then on the server.
        waitUntil { !thread().contains("\"like\":3") }
    }

    @Test
    fun emptyMessageIsNotSent() {
        val view = open()
        val shown = messages(view)
        send(view, "")
        // A message that goes out shows the progress and locks the input until the answer.
        assertEquals(View.INVISIBLE, view.binding.progress.visibility)
        assertTrue(view.binding.searchInput.isEnabled)
        // No row was added.
        assertEquals(shown, messages(view))
    }

    @Test
    fun unreadBadgeCountsOnlyNoticesNewerThanTheLastSeen() {
        // Posted with this install's uuid so that the replies below count as notices to this
        // reader; the new comment id is taken from the JSON answer, and !! fails the test if none
        // is found.
        val mine = Regex("\"id\":\"(c\\d+)\"").find(call("put", "idComment" to "tam-cam", "titleComment" to "Tấm Cám",
            "message" to "của tôi", "reply" to "", uuid = AdIdProvider.getUuid()))!!.groupValues[1]
        repeat(2) { call("put", "idComment" to "tam-cam", "titleComment" to "Tấm Cám", "message" to "đáp $it", "reply" to mine) }
        val view = open()
        // Two replies from another reader give a badge of 2.
        assertEquals("2", view.binding.caption.text.toString())
        view.binding.check.performClick()
        // Opening the notice list records what has been seen.
        waitUntil { view.binding.secondList.adapter?.itemCount == 2 }
        call("put", "idComment" to "tam-cam", "titleComment" to "Tấm Cám", "message" to "đáp nữa", "reply" to mine)
        // A fresh view counts only the one reply that came after the list was opened.
        assertEquals("1", open().binding.caption.text.toString())
    }

    @Test
    fun nameMustBeSetBeforePostingAndLongerThanTwo() {
        val view = open(named = false)
        view.binding.image.performClick()
        // Sending with no stored name opens the name row instead of posting.
        assertEquals(View.VISIBLE, view.binding.extraRow.visibility)
        // Two characters are rejected with the toast checked below.
        view.binding.inputField.setText("ab")
        view.binding.count.performClick()
        assertTrue((ShadowToast.getLatestToast().view as TextView).text.endsWith("Tên phải nhiều hơn 3 ký tự"))
        // The avatar fills in one of the listed names.
        view.binding.avatar.performClick()
        assertTrue(view.binding.inputField.text.toString() in listOf("Mèo Lười", "Cú Đêm", "Gió Chiều", "Lá Thu", "Sóc Nhỏ", "Mây Trắng"))
        view.binding.count.performClick()
        // Confirming stores the chosen name under the same key that open() writes.
        assertEquals(view.binding.inputField.text.toString(), KeyValueStore.getString("COMMENT_NAME"))
        // Back is consumed while the name row is open and closes it; once it is closed, back is no
        // longer taken.
        assertTrue(view.backPress())
        waitUntil { view.binding.extraRow.visibility != View.VISIBLE }
        assertFalse(view.backPress())
    }

    @Test
    fun onlyOwnCommentsOfferDelete() {
        val view = open()
        send(view, "xoá tôi")
        waitUntil { messages(view).first() == "xoá tôi" }
        // A long click on a row's dividerView opens its popup menu; another reader's comment
        // offers no delete.
        row(view, "Ai còn nhớ bài hát chim vàng anh không?").findViewById<View>(R.id.dividerView).performLongClick()
        assertEquals(listOf("Báo cáo", "Chi tiết"), items())
        row(view, "xoá tôi").findViewById<View>(R.id.dividerView).performLongClick()
        assertEquals(listOf("Xóa bình luận", "Báo cáo", "Chi tiết"), items())
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // findItem looks items up by id, not position: id 0 is the delete item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(0))
        waitUntil { !messages(view).contains("xoá tôi") }
        assertFalse(thread().contains("xoá tôi"))
    }

    /**
     * Titles of the latest popup menu, in menu order.
     */
    private fun items() = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    @Test
    fun failedLoadOffersReload() {
        val good = IRIS.server
        // A wrong path makes the first load fail, which shows the reload footer.
        IRIS.server = good + "/down"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = CommentView(activity, "tam-cam", "Tấm Cám").apply { initView(); initData() }
        waitUntil { view.binding.footer.visibility == View.VISIBLE }
        // The server is restored before the reload click, so only the first load fails.
        IRIS.server = good
        view.binding.footer.performClick()
        waitForEnd(view)
        // The footer hides again after a successful reload.
        assertEquals(View.INVISIBLE, view.binding.footer.visibility)
    }

    @Test
    fun channelsSwitchTheList() {
        val view = open()
        assertEquals("Ai còn nhớ bài hát chim vàng anh không?", messages(view).first())
        view.binding.title.performClick()
        // The title opens the channel menu.
        assertEquals(listOf("Mới", "Nổi bật", "Của tôi"), items())
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Position 1 is "Nổi bật", whose first row is checked below.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        waitUntil { messages(view).firstOrNull() == "Đọc lại truyện tuổi thơ, vẫn thấy thương cô Tấm." }
        // The second load restarts the time-ago tick: the times are written once each 10 s, not once per load.
        var ticks = 0
        row(view, "Đọc lại truyện tuổi thơ, vẫn thấy thương cô Tấm.").findViewById<TextView>(R.id.infoView)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) { ticks++ }
            })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Ten seconds of clock give exactly one rewrite, so only one tick runs after the channel
        // switch.
        assertEquals(1, ticks)
        view.binding.subtitle.performClick()
        waitUntil { messages(view).contains("Hóng chương mới quá tác giả ơi!") }
    }

    @Test
    fun longThreadsShowOnlyTheFirstReplies() {
        // c1 is the seed thread that has one reply already: three more make four, over replyMax.
        repeat(3) { call("put", "idComment" to "tam-cam", "titleComment" to "Tấm Cám", "message" to "thêm $it", "reply" to "c1") }
        // The seed thread c1 now has four replies, over the limit shown.
        val view = open()
        assertTrue(messages(view).containsAll(listOf("thêm 0", "thêm 1")))
        assertFalse(messages(view).contains("thêm 2"))
        // A "more" label appears inside the list, under the cut thread; dropLast(1) leaves out the
        // panel's own end label.
        assertTrue(view.binding.panel.children.dropLast(1).any { (it as? TextView)?.text?.toString() == more })
    }
}
