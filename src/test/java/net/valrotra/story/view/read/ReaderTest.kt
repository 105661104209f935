package net.valrotra.story.view.read

import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.config.ConfigStore
import net.valrotra.core.database.KeyValueStore
import net.valrotra.story.R
import net.valrotra.story.config.Const
import net.valrotra.story.model.Chap
import net.valrotra.story.model.Story
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import testing.AppTest
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The reader's tests: the server's config saved as the splash saves it, and a reader opened on a story of the stand-in. */
abstract class ReaderTest : AppTest() {

    private val opened = ArrayList<ActivityController<*>>()

    fun saveServerConfig() {
        KeyValueStore.putString("KEY_CONFIG_23", URL(server.url() + "/config/config.php").readText())
        ConfigStore.refreshConfig()
    }

    /** A story of the stand-in with [chapters] chapters, linked as the server links text chapters. */
    fun story(link: String, chapters: Int) = Story().apply {
        this.link = link
        comment = link
        title = link
        arrChapter = ArrayList((1..chapters).map { n -> Chap().apply { this.link = "$link/$n"; title = "Chương $n" } })
    }

    /** The reader on chapter [index] of [story], as DetailsActivity opens it, once the text has come. */
    fun openReader(story: Story, index: Int): ReadActivity {
        saveServerConfig()
        ReadActivity.prepareStory(story)
        val intent = Intent(RuntimeEnvironment.getApplication(), ReadActivity::class.java)
            .putExtra(Const.KEY_POSITION, index)
        val reader = Robolectric.buildActivity(ReadActivity::class.java, intent).also { opened.add(it) }.setup().get()
        waitUntil { reader.text().isNotEmpty() }
        return reader
    }

    fun <T : android.app.Activity> track(controller: ActivityController<T>): ActivityController<T> = controller.also { opened.add(it) }

    fun ReadActivity.text() = findViewById<TextView>(R.id.readContent).text.toString()

    /** The first lines of a chapter's text in the stand-in's data. */
    fun chapterLines(link: String) = java.io.File("stubs/server/data/chapters/$link.txt").readText().trim().lines()

    fun today(): String = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(Date())

    /** Activities left registered on the EventBus would answer the next test's events. */
    @After
    fun closeActivities() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }
}
