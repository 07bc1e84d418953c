/*
 * Shows the latest manga in a three-column grid fed by the shared MainViewModel, and switches
 * between the list, an offline panel and toasts based on what the view model reports.
 * onActivityCreated registers observers on the latest list and on errors first, then setupViews
 * builds the adapter and the More and retry buttons. Data flows from latestMangas into the
 * adapter, and the retry button asks the view model to reload through showContent.
 */
package obvelor.com.mangaauto.ui.main.home.latest

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes

import obvelor.com.mangaauto.utils.AppLogger

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.ui.main.home.popular.PopularAdapter

class LatestFragment : BaseFragment() {
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Assigned in setupViews after the observers that use it are registered; LiveData only
     * delivers once the view lifecycle is started, which comes later, so they see it set.
     */
    private lateinit var adapter: PopularAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup MVVM
        viewModel = obtainViewModel(MainViewModel::class.java, true)
        // A null list is ignored; otherwise the adapter's contents are replaced with a mutable
        // copy.
        viewModel.latestMangas.observe(viewLifecycleOwner, Observer { mangas -> mangas?.apply { adapter.replaceMangas(mangas.toMutableList()) } })
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
            if (error != null) {
                // Only a MangaException removes the loading footer; any other error leaves it
                // showing and shows a generic toast.
                if (error is MangaException) {
                    adapter.removeLoadingFooter()
                    // 2: no internet connection, 1: server unreachable
                    if (error.type == 2) {
                        // Offline: show the panel with the offline message and hide both the list
                        // and the empty view.
                        requireView().findViewById<ConstraintLayout>(R.id.offline_view).apply { visibility = View.VISIBLE }
                                .findViewById<TextView>(R.id.tv_error_mess).apply { text = getString(R.string.the_internet_connection_appears_to_be_offline) }
                        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
                    } else if (error.type == 1) {
                        requireView().findViewById<ConstraintLayout>(R.id.offline_view).apply { visibility = View.VISIBLE }
                                .findViewById<TextView>(R.id.tv_error_mess).apply { text = getString(R.string.cannot_connect_server) }
                        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                    } else
                        Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
                } else {
                    showToastRes(R.string.error_occur)
                }
            }
        })
        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_more).apply { visibility = View.VISIBLE }
        // More opens the full list screen for the latest URL, with type 1 and the tab title as
        // extras.
        requireView().findViewById<TextView>(R.id.btn_more).setOnClickListener {
            AppLogger.log("More Click")
            val intent = Intent(requireContext(), ListMangaActivity::class.java)
            intent.apply {
                putExtra("url_rank", MangaScraper.latestUrl)
                putExtra("title", getString(R.string.tab_latest))
                putExtra("type", 1)
            }
            startActivity(intent)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = PopularAdapter().apply {
                listener = object : MangaClickListener {
                    // Null entries are ignored; a real manga is passed whole as the manga extra.
                    override fun onMangaClick(manga: HTManga?) {
                        if (manga != null) {
                            AppLogger.log(manga.title)
                            val intent = Intent(requireContext(), ChapterActivity::class.java)
                            intent.putExtra("manga", manga)
                            startActivity(intent)
                        }
                    }

                }
            }.also { this@LatestFragment.adapter = it }
        }
        // The first display shows the list with a loading footer but sends no load request; only
        // retry passes true.
        showContent(false)
        requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener { showContent(true) }
    }

    /**
     * Resets to the list state, with the loading footer shown until data or a MangaException
     * arrives; when clear is true it also asks the view model to reload.
     */
    private fun showContent(clear: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
        adapter.showLoadingFooter()
        if (clear)
            viewModel.loadLatestManga()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
