/*
 * Starts the app the way a user would, then checks the subscription dialog, the donation dialog
 * and the in-app browser under Robolectric. Tests make a user paid by installing an OwnedStore on
 * BillingProcessor; the @After method removes it so the next test starts unpaid. Paid status
 * decides whether the player shows an ad, how many chapter downloads ChapterAdapter allows, and
 * whether the subscription dialog lists plans or the owned plan. Billing work is driven by
 * advancing the main looper's clock, and each dialog is read from the latest one ShadowDialog has
 * recorded.
 */
package net.valrotra.core.inappbilling

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.anyAdShown
import net.valrotra.story.R
import com.google.gson.Gson
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.inappbilling.donate.DonateDB
import net.valrotra.core.inappbilling.donate.MyDonate
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.inappbilling.lib.OwnedStore
import net.valrotra.core.inappbilling.lib.PurchaseData
import net.valrotra.core.inappbilling.lib.PurchaseInfo
import net.valrotra.core.view.BrowserActivity
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.database.api.response.ArrStoryResponse
import net.valrotra.story.player.ChapterAdapter
import net.valrotra.story.player.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import java.net.URL
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BillingTest : AppTest() {

    @After
    fun unpaid() {
        // Clears the fake owned store so paid status does not leak into the next test.
        BillingProcessor.ownedStore = null
    }

    /**
     * Moves only the main looper's clock forward, running whatever was posted within that time.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The app as it starts: the splash fetches the config, the main screen opens, billing and the ad networks start. */
    private fun startApp(): BaseActivity {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(nextStarted(splash).component!!.className) as Class<BaseActivity>
        // The 11 s advance lets the work that start posts, billing setup included, run before a
        // test looks at it.
        return Robolectric.buildActivity(main).setup().get().also { advance(11_000) }
    }

    /** The player as the app opens it, on an audio story from the server. */
    private fun openPlayer(main: BaseActivity): ActivityController<PlayerActivity> {
        val story = Gson().fromJson(URL(server.url() + "/api/story?id=tam-cam").readText(), ArrStoryResponse::class.java).arrStory[0]
        // PlayerActivity.start is the app's own way in; building from the resulting intent gives
        // the player the same extras.
        PlayerActivity.start(main, story)
        return Robolectric.buildActivity(PlayerActivity::class.java, nextStarted(main)).setup()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun chapters(player: PlayerActivity): ChapterAdapter {
        // The chapter list's adapter is set only once the player has loaded the story, so the
        // lookup is repeated until it is found.
        val list = { views(player.window.decorView).filterIsInstance<RecyclerView>().firstNotNullOfOrNull { it.adapter as? ChapterAdapter } }
        waitUntil { list() != null }
        return list()!!
    }

    private fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Reads a TextView's text from the dialog shown most recently.
     */
    private fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun vipDialogFromThePlayerShowsPlansAndASubscribeEndsCancelled() {
        val main = startApp()
        // Right after start the main screen shows no ad; the unpaid player then does.
        assertFalse(anyAdShown())
        val player = openPlayer(main)
        advance(100)
        assertTrue(anyAdShown())

        // The shuffle panel opens the subscription dialog; three seconds let it load the plans.
        player.get().binding.shufflePanel.performClick()
        advance(3_000)
        assertEquals(
            listOf("Vip Green : 30.000 VNĐ for 1 month", "Vip Gold : 80.000 VNĐ for 3 month", "Vip Diamond : 145.000 VNĐ for 6 month"),
            listOf(R.id.progressText1, R.id.progressText2, R.id.progressText4).map(::text))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressText1).performClick()
        // Tapping a plan shows this status while the purchase flow starts.
        assertEquals("Connecting...", text(R.id.progressText24))
        // Pausing and resuming the player stands in for coming back from the purchase screen with
        // nothing bought.
        player.pause().resume()
        advance(3_000)
        // The user is still not VIP, the dialog stops loading and shows its plan rows again, and
        // downloads stay at three.
        assertFalse(BillingDatabase.isVip())
        assertNotEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressRow1).visibility)
        assertEquals(3, chapters(player.get()).maxDownloads)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressText20).performClick()
        // The terms link in the dialog opens a screen whose KEY_BUNDLE_LINK is the server's terms
        // page.
        assertEquals(server.url() + "/pages/terms.html", nextStarted(player.get()).getStringExtra("KEY_BUNDLE_LINK"))
    }

    @Test
    fun aPaidUserIsVipQueuesTenDownloadsSeesNoAdAndHisPlan() {
        // A purchase of the 3-month plan SUB_3, marked as renewing and completed, with order id
        // GPA.3.
        val bought = PurchaseData().apply { productId = BillingSubs.SUB_3; orderId = "GPA.3"; purchaseTime = Date(); autoRenewing = true; purchaseState = "PurchasedSuccessfully" }
        // The store owns only SUB_3 and answers every purchaseInfo call with the same purchase.
        BillingProcessor.ownedStore = object : OwnedStore {
            override fun owns(productId: String) = productId == BillingSubs.SUB_3
            override fun purchaseInfo(productId: String) = PurchaseInfo("{}", bought)
        }
        val main = startApp()
        assertTrue(BillingDatabase.isVip())
        val player = openPlayer(main)
        advance(100)
        assertFalse(anyAdShown())
        // A paid user gets no ad in the player and ten chapter downloads instead of three.
        assertEquals(10, chapters(player.get()).maxDownloads)

        player.get().binding.shufflePanel.performClick()
        advance(3_000)
        // For a paid user the plan rows are hidden, and the dialog shows the owned plan's name and
        // order id instead.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.progressRow1).visibility)
        assertEquals(listOf("Vip Gold", "GPA.3"), listOf(R.id.progressTitle, R.id.progressText7).map(::text))
    }

    @Test
    fun withoutBillingTheVipDialogAsksToTryLater() {
        val main = startApp()
        // With no billing processor the dialog cannot load plans, so it asks the user to try again
        // later.
        Billing.bp = null
        BillingVipDialog(main).show()
        advance(3_000)
        assertEquals("Vui lòng thử lại sau", text(R.id.progressText25))
    }

    @Test
    fun anUnsyncedDonationIsPostedAtStart() {
        // Seeds the stored donations with one entry that has not been marked as posted to the
        // server.
        KeyValueStore.putString("ARRAY_PURCHASE", Gson().toJson(listOf(MyDonate().apply { donateId = "GPA.7"; productId = "product2"; name = "Hoa"; message = "Hay lắm" })))
        startApp()
        // Start posts the pending donation and marks it as posted; the server's donation history
        // then holds its message.
        waitUntil { DonateDB.getArrMyDonate()[0].postToServer }
        assertTrue(URL(server.url() + "/billing/billing.php/history").readText().contains("Hay lắm"))
    }

    @Test
    fun donateDialogOpenedByACallerListsProductsAndHistoriesAndAPurchaseEndsCancelled() {
        val main = startApp()
        BillingDonateDialog(main).show()
        val dialog = ShadowDialog.getLatestDialog()
        // The product list loads within 1.5 s and shows three products with their prices.
        advance(1_500)
        assertTrue(texts(dialog.window!!.decorView).containsAll(
            listOf("Iced tea", "10.000 VNĐ", "A coffee", "20.000 VNĐ", "A lunch", "40.000 VNĐ")))

        // The header opens the form for the donor's name and message; the message goes in the
        // field with id phoneEdit.
        dialog.findViewById<View>(R.id.headerLayout).performClick()
        dialog.findViewById<EditText>(R.id.nameEdit).setText("Hoa")
        dialog.findViewById<EditText>(R.id.phoneEdit).setText("Cảm ơn nhóm")
        // The purchase tap is answered as cancelled: loading and the extra layout end hidden, the
        // name is kept for next time, and no donation is recorded.
        dialog.findViewById<View>(R.id.reviewText).performClick()
        advance(1_000)
        val products = dialog.findViewById<View>(R.id.section1)
        assertNotEquals(View.VISIBLE, products.findViewById<View>(R.id.loadingIndicator).visibility)
        assertNotEquals(View.VISIBLE, products.findViewById<View>(R.id.extraLayout).visibility)
        assertEquals("Hoa", DonateDB.getLastName())
        assertTrue(DonateDB.getArrMyDonate().isEmpty())

        dialog.findViewById<View>(R.id.statsText1).performClick()
        val all = dialog.findViewById<View>(R.id.section2).findViewById<RecyclerView>(R.id.list)
        // The all-donations tab lists the server's three entries.
        waitUntil { all.adapter?.itemCount == 3 }
        dialog.findViewById<View>(R.id.statsText2).performClick()
        val mine = dialog.findViewById<View>(R.id.section3)
        // This user's own tab is empty and says so.
        waitUntil { "Empty Data" in texts(mine) }
        assertEquals(0, mine.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun browserLoadsThePageAndBackWalksItsHistory() {
        val main = startApp()
        val terms = server.url() + "/pages/terms.html"
        val privacy = server.url() + "/pages/privacy.html"
        // The last argument is false here; the test expects links in the page to be blocked.
        BrowserActivity.start(main, "Terms of Use", terms, false)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, nextStarted(main)).setup().get()
        val web = browser.findViewById<WebView>(R.id.webView)
        // The browser loads the given URL and shows the given title in its toolbar.
        assertEquals(terms, shadowOf(web).lastLoadedUrl)
        assertEquals("Terms of Use", browser.findViewById<TextView>(R.id.tvToolbar).text.toString())

        // The page loaded, then the user followed a link in it.
        shadowOf(web).pushEntryToHistory(terms)
        shadowOf(web).pushEntryToHistory(privacy)
        // With two history entries, Back goes to the previous page instead of closing.
        browser.onBackPressed()
        assertEquals(terms, web.url)
        assertFalse(browser.isFinishing)
        // With one entry left, Back finishes the activity.
        browser.onBackPressed()
        assertTrue(browser.isFinishing)

        // Links load only where the caller allows clicks.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, privacy))
        BrowserActivity.start(main, "Terms of Use", terms, true)
        val clickable = Robolectric.buildActivity(BrowserActivity::class.java, nextStarted(main)).setup().get().findViewById<WebView>(R.id.webView)
        @Suppress("DEPRECATION")
        assertFalse(shadowOf(clickable).webViewClient.shouldOverrideUrlLoading(clickable, privacy))
    }
}
