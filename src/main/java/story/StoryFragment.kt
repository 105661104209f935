/*
 * Shows a tabbed pager with one tab per hot-tab entry in StoryStore's config. createView inflates
 * the binding and initData builds the tabs from it. createView must run first, because binding is
 * lateinit and both viewPager and tabLayout read it.
 */
package story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.binding2.TabPagerBinding
import app.font.FontManager
import app.story.store.StoryStore
import net.valrotra.core.view.base.BaseFragment
import net.valrotra.core.widget.smarttablayout.SmartTabLayout

class StoryFragment : BaseFragment() {

    companion object {
        fun newInstance() = StoryFragment()
    }

    override fun loadData() {

    }

    lateinit var binding: TabPagerBinding

    private val viewPager: ViewPager get() = binding.viewPager

    private val tabLayout: SmartTabLayout get() = binding.smartTabs

    private fun setupTabs() {
        // The !! throws if the config is still null.
        val tabHot = StoryStore.config!!.tabHot
        viewPager.adapter = TabPagerAdapter(tabHot, childFragmentManager)
        // A limit equal to the tab count keeps every created tab page alive.
        viewPager.offscreenPageLimit = tabHot.size
        tabLayout.setTypeface(FontManager.tabTypeface())
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun createView(): View {
        binding = TabPagerBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupTabs()
    }
}
