/*
 * Runs the story search screen, where the user chooses between a keyword form (title and author)
 * and an option form (sort, status and category spinners). A tab bar drives two hidden radio
 * buttons, and their check listener shows the matching fields. Every input change rebuilds a
 * one-line summary, and text fields of three or more characters fetch autocomplete suggestions. A
 * search checks the input, animates the form away, and after a delay swaps a fresh result list
 * into a child container. Scrolling that list down hides the form again, and the toolbar's more
 * button toggles it back with a slide animation.
 */
package app.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding2.FilterFormBinding
import app.binding2.RefreshListBinding
import callback.EventCallback
import app.font.FontManager
import ui.guide.GuideView
import net.valrotra.story.R
import app.config.AppConfig
import app.story.store.StoryStore
import app.story.sync.StoryRepository
import app.paging.LoadMore
import app.tab.OnTabSelectListener
import app.time.ViewVisibilityAnimator
import app.util.cancelDownloads
import app.util.dpIntToPx
import app.util.hide
import app.util.isAccessibilityOff
import app.util.logException
import app.util.makeInvisible
import app.util.postDelayedInt
import app.util.show
import app.util.showShortToast
import app.util.stripDiacritics
import net.valrotra.core.view.base.BaseFragment
import net.valrotra.core.widget.tab.SegmentTabLayout
import net.valrotra.core.widget.text.MyEditText
import net.valrotra.core.widget.text.MyTextView
import net.valrotra.story.config.FilterStory
import net.valrotra.story.model.Story
import net.valrotra.story.view.story.StoryListFragment
import retrofit2.Call
import java.util.Locale

// The names that this fragment gives the views of its binding and of the result list.
private val FilterFormBinding.spSort get() = firstSpinner
private val FilterFormBinding.spStatus get() = secondSpinner
private val FilterFormBinding.spCategory get() = thirdSpinner
private val FilterFormBinding.btnCancel get() = firstText
private val FilterFormBinding.btnFilter get() = secondText
private val FilterFormBinding.vFilter get() = contentLayout
private val FilterFormBinding.tvSearch get() = captionText
private val FilterFormBinding.rbOption get() = optionRadio
private val FilterFormBinding.rbKeyword get() = keywordRadio
private val FilterFormBinding.rgType get() = radioGroup
private val FilterFormBinding.edtTitle get() = titleInput
private val FilterFormBinding.edtAuthor get() = authorInput
private val RefreshListBinding.recyclerView get() = recyclerList

@SuppressLint("SetTextI18n")
class SearchFragment : BaseFragment() {

    /**
     * The current child result list; it is removed before each new search and replaced in
     * runSearch.
     */
    private var resultFragment: StoryListFragment? = null
    /**
     * Last suggestion request returned by the repository; performSearch cancels it so a late
     * answer cannot pop suggestions over the results.
     */
    private var pendingCall: Call<*>? = null
    lateinit var binding: FilterFormBinding
    private val sortSpinner: Spinner get() = binding.spSort
    private val statusSpinner: Spinner get() = binding.spStatus
    private val categorySpinner: Spinner get() = binding.spCategory
    private val cancelButton: MyTextView get() = binding.btnCancel
    private val filterButton: MyTextView get() = binding.btnFilter
    private val filterLayout: LinearLayout get() = binding.vFilter
    private val searchView: MyTextView get() = binding.tvSearch
    private val optionRadio: RadioButton get() = binding.rbOption
    private val keywordRadio: RadioButton get() = binding.rbKeyword
    private val typeGroup: RadioGroup get() = binding.rgType
    private val titleEdit: MyEditText get() = binding.edtTitle
    private val authorEdit: MyEditText get() = binding.edtAuthor
    private val tabLayout: SegmentTabLayout get() = binding.segmentTabs
    /**
     * Passed to every suggestion load; while its blocked flag is set, loadSuggestions returns
     * before any request is made.
     */
    private val suggestGate = LoadMore()

    lateinit var arrSort: ArrayList<FilterStory>
    lateinit var arrStatus: ArrayList<FilterStory>
    lateinit var arrCategory: ArrayList<FilterStory>

    /**
     * Each selection stays null until its spinner first reports a selection, so code that reads
     * these must run after the adapters have delivered position 0.
     */
    private var selectedSort: FilterStory? = null
    private var selectedStatus: FilterStory? = null
    private var selectedCategory: FilterStory? = null
    /**
     * True only between the start and end callbacks of a show or hide animation; both animation
     * methods refuse to start while it is set, so the two cannot overlap.
     */
    private var animating = false
    lateinit var animBtnMore: ViewVisibilityAnimator

    companion object {
        fun newInstance() = SearchFragment().apply {
            arguments = Bundle()
        }
    }

    override fun createView(): View = FilterFormBinding.inflate(LayoutInflater.from(mActivity)).apply { binding = this }.root

