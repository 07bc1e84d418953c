/*
 * Shows one of three manga lists in a RecyclerView, chosen by listType, which newInstance sets on
 * the fragment before it is shown. In onActivityCreated the list views and adapter are built
 * first, then the LibraryViewModel is obtained, its mangaListData is observed, and the load
 * matching listType is started. Each list the view model emits either reveals the empty-state view
 * or is pushed into MangaAdapter, which NativeAdsAdapterHolder wraps for the RecyclerView. Taps
 * open ChapterActivity, while the item-with-view callback routes by listType to a delete popup, a
 * remove-recent popup or an immediate favorite removal.
 */
package obvelor.com.mangaauto.ui.main.library2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.obtainViewModel
import com.google.android.material.appbar.AppBarLayout
import timber.log.Timber
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.library.MangaAdapter
import obvelor.com.mangaauto.ui.main.library.MangaClickListener

class LibraryFragment : BaseFragment() {
    companion object Factory {

        /**
         * listType is written straight onto the new instance; a value other than 1, 2 or 3 starts
         * no load and gives the item-with-view callback nothing to do.
         */
        fun newInstance(listType: Int): LibraryFragment {
            return LibraryFragment().also {
                it.listType = listType
            }
        }
    }

    // 1: recent, 2: favorite, 3: downloaded
    var listType = 1

    private lateinit var viewModel: LibraryViewModel
    private lateinit var adapter: MangaAdapter
    /**
     * Built in setupRecyclerView and used again in onDestroyView to destroy its ads.
     */
    lateinit var htMoPubRvAdapter: NativeAdsAdapterHolder

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?,
                              bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, group, false)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        // Runs before super and before viewModel is assigned; it relies on the view inflated by
        // onCreateView, and its click handlers only read viewModel when a tap happens, by which
        // point it is set.
        setupRecyclerView()
        super.onActivityCreated(bundle)
        viewModel = obtainViewModel(LibraryViewModel::class.java, false)
        viewModel.mangaListData.observe(viewLifecycleOwner,
                Observer { mangaList ->
                    Timber.d("listFavoriteManga + $listType")
                    // A null value is ignored, leaving the views as they were; an empty list hides
                    // the RecyclerView and shows no_data_view without updating the adapter.
                    if (mangaList != null) {
                        if (mangaList.size == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility =
                                    View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility =
                                    View.GONE
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility =
                                    View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility =
                                View.VISIBLE
                            // toMutableList hands the adapter a new list rather than the one held
                            // by the LiveData.
                            adapter.updateMangas(mangaList.toMutableList(), false)
                        }
                    }
                })

        // For example, newInstance(3) leads to loadDownloadedManga, whose results then arrive
        // through the observer above.
        when (listType) {
            1 -> viewModel.loadRecentManga()
            2 -> viewModel.loadFavoriteManga()
            3 -> viewModel.loadDownloadedManga()
        }
    }

    /**
     * Hides the app bar, empty and offline views and shows the list, so the screen starts in the
     * list state until the observer decides otherwise.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<AppBarLayout>(R.id.appbar).visibility =
                View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility =
                View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility =
                View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility =
                View.GONE

        // MangaAdapter takes listType here, so listType has to be set before onActivityCreated
        // runs.
        adapter = MangaAdapter(listType)

        adapter.setMangaClickListener(object : MangaClickListener {
            override fun onMangaClickWithView(manga: HTManga?, view: View?) {
                if (manga == null) return
                // Downloaded and recent items get a one-entry popup first, while a favorite is
                // removed at once with no popup.
                when (listType) {
                    3 -> {
                        showDownloadedMenu(manga, view)
                    }
                    1 -> {
                        showRecentMenu(manga, view)
                    }
                    2 -> {
                        removeFavorite(manga)
                    }
                }
            }

            override fun onMangaClick(manga: HTManga?) {
                if (manga == null) return
                Timber.d(manga.title)
                val intent = Intent(requireContext(), ChapterActivity::class.java)
                // The whole HTManga is passed as an extra under the key manga, so it must be a
                // Parcelable or Serializable type for putExtra to accept it.
                intent.putExtra("manga", manga)
                startActivity(intent)
            }
        })

        htMoPubRvAdapter = NativeAdsAdapterHolder(requireActivity(), adapter)

        requireView().findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = LinearLayoutManager(this.context)
            // The holder's adapter is attached instead of MangaAdapter; MangaAdapter is reached
            // only through the holder.
            adapter = htMoPubRvAdapter.adapter
        }
    }

    private fun showDownloadedMenu(manga: HTManga, view: View?) {
        // No popup appears when the callback passes a null anchor view.
        view?.let {
            val popupMenu = PopupMenu(requireContext(), view)
            popupMenu.menu.add(getString(R.string.delete_downloaded_manga))
            popupMenu.show()
            // The menu has a single entry, so the handler ignores item and any click deletes the
            // downloaded chapters; returning true marks the click as handled.
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    viewModel.deleteDownloadedChapters(manga)
                    return true
                }

            })
        }
    }

    private fun removeFavorite(manga: HTManga) {
        viewModel.removeFavorite(manga)
    }

    private fun showRecentMenu(manga: HTManga, view: View?) {
        view?.let {
            val popupMenu = PopupMenu(requireContext(), view)
            popupMenu.menu.add(getString(R.string.delete_recent_manga))
            popupMenu.show()
            // As with the downloaded menu, any click on the single entry clears the recent flag.
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    viewModel.removeRecent(manga)
                    return true
                }

            })
        }
    }

    override fun onDestroyView() {
        // The ads are destroyed each time the view is torn down, before the base class cleanup
        // runs.
        htMoPubRvAdapter.destroyAds()
        super.onDestroyView();
    }
}
