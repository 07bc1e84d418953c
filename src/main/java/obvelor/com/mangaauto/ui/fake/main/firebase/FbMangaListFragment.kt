/*
 * Shows the manga list from FakeMainViewModel in a RecyclerView whose adapter is wrapped for
 * native ads, and opens FbChapterActivity for a tapped entry. onActivityCreated builds the
 * adapter, subscribes to the list, loading and error streams, and only then calls loadMangas, so
 * the results reach the observers. Each FBManga is turned into an HTManga, with its remote fields
 * packed into that type's spare properties. onDestroy releases the ad objects the fragment holds.
 */
package obvelor.com.mangaauto.ui.fake.main.firebase

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.android.ui.extensions.obtainViewModel
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.ads.BannerAdView
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.main.FakeMainViewModel
import obvelor.com.mangaauto.ui.list.MangaAdsListAdapter
import obvelor.com.mangaauto.ui.main.home.MangaClickListener

class FbMangaListFragment : BaseFragment() {

    private lateinit var mangaAdapter: MangaAdsListAdapter
    private var bannerView: BannerAdView? = null
    private var adapterWrapper: NativeAdsAdapterHolder? = null
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.instance.appComponent.inject(this)
        // This must run before the observers are registered, because the mangaLiveData observer
        // uses the lateinit mangaAdapter. It also needs requireView, and the view already exists
        // by onActivityCreated.
        setupAdapter()
        obtainViewModel(FakeMainViewModel::class.java, true).apply {
            mangaLiveData.observe(this@FbMangaListFragment) {
                it?.let {
                    val list = mutableListOf<HTManga>()
                    it.forEach { remoteManga ->
                        val manga = HTManga(0L, remoteManga.title, "", remoteManga.urlCover, "")
                        with(manga) {
                            // time carries the Firestore document id and info3 the author id. Both
                            // travel to FbChapterActivity inside the "fbManga" extra.
                            time = remoteManga.id
                            info1 = remoteManga.authorName
                            info2 = remoteManga.description
                            info3 = remoteManga.authorId
                        }
                        list.add(manga)
                    }
                    // Each emission replaces the adapter's whole list with a fresh mutable copy.
                    mangaAdapter.setMangas(list.toMutableList())
                }
            }

            loadingState.observe(this@FbMangaListFragment) {
                it?.let { isLoading ->
                    if (isLoading) {
                        showLoading()
                    } else {
                        hideLoading()
                    }
                }
            }

            errorMessage.observe(this@FbMangaListFragment) { message ->
                message?.let {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                }
            }

            // A fetch starts every time onActivityCreated runs, for example after the activity is
            // recreated.
            loadMangas()

            with(requireView()) {
                findViewById<FloatingActionButton>(R.id.add_manga).show()
            }
        }

    }


    private fun setupAdapter() {
        val mediationProvider = AdsManager.get()
        mangaAdapter = MangaAdsListAdapter(mMoPubProvider = mediationProvider)
        mangaAdapter.listener = object : MangaClickListener {
            override fun onMangaClick(manga: HTManga) {
                val intent = Intent(requireContext(), FbChapterActivity::class.java)
                // The whole HTManga is put into the intent, which requires it to be Parcelable or
                // Serializable.
                intent.putExtra("fbManga", manga)
                startActivity(intent)
            }
        }

        with(requireView().findViewById<RecyclerView>(R.id.rv_data)) {
            layoutManager = LinearLayoutManager(requireContext())
            adapterWrapper = NativeAdsAdapterHolder(requireActivity(), mangaAdapter)
            // The RecyclerView shows the wrapper's adapter, which mixes native ads in with
            // mangaAdapter's rows.
            adapter = adapterWrapper!!.adapter
        }
    }

    override fun onDestroy() {
        // The banner is detached from its parent before the other ad objects are destroyed.
        bannerView?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
        // Releases the native ads that the adapter wrapper created.
        adapterWrapper?.destroyAds()
        interstitialAd?.destroy()
        adView?.destroy()
        super.onDestroy()
    }
}
