/*
 * Shows the genre grid on the home pager and opens a filtered manga list when a genre is tapped.
 * It observes MainViewModel for genre lists, which it copies into the GenreCatalog singleton and
 * the adapter. It also observes errors, which swap the grid for an offline panel or show a toast.
 * A loading placeholder is shown on setup, and the retry button shows it again and asks the view
 * model to reload genres.
 */
package obvelor.com.mangaauto.ui.main.home.drawer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes
import kotlinx.android.synthetic.main.fragment_recycler.*
import kotlinx.android.synthetic.main.fragment_recycler.view.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.domain.GenreCatalog
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.home.GenreClickListener
import obvelor.com.mangaauto.utils.AppLogger

class GenreFragment : BaseFragment() {

    /**
     * Assigned from the local value at the end of onActivityCreated; the retry click reads it.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var adapter: GenreAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = obtainViewModel(MainViewModel::class.java, true)
        // Both observers use adapter, which setupViews creates below; LiveData only delivers once
        // the view lifecycle is started, which happens after this method returns.
        viewModel.genres.observe(viewLifecycleOwner, Observer { genres ->
            genres?.let { genreList ->
                GenreCatalog.getInstance(requireContext()).genres.clear()
                // Together with the clear above, this leaves the shared catalog holding exactly
                // the latest list; setGenres then replaces the adapter contents, which also drops
                // the loading row.
                GenreCatalog.getInstance(requireContext()).genres.addAll(genreList)
                adapter.setGenres(genreList.toList())
            }
        })
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
            error?.let { e ->
                if (e is MangaException) {
                    // Any MangaException removes the trailing loading row before its type is
                    // inspected.
                    adapter.hideLoading()
                    // 2: device is offline, 1: server cannot be reached
                    if (e.type == 2) {
                        offline_view.visibility = View.VISIBLE
                        offline_view.tv_error_mess.text =
                            getString(R.string.the_internet_connection_appears_to_be_offline)
                        rv_data.visibility = View.GONE
                        no_data_view.visibility = View.GONE
                    } else if (e.type == 1) {
                        // For type 1 the no-data view keeps whatever visibility it had, unlike
                        // type 2, which hides it.
                        offline_view.visibility = View.VISIBLE
                        offline_view.tv_error_mess.text =
                            getString(R.string.cannot_connect_server)
                        rv_data.visibility = View.GONE
                    } else {
                        // Other MangaException types keep the grid visible and only toast the
                        // exception's message.
                        Toast.makeText(activity, e.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    // Errors that are not MangaException leave the loading row in place and show a
                    // generic message.
                    showToastRes(R.string.error_occur)
                }
            }
        })
        // Stored only now, after the observers are registered and before setupViews wires the
        // retry button that calls loadGenres on it.
        this.viewModel = viewModel
        setupViews()
    }

    private fun setupViews() {
        appbar.visibility = View.GONE
        // Two vertical columns; GenreAdapter's loading row relies on this being a
        // StaggeredGridLayoutManager.
        rv_data.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)

        adapter = GenreAdapter()
        // A null genre is ignored; otherwise ListMangaActivity opens with the genre's url under
        // url_rank, its title, and type 2.
        adapter.listener = object : GenreClickListener {
            override fun onGenreClick(genre: HTGenre?) {
                genre?.let {
                    AppLogger.log(genre.title)
                    val intent = Intent(requireContext(), ListMangaActivity::class.java)
                    intent.putExtra("url_rank", genre.url)
                    intent.putExtra("title", genre.title)
                    intent.putExtra("type", 2)
                    startActivity(intent)
                }
            }
        }
        rv_data.adapter = adapter
        // Passing false shows the loading row without requesting a load, so the first genres
        // arrive only through the observer above.
        updateState(false)
        btn_try_again.setOnClickListener {
            updateState(true)
        }
    }

    /**
     * Resets the panels to show the grid, adds a loading row unless one is already last, and
     * triggers loadGenres only when refresh is true.
     */
    private fun updateState(refresh: Boolean) {
        offline_view.visibility = View.GONE
        rv_data.visibility = View.VISIBLE
        no_data_view.visibility = View.GONE
        adapter.showLoading()
        if (refresh) {
            viewModel.loadGenres()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
