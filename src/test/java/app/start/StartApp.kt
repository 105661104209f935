package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.config.ConfigStore
import net.valrotra.core.view.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.AppTest
import java.io.File

/**
 * The start command (see README): Robolectric creates the manifest's Application, then this opens
 * the launcher activity against the story server stand-in and follows each activity that the app
 * opens, printing it and writing a PNG of its screen to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("Story server stand-in: ${server.url()}")
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName("net.valrotra.story", StartActivity::class.java.name)
        var steps = 0
        while (intent != null && steps++ < 5) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            // The splash is not made visible: the window's own frames would spin while it holds the screen.
            val controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume()
            if (cls != StartActivity::class.java) controller.visible()
            val activity = controller.get()
            println("Reached ${cls.simpleName}")
            settle()
            screenshot(activity)
            intent = try {
                nextStarted(activity)
            } catch (e: AssertionError) {
                null
            }
            if (activity is StartActivity && ConfigStore.loadConfig() != null) {
                println("StartActivity fetched the config from ${server.url()}")
            }
            intent?.let { println("${cls.simpleName} opened ${it.component?.className ?: it.action}") }
        }
    }

    /** Lets the screen load what it asks the server for. */
    private fun settle() = repeat(20) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(50)
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }
}