    override fun loadData() {

    }

    override fun initData(bundle: Bundle?) {
        tvToolbar.text = "Tìm Truyện"
        btnBack.makeInvisible()
        // The more button fades in and out instead of vanishing; with hidden visibility INVISIBLE
        // it keeps its space in the toolbar while hidden.
        animBtnMore = ViewVisibilityAnimator(btnMore)
        animBtnMore.addHideEffects(
            ViewVisibilityAnimator.AnimationEffect.FADE_OUT
        )
        animBtnMore.addShowEffects(
            ViewVisibilityAnimator.AnimationEffect.FADE_IN
        )
        animBtnMore.hiddenVisibility = View.INVISIBLE

        val paddingTool = 13.dpIntToPx()
        btnMore.setPadding(paddingTool, paddingTool, paddingTool, paddingTool)
        btnMore.setImageResource(R.drawable.moreIcon)
        btnMore.show()
        btnMore.setOnClickListener { v: View -> onMoreClick(v) }

        val config = StoryStore.config
        // The filter lists come from the loaded store config, which must be present before this
        // screen initialises.
        val filter = config!!.filter

        titleEdit.setHint("Tên Truyện")
        authorEdit.setHint(if (AppConfig.isReaderMode) "Giọng đọc" else "Tác giả")
        arrSort = filter.arrSort
        sortSpinner.adapter = FilterAdapter(mActivity, arrSort)
        sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedSort = arrSort[position]
                updateSearchSummary()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        arrStatus = filter.arrStatus
        statusSpinner.adapter = FilterAdapter(mActivity, arrStatus)
        statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedStatus = arrStatus[position]
                updateSearchSummary()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        arrCategory = filter.arrCategory
        categorySpinner.adapter = FilterAdapter(mActivity, arrCategory)
        categorySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedCategory = arrCategory[position]
                updateSearchSummary()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // This listener is registered before keywordRadio is checked at the end of initData, so
        // that initial check already runs onTypeChanged and lays out keyword mode.
        typeGroup.setOnCheckedChangeListener { group, checkedId ->
            onTypeChanged(group, checkedId)
        }
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateSearchSummary()
                loadSuggestions(titleEdit)
            }
        })
        titleEdit.setOnEditorActionListener { view, actionId, event -> onTitleEditorAction(view, actionId, event) }
        // Picking a suggestion blocks the gate for 500 ms, so the afterTextChanged fired by
        // setText does not start another suggestion fetch, and then searches at once.
        titleEdit.suggestClick = object : MyEditText.OnSuggestClickListener {
            override fun onSuggestClick(position: Int, name: String) {
                suggestGate.blocked = true
                postDelayedInt(500) { suggestGate.blocked = false }
                titleEdit.setText(name)
                performSearch()
            }
        }
        authorEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateSearchSummary()
                loadSuggestions(authorEdit)
            }
        })
        authorEdit.suggestClick = object : MyEditText.OnSuggestClickListener {
            override fun onSuggestClick(position: Int, name: String) {
                suggestGate.blocked = true
                postDelayedInt(500) { suggestGate.blocked = false }
                authorEdit.setText(name)
                performSearch()
            }
        }
        authorEdit.setOnEditorActionListener { view, actionId, event ->
            onAuthorEditorAction(
                view,
                actionId,
                event
            )
        }
        optionRadio.typeface = FontManager.regularFont
        keywordRadio.typeface = FontManager.regularFont
        cancelButton.setOnClickListener { v -> onResetClick(v) }
        filterButton.setOnClickListener { v -> onSearchClick(v) }
        authorEdit.setHint(if (AppConfig.isReaderMode) "Giọng đọc" else "Tác giả")
        typeGroup.hide()
        tabLayout.typeface = FontManager.boldFont
        tabLayout.setTabData(
            arrayOf<String>(
                if (AppConfig.isReaderMode) "Tên truyện, Giọng đọc" else "Tên truyện, Tác giả",
                "Thể loại, Trạng thái"
            )
        )
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            // Tab 0 selects the keyword form and every other tab selects the option form. The
            // radio group is hidden, so this is the only way to change the mode.
            override fun onTabSelect(position: Int) {
                // The radio group is hidden; selecting tab 0 picks keyword mode and any other
                // tab picks option mode.
                if (position == 0) keywordRadio.isChecked = true else optionRadio.isChecked = true
            }
        })

        keywordRadio.isChecked = true
    }

    /**
     * Thực hiện tìm kiếm
     */
    private fun performSearch() {
        // In option mode at least one spinner must hold an item with a non-empty id. If all three
        // ids are empty, the search stops with a toast.
        if (optionRadio.isChecked) {

            // Kiểm tra có tùy chọn không?
            if (selectedSort!!.id.isEmpty() && selectedStatus!!.id.isEmpty() && selectedCategory!!.id.isEmpty()) {
                showShortToast("Chưa nhập tùy chọn tìm kiếm")
                return
            }
        }
        if (keywordRadio.isChecked) {

            // Kiểm tra có nội dung tìm kiếm không?
            val titleEmpty = titleEdit.text.toString().trim().isEmpty()
            val authorEmpty = authorEdit.text.toString().trim().isEmpty()
            if (titleEmpty && authorEmpty) {
                showShortToast("Chưa nhập nội dung tìm kiếm")
                return
            }
        }

        // Ẩn màn hình
        hideFilterLayout()

        // Hướng dẫn
        if (isAccessibilityOff()) {
            GuideView(mActivity, "GUIDE_FILTER", 3)
                .addTarget(btnMore, "Hiện thị tùy chọn tìm kiếm")
                .showDelayed(1500)
        }

        // Cancel task download hiện tại trước khi truy vấn
        cancelDownloads(mActivity)
        pendingCall?.cancel()

        // Remove Result cũ
        if (resultFragment != null) {
            childFragmentManager.beginTransaction().remove(resultFragment!!).commit()
        }

        // Bắt đầu tìm kiếm sau 600ms
        postDelayedInt(600) { runSearch() }
    }

    /**
     * Thực hiện tìm kiếm
     */
    private fun runSearch() {
        // Text may change during the 600 ms wait, so keyword mode checks for empty input again.
        // Keyword values are trimmed, stripped of diacritics and lower-cased with the root locale;
        // option mode sends the raw ids, empty ones included.
        val params = HashMap<String, String>()
        if (optionRadio.isChecked) {
            params["sort"] = selectedSort!!.id
            params["status"] = selectedStatus!!.id
            params["category"] = selectedCategory!!.id
        }
        if (keywordRadio.isChecked) {
            val titleText = titleEdit.text.toString().trim()
            val authorText = authorEdit.text.toString().trim()
            if (titleText.isEmpty() && authorText.isEmpty()) {
                showShortToast("Chưa có nội dung tìm kiếm")
                return
            }
            params["title"] = titleText.stripDiacritics().lowercase(Locale.ROOT)
            params["author"] = authorText.stripDiacritics().lowercase(Locale.ROOT)
        }
        // Truy vấn dữ liệu
        resultFragment = StoryListFragment.newSearchInstance("", params)
        childFragmentManager.beginTransaction().replace(R.id.resultContainer, resultFragment!!).commit()

        // Bắt sự kiện cuộn danh sách truyện đóng chưc năng
        postDelayedInt(800) { attachScrollListener() }
    }

    /**
     * Bắt sự kiện cuộn
     */
    private fun attachScrollListener() {
        try {
            // Only a downward scroll of more than 16 pixels in one callback hides the form; upward
            // scrolls and small moves leave it as it is.
            resultFragment!!.binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 16) {
                        try {
                            hideFilterLayout()
                        } catch (e: Exception) {
                            logException(e)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Ẩn layout tìm kiếm
     */
    private fun hideFilterLayout() {
        // The form is hidden only once the animation ends, and the more button is then shown again
        // through its animator.
        if (!animating && filterLayout.visibility != View.GONE) {
            filterLayout.clearAnimation()
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.hideAnim) as AnimationSet
            filterLayout.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    filterLayout.hide()
                    filterLayout.clearAnimation()
                    animating = false
                    animBtnMore.resetAndShow()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Nạp đề nghị tự động nhập
     */
    private fun loadSuggestions(e: MyEditText) {
        // Fewer than three characters close both suggestion lists, whichever field changed. For
        // example, "ab" dismisses both, while "abc" in the title field sends suggest_title=abc.
        val query = e.text.toString()
        if (query.length < 3) {
            titleEdit.dismissSuggest()
            authorEdit.dismissSuggest()
        } else {
            if (suggestGate.blocked) return
            val params = HashMap<String, String>()
            if (e.id == R.id.titleInput) {
                params["suggest_title"] =
                    query.trim().stripDiacritics().lowercase(Locale.ROOT)
            }
            if (e.id == R.id.authorInput) {
                params["suggest_author"] =
                    query.trim().stripDiacritics().lowercase(Locale.ROOT)
            }
            // If loadStories returns null, the previous pendingCall is kept instead of being
            // cleared.
            pendingCall = StoryRepository.loadStories(
                params, suggestGate,
                object : EventCallback {
                    override fun onError(vararg why: Any) {}
                    override fun onSuccess(vararg data: Any) {
                        // Remove-then-add keeps each name once, at the place it last occurs. For
                        // example, titles A, B, A give the list B, A.
                        val stories = data[0] as ArrayList<Story>
                        val items = ArrayList<String>()
                        if (e.id == R.id.titleInput) {
                            for (i in stories.indices) {
                                val title = stories[i].title
                                items.remove(title)
                                items.add(title)
                            }
                        }
                        if (e.id == R.id.authorInput) {
                            for (i in stories.indices) {
                                val author = stories[i].author
                                items.remove(author)
                                items.add(author)
                            }
                        }
                        // Nội dung khi tìm kiếm không có kết quả
                        e.suggestEmpty = "Không tìm thấy \"" + query + "\""
                        e.showSuggest(items)
                    }
                }) ?: pendingCall
        }
    }

    /**
     * Cập nhật giao diện tìm kiếm
     */
    private fun updateSearchSummary() {
        // The option summary is built only once all three selections exist. Each part is left out
        // when its id is empty, and the category prefix appears only when a status part comes
        // before it. For example, status X, category Y and sort Z give "X" thể loại "Y" sắp xếp
        // theo "Z".
        var searchTextExtent = ""
        if (optionRadio.isChecked) {
            if (selectedStatus != null && selectedCategory != null && selectedSort != null) {
                searchView.show()
                val status =
                    if (selectedStatus!!.id.isEmpty()) "" else "\"" + selectedStatus!!.title + "\""
                val category =
                    (if (selectedCategory!!.id.isEmpty()) "" else (if (status.isEmpty()) "" else " thể loại ") + "\"" + selectedCategory!!.title + "\"")
                val sort =
                    if (selectedSort!!.id.isEmpty()) "" else " sắp xếp theo \"" + selectedSort!!.title + "\""
                searchTextExtent = "$status$category$sort"
            }
        }
        // Keyword mode overwrites any option text. The title and author parts carry their own
        // padding spaces, and the double spaces they create are collapsed by the replace below.
        if (keywordRadio.isChecked) {
            val title = titleEdit.text.toString()
            val author = authorEdit.text.toString()
            val textTitle =
                if (title.isEmpty()) "" else " \"$title\" "
            val textAuthor =
                if (author.isEmpty()) "" else (if (AppConfig.isReaderMode) " giọng đọc  \"" else " của tác giả  \"") + author + "\" "
            searchTextExtent = textTitle + textAuthor
        }
        if (searchTextExtent.isEmpty()) {
            searchView.hide()
        } else {
            searchView.show()
        }
        // Replace works in one pass over non-overlapping pairs. For example, "Tìm truyện " joined
        // with ' "abc" ' gives two spaces, which become one; a run of three spaces would still
        // leave two.
        searchView.text = "Tìm truyện $searchTextExtent".replace("  ", " ")
    }

    /**
     * Toggles the form by its current visibility; a call made while an animation runs is ignored
     * by the show and hide methods.
     */
    private fun onMoreClick(view: View?) {

        // Nếu đang hiện thì ẩn, còn không thì hiện
        if (filterLayout.visibility == View.VISIBLE) {
            hideFilterLayout()
        } else {
            showFilterLayout()
        }
    }

    /**
     * Both radio buttons show the search and reset buttons. Each mode then shows only its own
     * inputs, and the summary is rebuilt for the new mode.
     */
    private fun onTypeChanged(group: RadioGroup, checkedId: Int) {
        filterButton.show()
        cancelButton.show()
        if (checkedId == R.id.optionRadio) {
            titleEdit.hide()
            authorEdit.hide()
            statusSpinner.show()
            categorySpinner.show()
            sortSpinner.show()
        }
        if (checkedId == R.id.keywordRadio) {
            titleEdit.show()
            authorEdit.show()
            statusSpinner.hide()
            categorySpinner.hide()
            sortSpinner.hide()
        }
        updateSearchSummary()
    }

    /**
     * Returning false lets the keyboard's default handling of the action continue after the search
     * starts.
     */
    private fun onTitleEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            titleEdit.dismissSuggest()
            performSearch()
        }
        return false
    }

    private fun onAuthorEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            authorEdit.dismissSuggest()
            performSearch()
        }
        return false
    }

    /**
     * Going back to position 0 fires the spinner callbacks, and clearing the texts fires their
     * watchers, so the summary updates itself.
     */
    private fun onResetClick(view: View?) {
        sortSpinner.setSelection(0)
        statusSpinner.setSelection(0)
        categorySpinner.setSelection(0)
        titleEdit.setText("")
        authorEdit.setText("")
    }

    private fun onSearchClick(view: View?) {
        performSearch()
    }

    /**
     * The form becomes visible as the animation starts, so it slides in rather than appearing at
     * the end.
     */
    private fun showFilterLayout() {
        if (!animating && filterLayout.visibility != View.VISIBLE) {
            filterLayout.clearAnimation()
            val animation = AnimationUtils.loadAnimation(mActivity, R.anim.showAnim) as AnimationSet
            filterLayout.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    filterLayout.show()
                    animating = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    filterLayout.clearAnimation()
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }
}
