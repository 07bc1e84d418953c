/*
 * Builds the search screen. It has a single-choice list of sort orders, a multi-choice list of
 * genres, title and author fields, and two mutually exclusive status toggles. Selections live in
 * the OrderFilter objects of orderList and genreList, which the adapters flag in place. On the
 * search button, buildSearchQuery reads these lists and the views into a SearchComponent and
 * starts ListMangaActivity with the resulting URL. searchComponent is created in onActivityCreated
 * before initViews wires the button.
 */
package obvelor.com.mangaauto.ui.main.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.domain.GenreCatalog
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.ui.main.search.filter.SearchComponent
import obvelor.com.mangaauto.utils.AppLogger

class SearchFragment : BaseFragment() {
    lateinit var searchComponent: SearchComponent
    /**
     * Shared with the order adapter, which flips the selected flags that buildSearchQuery later
     * reads.
     */
    private val orderList = mutableListOf<OrderFilter>()
    private val genreList = mutableListOf<OrderFilter>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * searchComponent must exist before any search click, so it is created before initViews.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        searchComponent = SearchComponent()
        initViews()
    }

    private fun initViews() {

        // The two arrays are paired by index. The URL array must be at least as long as the label
        // array, or the loop throws.
        val filterOrder = resources.getStringArray(R.array.filter_rank)
        val filterOrderUrl = resources.getStringArray(R.array.filter_rank_url)
        orderList.clear()
        filterOrder.forEachIndexed { i, s ->
            orderList.add(OrderFilter(s, filterOrderUrl[i]))
        }
        if (orderList.size > 0) {
            // Only the first label equal to "Views", ignoring case, is preselected. With no such
            // label, nothing is preselected.
            for (order in orderList) {
                if (order.label.equals("Views", true)) {
                    order.selected = true
                    break
                }
            }
        }
        val orderListener = OrderListener()
        // true makes sort orders single-choice, while genres below use the default multi-choice.
        val orderAdapter = FilterAdapter(orderListener, true)
        val orderView = requireView().findViewById<RecyclerView>(R.id.rv_search_order)
        // A flow layout wraps the chips into left-aligned rows.
        val manager = FlowLayoutManager()
        manager.setAutoMeasureEnabled(true)
        manager.setAlignment(Alignment.LEFT)
        orderView.layoutManager = manager
        orderView.adapter = orderAdapter
        orderView.setHasFixedSize(true)
        orderView?.setNestedScrollingEnabled(false)

        orderAdapter.setFilters(orderList)

        genreList.clear()
        GenreCatalog.getInstance(requireContext()).genres.forEach {
            // Genres with a null url get an empty one. Otherwise a genre page URL is cut after
            // "/genre/" and only the part before the next "/" is kept, e.g. "action/2" gives "action".
            var url = ""
            it.url?.let {
                url = it.substringAfter("/genre/").split("/").first()
            }

            // Genres with a null title are left out of the list.
            it.title?.let {
                genreList.add(OrderFilter(it, url))
            }

        }


        val genreListener = GenreListener()
        val genreAdapter = FilterAdapter(genreListener)
        val genreView = requireView().findViewById<RecyclerView>(R.id.rv_search_genres)
        val manager2 = FlowLayoutManager()
        manager2.setAutoMeasureEnabled(true)
        manager2.setAlignment(Alignment.LEFT)
        genreView.layoutManager = manager2
        genreView.adapter = genreAdapter
        genreView.setHasFixedSize(true)
        genreView?.setNestedScrollingEnabled(false)

        genreAdapter.setFilters(genreList)

        requireView().findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            var search = buildSearchQuery()
            AppLogger.log(search)
            val intent = Intent(requireContext(), ListMangaActivity::class.java)
            // The receiving activity reads these extras. The URL goes under "url_rank".
            intent.putExtra("url_rank", search)
            intent.putExtra("title", "Search")
            intent.putExtra("type", 3)
            startActivity(intent)
        }

        // Tapping "complete" first clears "ongoing", so at most one status is on. Tapping it again
        // turns it off, leaving neither.
        requireView().findViewById<LinearLayout>(R.id.cb_complete).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected){
                requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected = false

            }
            requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected =  !requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected
        }

        requireView().findViewById<LinearLayout>(R.id.cb_ongoing).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected){
                requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected = false

            }
            requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected =  !requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected
        }
    }

    /**
     * Reads the current screen state into searchComponent and returns its URL.
     */
    private fun buildSearchQuery(): String{
        var title = requireView().findViewById<EditText>(R.id.edt_title).text.toString()
        // The text is trimmed and each space becomes "+". For example, " one piece " gives
        // "one+piece", and a double space inside gives "++".
        searchComponent.setQuery(title.trim().replace(" ", "+"))
        var author = requireView().findViewById<EditText>(R.id.edt_author).text.toString()
        searchComponent.setAuthor(author.trim().replace(" ", "+"))

        val builder = StringBuilder()
        // Selected genre slugs are joined with commas. For example, action and comedy give
        // "action,comedy", and none gives an empty string.
        genreList.forEach {
            if (it.selected) {
                if (builder.isNotEmpty()) builder.append(",")
                builder.append(it.url)
            }
        }
        searchComponent?.setGenres(builder.toString())


        // "completed" is checked first. If neither toggle is on, setStatus is not called.
        if (requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected) {
            searchComponent?.setStatus("completed")
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected) {
                searchComponent?.setStatus("ongoing")
            }
        }

        // setOrderBy is called for every selected order, so the last one wins. With none selected it
        // is not called.
        orderList.forEach {
            if (it.selected) {
                searchComponent.setOrderBy(it.url)
            }
        }
        return searchComponent.buildUrl()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An empty SearchListener implementation that is handed to FilterAdapter.
     */
    private class OrderListener : SearchListener {
    }

    private class GenreListener : SearchListener {
    }


}
