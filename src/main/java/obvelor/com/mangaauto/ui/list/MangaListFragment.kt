/*
 * Shows a paged list of manga for a rank or search URL passed in the fragment arguments, backed by
 * ListViewModel. onActivityCreated registers the observers, builds the list adapter wrapped in an
 * ads adapter holder, and then calls reload. reload empties the list, resets the view model and
 * requests the first page. Each later page is requested by an endless scroll listener, but only
 * while the mirrored loading flag says a next page exists. Errors replace the whole list with an
 * offline or no-data view when nothing has loaded yet; otherwise they show one toast and re-arm
 * scrolling.
 */
package obvelor.com.mangaauto.ui.list

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.utils.view.paging.EndlessScrollListener

class MangaListFragment : BaseFragment() {

    private lateinit var viewModel: ListViewModel
    private lateinit var adapter: MangaListAdapter
    lateinit var htMoPubRvAdapter: NativeAdsAdapterHolder
    /**
     * Defaults to 0 when absent; 3 selects search, 1 the plain list page, and any other value the
     * detailed page.
     */
    private val rankType: Int get() = arguments?.getInt("type") ?: 0
    /**
     * Mirrors the view model's loading value, which is true while a next-page URL exists.
     */
    private var loading: Boolean = false
    /**
     * Limits a run of failed page loads to one toast; cleared by the next successful page.
     */
    private var errorShown: Boolean = false
    private var firstLoad: Boolean = true
    /**
     * Falls back to an empty string when the argument is missing.
     */
    private val rankUrl: String get() = arguments?.getString("url_rank") ?: ""
    private val title: String get() = arguments?.getString("title") ?: ""

    companion object Factory {
        /**
         * The values go into the arguments Bundle, so the getters above still read them after the
         * fragment is recreated.
         */
        fun newInstance(rankUrl: String, title: String, rankType: Int): MangaListFragment = MangaListFragment().apply {
            arguments = Bundle().apply {
                putString("url_rank", rankUrl)
                putString("title", title)
                putInt("type", rankType)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_manga, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        MainApplication.getInstance().appComponent.inject(this)
        // The observers are bound to viewLifecycleOwner, so they detach when the view is
        // destroyed.
        viewModel = obtainViewModel(ListViewModel::class.java, false).apply {
            mangas.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    AppLogger.log("${it.size}")

                    // Marks indices 3, 10, 20, 30 and 40 as ad items only where the page is long
                    // enough; for example, a 15-item page gets marks at 3 and 10. The marks are
                    // set on the HTManga objects themselves, so the copy below keeps them.
                    if (it.size > 3) {
                        it[3].isAds = true
                    }

                    if (it.size > 10) {
                        it[10].isAds = true
                    }

                    if (it.size > 20) {
                        it[20].isAds = true
                    }

                    if (it.size > 30) {
                        it[30].isAds = true
                    }

                    if (it.size > 40) {
                        it[40].isAds = true
                    }

                    // The view model sets mangas before loading, so the footer is removed before
                    // appending. The loading observer then re-adds it after the new items if
                    // another page exists.
                    errorShown = false
                    adapter.removeLoadingFooter()
                    if (firstLoad) {
                        adapter.appendMangas(it.toMutableList())
                        firstLoad = false
                    } else {
                        adapter.appendMangas(it.toMutableList())
                    }
                }
            })

            // The null check is needed because reload clears this value to null.
            loading.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    this@MangaListFragment.loading = it
                    if (it) {
                        adapter.addLoadingFooter()
                    } else {
                        adapter.removeLoadingFooter()
                    }
                }
            })

            errors.observe(viewLifecycleOwner, Observer {
                if (firstLoad) {
                    firstLoad = false
                }
                if (it is MangaException) {
                    // 2: no internet connection
                    if (it.type == 2) {
                        // A single item that is the loading footer means no manga has been shown
                        // yet, so the whole list gives way to the offline view.
                        if (adapter.itemCount == 1 && adapter.getItemViewType(0) == MangaConstants.dataTypeLoading) {
                            requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
                        } else {
                            if (!errorShown) {
                                errorShown = true
                                showToastRes(R.string.no_internet_connection)
                            }
                            adapter.removeLoadingFooter()

                            // The old scroll listener is swapped for a new EndlessScrollListener,
                            // so scrolling can request the failed page again.
                            requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
                            attachScrollListener()
                        }
                    // 1: the server could not be reached
                    } else if (it.type == 1) {
                        if (adapter.itemCount == 1 && adapter.getItemViewType(0) == MangaConstants.dataTypeLoading) {
                            requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.no_data_view)
                                    .findViewById<TextView>(R.id.tv_no_data).text = getString(R.string.cannot_connect_server)
                        } else {
                            if (!errorShown) {
                                errorShown = true
                                showToastRes(R.string.cannot_connect_server)
                            }
                            adapter.removeLoadingFooter()
                            requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
                            attachScrollListener()
                        }
                    } else {
                        // Any other MangaException type shows its message, and the loading footer
                        // stays in place.
                        Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Errors that are not a MangaException get a generic toast.
                    showToastRes(R.string.error_occur)
                    adapter.removeLoadingFooter()
                }
            })
        }


        // The layout manager must be set here, before reload, because attachScrollListener reads
        // it with a non-null assertion.
        requireView().findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = LinearLayoutManager(this@MangaListFragment.context)
        }

        // The adapter is created before reload runs, because reload calls setMangas and
        // addLoadingFooter on it.
        adapter = MangaListAdapter(rankType).apply {
            listener = object : MangaClickListener {
                override fun onMangaClick(manga: HTManga?) {
                    if (manga != null) {
                        AppLogger.log(manga.title)
                        startActivity(Intent(requireContext(), ChapterActivity::class.java).apply {
                            putExtra("manga", manga as Parcelable)
                        })
                    }
                }

            }
        }

        // Wrap the manga adapter in the MoPub ads adapter
        htMoPubRvAdapter = NativeAdsAdapterHolder(requireActivity(), adapter)

        // The RecyclerView shows the holder's adapter, which wraps the manga adapter.
        requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = htMoPubRvAdapter.adapter

        reload()

        requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener {
            reload()
        }
    }

    /**
     * Resets the views, the scroll listener, the list and the view model, then requests page one.
     * setRankUrl must come before the request so the cursor is back at rankUrl and any older
     * request is cancelled.
     */
    fun reload() {
        requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.GONE
        loading = false
        requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
        attachScrollListener()
        adapter.setMangas(emptyList())
        adapter.addLoadingFooter()
        // What the view model still holds from before is not delivered again to the emptied list.
        viewModel.mangas.value = null
        viewModel.loading.value = null
        viewModel.setRankUrl(rankUrl)
        if (rankType == 3) {
            viewModel.searchManga()
        } else {
            viewModel.loadManga(rankType)
        }
    }

    /**
     * Each call adds a listener, so callers clear the existing listeners first to avoid duplicate
     * page requests.
     */
    fun attachScrollListener() {
        requireView().findViewById<RecyclerView>(R.id.rv_data).addOnScrollListener(
                EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager!!,
                        object : EndlessScrollListener.OnLoadMoreListener {
                            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                                // Only requests more while the last result left a next-page URL;
                                // after the final page, scrolling does nothing.
                                if (loading) {

                                    if (rankType == 3) {
                                        viewModel.searchManga()
                                    } else {
                                        viewModel.loadManga(rankType)
                                    }
                                }
                            }
                        }
                ))
    }

    override fun onDestroyView() {
        // The ads are released before the view is torn down by super.onDestroyView.
        htMoPubRvAdapter.destroyAds()

        super.onDestroyView()
    }
}
