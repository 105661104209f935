/*
 * Backs the story tab pager with one StoryListFragment per TabHot, titled by that tab's title. The
 * fragment manager calls getItem only when it has no fragment for that page yet.
 */
package story

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import net.valrotra.story.config.TabHot
import net.valrotra.story.view.story.StoryListFragment

class TabPagerAdapter(private val arrTab: ArrayList<TabHot>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    override fun getPageTitle(position: Int): CharSequence = arrTab[position].title

    override fun getItem(position: Int): Fragment =
        StoryListFragment.newTabInstance(arrTab[position])

    override fun getCount(): Int = arrTab.size

}
