/*
 * Shows the signed-in author's manga in a list, opens a chapter screen when a row is tapped, and
 * opens an add-manga screen from the floating button. onActivityCreated injects dependencies,
 * builds the adapter and RecyclerView, then observes authorMangaLiveData on FakeMainViewModel.
 * onResume asks the same view model to load the list. Each list the view model emits is converted
 * into HTManga rows and handed to the adapter. The adapter field is shared by setup, the observer
 * and the click path.
 */
package obvelor.com.mangaauto.ui.fake.main.mymanga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.onClickDebounced
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.addmanga.AddMangaActivity
import obvelor.com.mangaauto.ui.fake.main.FakeMainViewModel
import obvelor.com.mangaauto.ui.list.MangaAdsListAdapter
import obvelor.com.mangaauto.ui.main.home.MangaClickListener

class FbMangaListFragment : BaseFragment() {

    private lateinit var mangaAdapter: MangaAdsListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.getInstance().appComponent.inject(this)
        // The adapter must exist before the observer is attached, because the observer writes to
        // the lateinit mangaAdapter and would throw if it were unset.
        setupRecyclerView()

        val viewmodel = obtainViewModel(FakeMainViewModel::class.java, true)
        viewmodel.authorMangaLiveData.observe(this, Observer {
            // Each author manga is packed into HTManga fields. Id 0 and empty strings fill the
            // constructor, time carries the id, info1 the author name, info2 the description and
            // info3 the author id.
            val mangas = it?.map { fbManga ->
                HTManga(0L, fbManga.title, "", fbManga.urlCover, "").apply {
                    time = fbManga.id
                    info1 = fbManga.authorName
                    info2 = fbManga.description
                    info3 = fbManga.authorId
                }
            }
            // A null emission leaves the adapter as it was, while an empty list is passed on and
            // clears it.
            mangas?.let {
                mangaAdapter.setMangas(it.toMutableList())
            }
        })

        // requireView() works here because onActivityCreated runs after onCreateView has returned
        // the inflated layout.
        val fab: FloatingActionButton = requireView().findViewById(R.id.add_manga)
        fab.onClickDebounced(action = { startAddMangaActivity() })
    }

    override fun onResume() {
        super.onResume()
        // Loading runs after the observer is registered, and again on each return, so a manga
        // added meanwhile shows.
        obtainViewModel(FakeMainViewModel::class.java, true).loadMangasByAuthor()
    }

    private fun startAddMangaActivity() {
        val intent = Intent(requireContext(), AddMangaActivity::class.java)
        startActivity(intent)
    }

    private fun setupRecyclerView() {
        mangaAdapter = MangaAdsListAdapter(mMoPubProvider = AdsManager.get())
        mangaAdapter.listener = object : MangaClickListener {
            override fun onMangaClick(manga: HTManga?) {
                val intent = Intent(requireContext(), FbChapterActivity::class.java)
                // The tapped HTManga travels under the key "fbManga", so the receiving activity
                // must read that same key.
                intent.putExtra("fbManga", manga)
                startActivity(intent)
            }
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_data)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mangaAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
