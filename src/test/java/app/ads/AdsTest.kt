/*
 * Robolectric tests of how the ad coordinator picks and spaces ads. A network counts as having
 * shown an ad when its canShow has turned false. Each test starts the app through the splash
 * against the test server, with config overrides set before the start. The main looper only moves
 * when advance is called, so every delay in the tests is simulated time.
 */
package app.ads

import android.os.Looper
import app.res.AppBase
import net.valrotra.core.inappbilling.Billing
import net.valrotra.core.inappbilling.BillingDatabase
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.inappbilling.lib.OwnedStore
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.core.view.splash.StartActivity
import net.valrotra.story.model.Story
import net.valrotra.story.view.details.DetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    /**
     * A getter, so each use reads AppBase.instance afresh.
     */
    private val ads get() = AppBase.instance.adsCoordinator

    /** The app as it starts: the splash fetches the config, the main screen opens, the networks load. */
    private fun startApp(): BaseActivity {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(nextStarted(splash).component!!.className) as Class<BaseActivity>
        // After the main screen is set up, 11 simulated seconds pass before the test goes on.
        return Robolectric.buildActivity(main).setup().get().also { advance(11_000) }
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Which networks showed an ad: a shown ad makes its network wait for the config's delay. */
    private fun shown() = listOf(ads.admobManager.canShow, ads.unityManager.canShow, ads.applovinManager.canShow)
        .map { !it }

    @After
    fun unpaid() {
        // Clears the owned-products stub so the VIP state set in one test cannot reach the next.
        BillingProcessor.ownedStore = null
    }

    @Test
    fun openingDetailsShowsAnAdThenNoneWithinTheDelay() {
        val main = startApp()
        val story = Story().apply { id = "1"; title = "Truyện"; link = "truyen" }
        DetailsActivity.open(main, story)
        advance(100)
        assertEquals(listOf(true, false, false), shown())
        // A second open inside the delay leaves AdMob as the only network that has shown, with
        // nothing added.
        DetailsActivity.open(main, story)
        advance(100)
        assertEquals(listOf(true, false, false), shown())
        // Once 61 more seconds pass, every network can show again.
        advance(61_000)
        assertEquals(listOf(false, false, false), shown())
    }

    @Test
    fun networksAreTriedInTheOrderOfTheirLevels() {
        // Unity has level 1, AppLovin level 2 and AdMob level 3, so Unity is asked first.
        server.setConfigOverride("""{"adsAdmobLevel":3,"adsUnityLevel":1,"adsLovinLevel":2}""")
        AdsCoordinator.showAds(startApp())
        advance(100)
        assertEquals(listOf(false, true, false), shown())
    }

    @Test
    fun aNetworkWhoseAdIsStillLoadingPassesToTheNext() {
        server.setConfigOverride("""{"adsAdmobLevel":3,"adsUnityLevel":1,"adsLovinLevel":2}""")
        val main = startApp()
        // Unity's ad is now loading, so the next level, AppLovin, shows instead.
        ads.unityManager.loadAd()
        AdsCoordinator.showAds(main)
        advance(100)
        assertEquals(listOf(false, false, true), shown())
    }

    @Test
    fun noAdForAnExcludedTagOrAVipUser() {
        server.setConfigOverride("""{"adsTagNotShow":"player"}""")
        val main = startApp()
        AdsCoordinator.showAdsWithTag(main, false, "player")
        advance(100)
        assertEquals(listOf(false, false, false), shown())

        // Every product is reported owned, so Billing.init makes the user VIP.
        BillingProcessor.ownedStore = OwnedStore { true }
        Billing.init()
        advance(1_000)
        assertTrue(BillingDatabase.isVip())
        AdsCoordinator.showAdsWithTag(main, true, "")
        advance(100)
        assertEquals(listOf(false, false, false), shown())

        // With the stub removed, restore ends VIP, and the next showAds goes to AdMob again.
        BillingProcessor.ownedStore = null
        Billing.restore()
        advance(1_000)
        AdsCoordinator.showAds(main)
        advance(100)
        assertEquals(listOf(true, false, false), shown())
    }
}
