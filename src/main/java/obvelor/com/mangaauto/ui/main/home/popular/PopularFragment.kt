/*
 * Shows popular mangas from the shared MainViewModel in a three-column staggered grid. The layout
 * is inflated first, the list and error observers are registered next, and then setupViews builds
 * the adapter and shows the list with a loading footer. Each new list replaces the adapter
 * contents. Errors remove the footer and either swap the list for an offline panel with a message
 * or show a toast. The retry button restores the list and asks the view model to load again.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.appbar.AppBarLayout

import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes

import analytics.event.EventLogger

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaClickListener

class PopularFragment : BaseFragment() {

    private lateinit var adapter: PopularAdapter
    private lateinit var viewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are tied to viewLifecycleOwner, and LiveData delivers values only once that
        // lifecycle is started. The adapter created later in setupViews therefore exists before
        // the first value arrives.
        viewModel = obtainViewModel(MainViewModel::class.java, true).apply {
            popularMangas.observe(
                viewLifecycleOwner,
                Observer { mangas ->
                    if (mangas != null) {
                        // replaceMangas also removes the loading footer, because the new list has
                        // no null entry.
                        adapter.replaceMangas(mangas.toMutableList())
                    }
                }
            )
            errorLiveData.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    // Only MangaException carries a type. Any other error gets a generic toast,
                    // and the list and its loading footer are left in place.
                    if (it is MangaException) {
                        adapter.removeLoadingFooter()
                        // 2: no internet connection, 1: server cannot be reached
                        if (it.type == 2) {
                            // Type 2 shows the offline panel with the no-connection text and hides
                            // both the list and the no-data panel. Type 1 does the same with the
                            // server message but leaves the no-data panel as it is. Other types
                            // toast the exception message.
                            this@PopularFragment.requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility =
                                View.VISIBLE
                            val offlineView =
                                this@PopularFragment.requireView().findViewById<ConstraintLayout>(R.id.offline_view)
                            offlineView.findViewById<TextView>(R.id.tv_error_mess).text =
                                getString(R.string.the_internet_connection_appears_to_be_offline)
                            this@PopularFragment.requireView()
                                .findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                            this@PopularFragment.requireView()
                                .findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
                        } else if (it.type == 1) {
                            this@PopularFragment.requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility =
                                View.VISIBLE
                            val offlineView =
                                this@PopularFragment.requireView().findViewById<ConstraintLayout>(R.id.offline_view)
                            offlineView.findViewById<TextView>(R.id.tv_error_mess).text =
                                getString(R.string.cannot_connect_server)
                            this@PopularFragment.requireView()
                                .findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
                        } else {
                            Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        showToastRes(R.string.error_occur)
                    }
                }
            })
        }
        // This runs after the observers are registered and needs the view from onCreateView,
        // because it reads every widget through requireView.
        setupViews()

    }

    private fun setupViews() {
        val appbar = this@PopularFragment.requireView().findViewById<AppBarLayout>(R.id.appbar)
        appbar.visibility = View.GONE
        // The staggered grid is what the full-span footer cast in PopularAdapter requires.
        val manager =
            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        this@PopularFragment.requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager =
            manager
        adapter = PopularAdapter()
        adapter.listener = object :MangaClickListener{
            override fun onMangaClick(manga: HTManga?) {
                // Null items are loading footers and are ignored. Otherwise the title is logged as
                // a custom event and ChapterActivity is opened with the manga under the "manga"
                // extra key.
                if (manga != null) {
                    EventLogger.logCustomEvent(manga.title)
                    val intent = Intent(this@PopularFragment.requireContext(),ChapterActivity::class.java)
                    intent.putExtra("manga",manga)
                    startActivity(intent)
                }
            }

        }
        this@PopularFragment.requireView().findViewById<RecyclerView>(R.id.rv_data).adapter =
            adapter

        // The footer shows as a loading row until the first list or error arrives.
        showList()
        // Retry resets the views and loads the popular list again (and, after it, latest and genres).
        requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener {
            showList()
            viewModel.loadPopularManga()
        }
    }

    /**
     * Resets the panels so the list is visible and adds a loading footer. showLoadingFooter skips
     * the footer if one is already last, so repeated retries do not stack footers.
     */
    private fun showList() {
        requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility =
            View.GONE
        adapter.showLoadingFooter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
