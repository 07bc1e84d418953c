package obvelor.com.mangaauto.utils.view.paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import obvelor.com.mangaauto.utils.AppLogger

open class EndlessScrollListener(
    private val layoutManager: RecyclerView.LayoutManager,
    private val loadMoreListener: OnLoadMoreListener,
    private val startingPageIndex: Int = 1
) : RecyclerView.OnScrollListener() {

    // The total number of items in the data set after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true
    // The current page index, starting from the starting page index
    private var currentPage = startingPageIndex
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 5

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager or a
        // subclass of it.
        val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // A shrinking count means the data was reset, so paging restarts and the next request is
        // startingPageIndex + 1.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex
            this.previousTotal = totalItemCount
            if (totalItemCount == 0) {
                this.loading = true
            }
        }

        // A load counts as finished only when the item count grows. A load that adds nothing
        // leaves loading true, which blocks further requests.
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }

        // With 20 items, position 16 triggers a load (16+5 > 20) and position 15 does not.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            loadMoreListener.onLoadMore(currentPage, totalItemCount)
            loading = true
            AppLogger.log("[lastVisibleItemPosition=$lastVisibleItemPosition, totalItemCount=$totalItemCount]")
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }
}
