/*
 * Robolectric tests of the main screen, each reaching MainActivity through the splash with the
 * intent the splash started. Helpers find the HomeFragment's view, wait for the home list to fill,
 * and collect every TextView's text under a view in depth-first order. Another helper reads views
 * from the most recently shown dialog. Time moves only through waitFor on the main looper. Stored
 * data such as history or the rate counter is set before openMain, so the screen sees it as it
 * starts. withExitRefused turns the app's process exit into an exception.
 */
package app.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.story.store.StoryStore
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.R
import net.valrotra.story.model.Story
import net.valrotra.story.player.PlayerActivity
import net.valrotra.story.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import java.net.URL
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    /** The splash fetches the config and opens the main screen, as the app starts. */
    private fun openMain(): MainActivity {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
    }

    /**
     * Throws if no HomeFragment has been added.
     */
    private fun MainActivity.home(): View = supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    private fun MainActivity.homeList(): RecyclerView {
        val list = home().findViewById<RecyclerView>(R.id.recyclerList)
        // Blocks until the adapter has more than two rows, which callers need before scrolling or
        // reading rows.
        waitUntil { (list.adapter?.itemCount ?: 0) > 2 }
        return list
    }

    /**
     * Leaf views that are not TextViews add nothing; a ViewGroup adds its children's texts in
     * order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun story(i: Int) = Story().apply { id = "s$i"; link = "s$i"; title = "Truyện $i" }

    /**
     * Always resolves against the latest dialog, so once a second dialog opens, the ids refer to
     * that one.
     */
    private fun dialogView(id: Int): TextView = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun homeShowsBannerHistoryAndGroups() {
        (1..4).forEach { StoryStore.addHistory(story(it)) }
        val main = openMain()
        val list = main.homeList()
        val home = main.home()
        assertEquals(3, home.findViewById<ViewPager2>(R.id.bannerPager).adapter!!.itemCount)
        // The history row holds one grid row of the four stories read.
        assertEquals(3, home.findViewById<RecyclerView>(R.id.rv_history).adapter!!.itemCount)
        // The toolbar slides in once the list scrolls past the banner, and the groups come up.
        val toolbar = home.findViewById<View>(R.id.toolbar)
        // Before any scroll the toolbar is hidden.
        assertEquals(View.GONE, toolbar.visibility)
        // Scrolls down by as many pixels as the list is wide.
        list.scrollBy(0, list.width)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertTrue(texts(list).contains("Truyện Hot"))
    }

    @Test
    fun deleteDataClearsTheLibraryAndRestarts() {
        StoryStore.addHistory(story(1))
        StoryStore.addFavorite(story(2))
        val main = openMain()
        main.home().findViewById<View>(R.id.iconView).performClick()
        dialogView(R.id.btnDeleteData).performClick()
        dialogView(R.id.btnOK).performClick()
        // The OK button reads "OK" again only after the deletion has finished, so the library is
        // checked after that.
        waitUntil { dialogView(R.id.btnOK).text == "OK" }
        assertTrue(StoryStore.getHistory().isEmpty() && StoryStore.getFavorites().isEmpty())
        // A System.exit called during this click throws SecurityException instead of ending the
        // test JVM.
        withExitRefused { dialogView(R.id.btnOK).performClick() }
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(StartActivity::class.java.name, restart.component!!.className)
        // The restart has to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(main.isFinishing)
    }

    @Test
    fun backAsksToShareRateOrLeave() {
        val main = openMain()
        // Back does not finish at once; it opens a dialog whose confirm button reads "THOÁT".
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("THOÁT", dialogView(R.id.btnOK).text)
        dialogView(R.id.btnOK).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun openLibrarySelectsTheLibrary() {
        val main = openMain()
        // Called statically, yet it changes the page of the open activity's pager.
        MainActivity.openLibrary()
        val pager = main.findViewById<ViewPager>(R.id.mainPager)
        assertEquals("Kho Truyện", pager.adapter!!.getPageTitle(pager.currentItem))
    }

    @Test
    fun bannerAdvancesEveryFiveSecondsAndOpensItsStoryInThePlayer() {
        val main = openMain()
        main.homeList()
        val banner = main.home().findViewById<ViewPager2>(R.id.bannerPager)
        assertEquals(0, banner.currentItem)
        // 5 s moves the banner from page 0 to page 1.
        waitFor(5_000)
        assertEquals(1, banner.currentItem)
        // After the last of the three quotes comes the first again.
        waitFor(10_000)
        assertEquals(0, banner.currentItem)
        ((banner.getChildAt(0) as RecyclerView).getChildAt(0)).performClick()
        assertEquals(PlayerActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun failedHomeLoadOffersRetry() {
        // Points the home request at /api/missing; the test then expects the retry view and an
        // empty list.
        server.setConfigOverride("""{"api":{"home":"{base}/api/missing"}}""")
        val main = openMain()
        val retry = main.home().findViewById<View>(R.id.itemContent)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(0, main.home().findViewById<RecyclerView>(R.id.recyclerList).adapter?.itemCount ?: 0)
    }

    @Test
    fun ratePromptComesAfterThreeMinutesWhileAllowanceLasts() {
        // One prompt remains allowed; after it is answered, the stored count reads 0, and the
        // default 5 applies only if the key is missing.
        KeyValueStore.putInt("KEY_COUNT_SHOW_RATE_APP", 1)
        openMain()
        waitFor(180_000)
        dialogView(R.id.caption).performClick()
        // Runs the tasks the click posted.
        waitFor(0)
        assertEquals(0, KeyValueStore.getInt("KEY_COUNT_SHOW_RATE_APP", 5))
        ShadowDialog.reset()
        openMain()
        waitFor(180_000)
        // With the allowance used up, a second start shows no dialog after the same 3 minutes.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun batterySaverPromptOpensItsSettingsUnlessTheConfigTurnsItOff() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        val main = openMain()
        waitFor(0)
        assertTrue(dialogView(R.id.tvMessage).text.contains("tiết kiệm pin"))
        // As on a device: the settings screen answers its action alone, and an intent that no activity matches fails.
        val settings = ComponentName("com.android.settings", "com.android.settings.BatterySaverSettings")
        shadowOf(main.packageManager).addActivityIfNotPresent(settings)
        shadowOf(main.packageManager).addIntentFilterForActivity(settings,
            IntentFilter(Settings.ACTION_BATTERY_SAVER_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Starting an intent that no registered activity matches now throws, so the check below
        // shows that the app's intent resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        dialogView(R.id.btnOK).performClick()
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(main).nextStartedActivity.action)
        ShadowDialog.reset()
        server.setConfigOverride("""{"activeDialogBattery":false}""")
        // With a config stored, the splash opens the main screen while it fetches the new one; stored as fetched, it is off either way.
        KeyValueStore.putString("KEY_CONFIG_23", URL(server.url() + "/config/config.php").readText())
        openMain()
        waitFor(0)
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun waitFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** restartApp ends the process after starting the splash; the test's process stays. */
    private fun withExitRefused(block: () -> Unit) {
        System.setSecurityManager(object : SecurityManager() {
            // All other permission checks are allowed, so only exit is refused.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            block()
        } finally {
            // Always restored, even when block throws.
            System.setSecurityManager(null)
        }
    }
}
