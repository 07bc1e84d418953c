/*
 * Hosts the chapter list screen for one manga. It reads an HTManga parcelable under the key
 * "manga", taking it from the saved state when there is one and from the launching intent
 * otherwise, and passes it to a ChapterFragment as arguments. When Config has ads turned on, ad
 * setup waits 200 ms and runs only if AdsManager reports that it is not initialized yet.
 * onNewIntent sends a new manga into the fragment that already exists. onSaveInstanceState writes
 * the current manga back, so a recreated activity restores the latest one instead of reading the
 * original intent again.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.common.android.ui.extensions.findOrCreateFragmentById
import com.common.android.ui.extensions.replaceFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import obvelor.com.mangaauto.utils.AppLogger
import kotlinx.android.synthetic.main.activity_chapter.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga

class ChapterActivity : AppCompatActivity() {

    private lateinit var manga: HTManga
    private lateinit var mFragment: ChapterFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)
        // Saved state wins so that a manga delivered later through onNewIntent survives
        // recreation. Both branches use !!, so a missing "manga" entry throws.
        if (savedInstanceState != null) {
            manga = savedInstanceState.getParcelable("manga")!!
        } else  manga = intent.getParcelableExtra("manga")!!

        if (Config.getInstance().isShowAds) {
            // The Handler is created on the main thread in onCreate, so the delayed block also
            // runs on the main thread.
            Handler().postDelayed({
                if (!AdsManager.get().isInitialized) {
                    AdsManager.get(MainApplication.getInstance()).initialize(this)
                    MobileAds.initialize(this, getString(R.string.admob_app_id))
                    val adRequestBuilder = AdRequest.Builder()
                    adRequestBuilder.addTestDevice("56BCC39F2B48D5BC68F205F5F7D7D509")
                }
            }, 200)
        }
        // The fragment found or created for content_view gets a new arguments bundle that holds
        // the current manga before it is placed.
        mFragment = findOrCreateFragmentById(content_view.id, ChapterFragment::class.java) as ChapterFragment
        val bundle = Bundle()
        bundle.putParcelable("manga", manga)
        mFragment.arguments = bundle
        replaceFragment(mFragment, content_view.id)
    }

    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            AppLogger.log("onNewIntent")
            val manga = intent.getParcelableExtra<HTManga?>("manga")!!
            AppLogger.log("new Manga : ${manga.title}")
            this.manga = manga
            // The field is updated even when the fragment is not assigned yet, so
            // onSaveInstanceState still stores the newest manga.
            if (::mFragment.isInitialized)
                mFragment.updateManga(manga)
        }
        super.onNewIntent(intent)
    }

    override fun onDestroy() {
        mFragment.onDataRefresh()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("manga", manga)
        super.onSaveInstanceState(outState)
    }

}
