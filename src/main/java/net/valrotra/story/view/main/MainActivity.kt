package net.valrotra.story.view.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import net.valrotra.core.view.base.BaseActivity

/** The main screen that the splash opens. */
class MainActivity : BaseActivity() {

    override fun getContentView(): View = FrameLayout(this)

    override fun initArguments(arguments: Bundle?) {}

    override fun loadData() {}
}
