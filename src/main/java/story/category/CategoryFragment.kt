/*
 * Screen listing story categories in a grid, taking them from the shared StoryStore config.
 * createView inflates the binding that rcvData reads through, so it must run before loadData and
 * initData touch the list.
 */
package story.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.RecyclerBinding
import app.util.announceAccessibility
import app.util.makeInvisible
import app.story.store.StoryStore
import net.valrotra.core.view.base.BaseFragment
import net.valrotra.story.R

class CategoryFragment : BaseFragment() {

    lateinit var adapter: CategoryAdapter
    private val rcvData: RecyclerView get() = binding.recyclerView
    lateinit var binding: RecyclerBinding

    override fun loadData() {
        // Throws if the config has not been loaded into StoryStore yet.
        val config = StoryStore.config!!

        // One less than the resource value, so a value of 3 gives a 2-column grid.
        val columnCount = resources.getInteger(R.integer.columnCount) - 1
        val layoutManager = GridLayoutManager(mActivity, columnCount)

        adapter = CategoryAdapter(mActivity, config.filter.arrCategory)
        rcvData.layoutManager = layoutManager
        rcvData.adapter = adapter
    }

    override fun createView(): View {
        binding = RecyclerBinding.inflate(LayoutInflater.from(mActivity))
        return binding.root
    }

    override fun initData(bundle: Bundle?) {
        btnBack.makeInvisible()
        tvToolbar.text = "Thể Loại"
        announceAccessibility(rcvData, "Đã mở danh sách thể loại, 2 cột cuộn dọc")
    }

    companion object {

        fun newInstance(): CategoryFragment {
            // The arguments bundle stays empty; no parameters are passed to the fragment.
            val args = Bundle()
            val fragment = CategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
