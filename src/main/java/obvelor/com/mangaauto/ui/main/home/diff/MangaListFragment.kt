/*
 * Shows a ranked, paged manga list fed by MainViewModel live data. onActivityCreated sets up three
 * observers for results, the loading flag and errors, builds a rank spinner from two parallel
 * string arrays, and wraps the adapter in NativeAdsAdapterHolder before calling reload. reload
 * resets the views and flags, empties the list down to a loading footer, and asks the view model
 * to load from baseUrl; later pages are requested by an EndlessScrollListener. The firstLoad flag
 * decides whether a batch replaces or appends, and while it is true the spinner stays disabled and
 * ignores selections.
 */
package obvelor.com.mangaauto.ui.main.home.diff

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.base.MangaConstants
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.utils.view.paging.EndlessScrollListener

class MangaListFragment : BaseFragment() {

	private lateinit var adapter : MangaAdapter
	private lateinit var viewModel : MainViewModel
	/**
	 * Mirrors the view model's loading value, and onLoadMore asks for another page only while it
	 * is true.
	 */
	private var loading = false
	/**
	 * Keeps the network toast to one showing until the next batch of results arrives.
	 */
	private var networkErrorShown = false
	private val filterUrls = HashMap<String, String>()
	/**
	 * While true, the next batch replaces the list instead of being appended; reload and a filter
	 * change set it again.
	 */
	private var firstLoad = true
	/**
	 * Starts as the scraper's base URL, and a filter choice appends an orderby query to it.
	 */
	private var baseUrl = MangaScraper.MangaUrls.baseUrl

	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
		return inflater.inflate(R.layout.fragment_recycler, container, false)
	}

	override fun onActivityCreated(savedInstanceState : Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = obtainViewModel(MainViewModel::class.java, true)
		viewModel.rankingMangas.observe(viewLifecycleOwner, Observer {
			it?.let {
				AppLogger.log(it.size.toString())
				networkErrorShown = false
				// The footer is removed before new rows go in, so it never ends up between them:
				// [a, b, null] plus [c, d] gives [a, b, c, d].
				adapter.removeLoadingFooter()
				if (firstLoad) {
					// This re-enables the spinner that onItemSelected disabled while the new
					// ranking loaded.
					requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).isEnabled = true
					adapter.updateMangas(it.toMutableList())
					firstLoad = false
				} else {
					adapter.appendMangas(it.toMutableList())
				}
			}
		})
		// Null values are skipped, so the null that reload posts changes neither the flag nor the
		// footer.
		viewModel.loading.observe(viewLifecycleOwner, Observer {
			it?.let {
				loading = it
				if (loading) {
					adapter.addLoadingFooter()
				} else {
					adapter.removeLoadingFooter()
				}

			}
		})
		viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
			// An error also ends the first load, so the spinner works again and a later batch is
			// appended.
			if (firstLoad) {
				requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).isEnabled = true
				firstLoad = false
			}
			if (it is MangaException) {
				val type = it.type
				// no internet connection
				if (type == 2){
					// A single loading row means nothing has loaded yet, so a full-screen message
					// replaces the list. Otherwise the loaded rows stay visible, a toast is shown,
					// and the scroll listener is rebuilt so scrolling can try again.
					if (adapter.getItemCount() == 1 && adapter.getItemViewType(0) == MangaConstants.ViewTypes.getLoadingViewType()) {
						requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.VISIBLE
						requireView().findViewById<ConstraintLayout>(R.id.offline_view).findViewById<TextView>(R.id.tv_error_mess).text = getString(R.string.the_internet_connection_appears_to_be_offline)
						requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
						requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
					} else {
						if (!networkErrorShown) {
							networkErrorShown = true
							showToastRes(R.string.no_internet_connection)
						}
						adapter.removeLoadingFooter()
						requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
						addLoadMoreListener()
					}
				// server unreachable
				} else if (type == 1) {
					if (adapter.getItemCount() == 1 && adapter.getItemViewType(0) == MangaConstants.ViewTypes.getLoadingViewType()) {
						requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.VISIBLE
						requireView().findViewById<ConstraintLayout>(R.id.offline_view).findViewById<TextView>(R.id.tv_error_mess).text = getString(R.string.cannot_connect_server)
						requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
					} else {
						if (!networkErrorShown) {
							networkErrorShown = true
							showToastRes(R.string.cannot_connect_server)
						}
						adapter.removeLoadingFooter()
						requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
						addLoadMoreListener()
					}
				} else {
					// Other MangaException types show their own message, and the footer is left in
					// place.
					Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
				}
			} else {
				showToastRes(R.string.error_occur)
				adapter.removeLoadingFooter()
			}
		})

		// The two arrays are paired by index, so rankNames[i] maps to rankUrls[i]; rankUrls needs
		// at least as many entries as rankNames or the loop fails.
		val rankNames = resources.getStringArray(R.array.filter_rank)
		val rankUrls = resources.getStringArray(R.array.filter_rank_url)
		for (i in 0 until  rankNames.size) {
			filterUrls[rankNames[i]] = rankUrls[i]
		}

		val navAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.filter_rank, R.layout.spinner_drop_title)
		navAdapter.setDropDownViewResource(R.layout.spinner_drop_list)
		requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).adapter = navAdapter
		// The second entry starts out selected.
		requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).setSelection(1)
		requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {

			}

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// Selections are ignored while firstLoad is true, including the one made by
				// setSelection while the first batch is still pending.
				if (!firstLoad) {
					AppLogger.log("$position - ${rankNames[position]} - ${filterUrls.getValue(rankNames[position])}")
					// The spinner stays disabled until the results or error observer re-enables
					// it.
					requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav).isEnabled = false
					// The filter is the orderby value, as in the search URL. If the matching
					// filter_rank_url entry were "views", the request goes to the base URL followed
					// by "?orderby=views".
					baseUrl = "${MangaScraper.MangaUrls.baseUrl}?orderby=${filterUrls.getValue(rankNames[position])}"
					firstLoad = true
					reload()
				}
			}

		}

		requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(context)
		adapter = MangaAdapter()
		adapter.setOnMangaClickListener(object : MangaClickListener {
			override fun onMangaClick(manga : HTManga?) {
				manga?.let {
					AppLogger.log(it.title)
					val intent = Intent(requireContext(), ChapterActivity::class.java)
					intent.putExtra("manga", it)
					startActivity(intent)
				}
			}
		})
		// The RecyclerView gets the ad holder's adapter rather than MangaAdapter itself.
		htMoPubRvAdapter = NativeAdsAdapterHolder(requireActivity(),adapter)
		requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = htMoPubRvAdapter.adapter
		reload()
		requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener {
			reload()
		}

	}

    /**
     * Set in onActivityCreated and released in onDestroyView.
     */
    lateinit var htMoPubRvAdapter: NativeAdsAdapterHolder

	fun reload() {
		requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
		requireView().findViewById<RecyclerView>(R.id.rv_data). visibility = View.VISIBLE
		requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.GONE
		// This order leaves exactly one loading row in the list, which is the state the error
		// observer checks to choose the full-screen offline view.
		loading = false
		firstLoad = true
		// Clearing first keeps only one endless-scroll listener attached.
		requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
		addLoadMoreListener()
		adapter.updateMangas(ArrayList())
		adapter.addLoadingFooter()
		// What the view model still holds from before is not delivered again to the emptied list.
		viewModel.rankingMangas.value = null
		viewModel.loading.value = null
		// The URL is changed before loadRanking, so the request uses the current filter.
		viewModel.changeUrl(baseUrl)
		viewModel.loadRanking()
	}

	fun addLoadMoreListener() {
		// The non-null layoutManager depends on onActivityCreated setting it before the first
		// reload.
		requireView().findViewById<RecyclerView>(R.id.rv_data).addOnScrollListener(EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager!!, object : EndlessScrollListener.OnLoadMoreListener {
			override fun onLoadMore(page: Int, totalItemsCount: Int) {
				if (loading) {
					viewModel.loadRanking()
				}
			}
		}))
	}

    override fun onDestroyView() {
        // The ads are released before the base class tears down the view.
        htMoPubRvAdapter.destroyAds()
        super.onDestroyView()
    }

}
