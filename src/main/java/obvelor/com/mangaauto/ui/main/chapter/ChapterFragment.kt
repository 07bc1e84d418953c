/*
 * Shows one manga's detail screen (cover, rating, property rows, genres, summary) and a chapter
 * list grouped by server, and opens the page reader once a chapter's images have loaded. Data
 * comes from ChapterViewModel's LiveData into the observers set up in onActivityCreated.
 * chapterMapLiveData feeds bindServers, whose spinner chooses which server's chapters
 * ChapterAdapter shows, and chapterLiveData launches PageImageActivity. A chapter tap may first
 * show a rewarded video, with the chapter held in pendingChapter until the reward callback loads
 * it, while interstitials are tried after the reader opens; both are gated by counters kept in
 * default SharedPreferences. A long press or the download button starts an action mode for
 * multi-select that hands the chosen chapters to DownloadService.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.common.android.ui.extensions.findKeyByValue
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToast
import com.common.android.ui.extensions.showToastRes
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_adult_code.view.*
import kotlinx.android.synthetic.main.fragment_chapter.*
import obvelor.com.mangaauto.utils.AppLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.event.StatusEvent
import obvelor.com.mangaauto.domain.downloader.service.DownloadService
import obvelor.com.mangaauto.domain.favorite.FavoriteStore
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.chapter.expandable.VersionGroup
import obvelor.com.mangaauto.ui.main.home.ChapterActionListener
import obvelor.com.mangaauto.ui.page.PageImageActivity
import obvelor.com.mangaauto.ui.splash.SplashActivity
import java.util.concurrent.TimeUnit

class ChapterFragment : BaseFragment() {

    companion object {

    }

    lateinit var viewModel: ChapterViewModel
    lateinit var manga: HTManga
    lateinit var mAdapter: ChapterAdapter
    lateinit var htMoPubRvAdapter: NativeAdsAdapterHolder
    /**
     * Set once PageImageActivity is started, so a later emission of chapterLiveData does not open
     * the reader a second time; it is cleared before each new chapter load.
     */
    var pageOpened = false
    /**
     * Running count of chapters selected in action mode. Each value from the adapter's
     * selectedCountEvents is added to it, and it is reset to 0 when the mode starts or ends and on
     * each select-all toggle.
     */
    var selectedCount = 0
    /**
     * Chapters keyed by server number, replaced on each chapterMapLiveData emission. The
     * chapterLiveData observer looks up the loaded chapter's group here to find its index.
     */
    var chaptersByServer = HashMap<Int, MutableList<HTChap>>()
    /**
     * Maps a spinner position to the server number shown there. bindServers fills it in the same
     * order as versionGroups, so a position indexes both.
     */
    private val serverIndexMap = HashMap<Int, Int>()
    private val versionGroups = mutableListOf<VersionGroup>()
    /**
     * Holds the delayed rewarded-ad reload timers; onDestroy disposes it, which cancels any timer
     * still pending.
     */
    private val disposables = CompositeDisposable()
    private val lock = object {}
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * Each setupInterstitial call creates only one of these three interstitials: AdMob if its flag
     * is on, else Facebook if its flag is on, else MoPub.
     */
    private var moPubInterstitial: MoPubInterstitial? = null
    private var admobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null
    private var actionMode: ActionMode? = null
    private var selectMode = false
    private var selectedCountView: TextView? = null
    /**
     * Chapter tapped while a rewarded video was shown. The reward callbacks load it afterwards,
     * and it is only assigned on that path.
     */
    private var pendingChapter: HTChap? = null
    /**
     * True when the last chapter tap went through a rewarded video. The chapterLiveData observer
     * then skips every interstitial.
     */
    private var adShown = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chapter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to an empty HTManga when the "manga" argument is missing. The lateinit field
        // is therefore set before the observers and setupViews read it.
        manga = arguments?.getParcelable("manga") ?: HTManga()

        MainApplication.instance.appComponent.inject(this)
        viewModel = obtainViewModel(ChapterViewModel::class.java, false)

        viewModel.mangaLiveData.observe(this, Observer { manga ->

            if (manga == null || manga.id > 0) {
                hideLoading()
            }
            if (manga != null) {
                // The emitted manga replaces the field, so later updateManga calls and the chapter
                // observer carry its id and chapReading.
                this.manga = manga
                AppLogger.d("Manga Reading ID = ${manga.id}")
                AppLogger.d("Chap Reading Manga = ${manga.chapReading}")

                Glide.with(requireContext()).load(manga.imageUrl).into(img_cover)

                btn_favorite.isSelected = manga.isFavorite
                tv_rating.text = manga.rate.toString()
                // Property rows are rebuilt from scratch on each emission. Keys that are empty, or
                // that contain genre, rating, latest or merged by (ignoring case), are skipped;
                // genre and rating have their own views.
                if (manga.details.size > 0) {
                    properties_container.removeAllViews()
                    for ((property, value) in manga.details) {
                        if (property == "")
                            continue
                        if (property.contains("genre", true) || property.contains("rating", true)
                                || property.contains("latest", true) || property.contains("merged by", true))
                            continue
                        MangaPropertiesView(requireContext()).apply {
                            setContent(property, value)
                            properties_container.addView(this)
                        }

                    }

                }
                // Genre and summary are only overwritten when non-empty, so an earlier text stays
                // if a later emission lacks them.
                if (!TextUtils.isEmpty(manga.genres)) {
                    tv_genre_content.text = manga.genres
                }
                if (!TextUtils.isEmpty(manga.summary)) {
                    tv_summary_content.text = manga.summary
                }
                // Each manga emission has the view model check the genres; adultWarningEvent then
                // opens the code gate in showAdultGate.
                viewModel.checkAdultContent(manga.genres)

            }

        })
        viewModel.errorLiveData.observe(this, Observer {
            hideLoading()
            it?.let { error ->
                showToast(error.message ?: getString(R.string.error_occur))
            }
        })
        viewModel.chapterMapLiveData.observe(this, Observer { map ->
            if (map != null) {
                chaptersByServer.clear()
                // The field now refers to the emitted map instance itself, and bindServers
                // rebuilds the spinner from it.
                chaptersByServer = map

                AppLogger.d("Chap Reading adapter = ${manga.chapReading}")

                bindServers(map)


            }


        })
        // Fires when a chapter's images are ready. It records the chapter as the manga's
        // chapReading, marks it read, saves both, and opens the reader once.
        viewModel.chapterLiveData.observe(this, Observer {
            hideLoading()
            if (it != null) {
                AppLogger.d(it.listImage.size.toString())
                // Index of the loaded chapter in its server group. For example, a chapter with
                // group 2 that is third in chaptersByServer[2] gives position 2; a chapter not
                // found, or a missing group, gives 0.
                val chapters = chaptersByServer[it.group]
                val currentSelected = chapters?.indexOfFirst { chap -> it.id == chap.id }
                        ?: -1
                val position = if (currentSelected >= 0) currentSelected else 0
                AppLogger.d("CurrentSelected = $position")
                //set current read to manga
                manga.chapReading = it.id
                AppLogger.d("Chap Reading = ${it.id}")
                viewModel.updateManga(manga)

                with(it) {

                    isRead = true
                    viewModel.updateChapter(this)
                    // onChapterClick and the reward callbacks reset pageOpened before each load,
                    // so only the first emission after a load opens the reader.
                    if (pageOpened == false) {
                        val intent = Intent(requireContext(), PageImageActivity::class.java)
                        intent.putExtra("htchap", it)
                        intent.putExtra("htmanga", manga)
                        intent.putExtra("currentIndex", position)
                        startActivity(intent)
                        pageOpened = true
                        // Each non-null interstitial is tried in turn. Because the ready check
                        // comes first, shouldShowInterstitial only advances its counter for a
                        // ready ad, and a shown ad resets the counter to 0. With
                        // turnToShowInterstitial = 2, the counter goes 1, 2 without an ad, and the
                        // third ready check shows one.
                        if (!adShown) {
                            moPubInterstitial?.let {
                                if (it.isReady && shouldShowInterstitial()) {
                                    it.show()
                                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                    editor.putInt("turn_interstitial", 0)
                                    editor.apply()
                                }
                            }
                            admobInterstitial?.let {
                                if (it.isLoaded && shouldShowInterstitial()) {
                                    it.show()
                                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                    editor.putInt("turn_interstitial", 0)
                                    editor.apply()
                                }
                            }

                            facebookInterstitial?.let {
                                if (it.isAdLoaded && shouldShowInterstitial()) {
                                    it.show()
                                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                    editor.putInt("turn_interstitial", 0)
                                    editor.apply()
                                }
                            }
                        }
                    }

                }
            }
        })
        viewModel.chapterErrorLiveData.observe(this, Observer {
            hideLoading()
            it?.let { error ->
                error.message?.let { it1 -> showToast(it1) }
            }
        })

        viewModel.adultWarningEvent.observe(this, Observer {
            showAdultGate()
        })
        setupViews()
    }

    /**
     * Blocks the screen with a non-cancelable dialog until the user enters Config's key18 code. A
     * match confirms adult content in the view model. A wrong code or Go back finishes the
     * activity.
     */
    private fun showAdultGate() {
        val key = Config.instance.key18
        val mess = Config.instance.key18Message
        val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.DialogLight)
        dialogBuilder.setTitle(R.string.warning)
        dialogBuilder.setCancelable(false)
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_adult_code, null)
        contentView.tv_key_18_mess.text = mess
        val edtCode = contentView.edt_adult_code

        dialogBuilder.setView(contentView)

        dialogBuilder.setNegativeButton(R.string.go_back) { dialog, _ ->
            dialog.dismiss()
            requireActivity().finish()

        }
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            val codeInput = edtCode.text.toString()
            // The input is trimmed and compared ignoring case, so a key of ABC accepts a typed "
            // abc ".
            if (key.equals(codeInput.trim(), true)) {
                viewModel.confirmAdultContent()
            } else {
                showToastRes(R.string.code_invalid)
                requireActivity().finish()
            }

        }
        dialogBuilder.create().show()
    }

    /**
     * Builds one VersionGroup and one spinner entry for each non-empty server list, in the map's
     * iteration order, and records which server number each position holds. Because empty lists
     * get no entry, positions and server numbers can differ. For example, keys 1 (empty), 2 and 3
     * give position 0 for server 2 and position 1 for server 3.
     */
    private fun bindServers(map: HashMap<Int, MutableList<HTChap>>) {
        versionGroups.clear()
        serverIndexMap.clear()
        val servers = ArrayList<String>()
        for (key in map.keys) {
            val list = map[key]
            if (list != null && list.size > 0) {
                val version = VersionGroup("Server $key", list)
                servers.add("Server $key")
                versionGroups.add(version)
                serverIndexMap[versionGroups.size - 1] = key
            }

        }
        // When no server has chapters, the spinner keeps whatever adapter and listener it had
        // before.
        if (servers.size > 0) {
            val spinnerAdapter = ArrayAdapter<String>(requireContext(), R.layout.spinner_drop_title, servers)
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_list)
            spinner_sever.adapter = spinnerAdapter

            spinner_sever.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                // Selecting a position shows that server's chapters. The server is saved as
                // serverReading only when it differs from the stored value, which avoids a
                // redundant update.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    AppLogger.d("Selected index = $position")
                    val serverNumber = serverIndexMap[position]
                    serverNumber?.takeIf { it != manga.serverReading }?.let {
                        manga.serverReading = serverNumber
                        viewModel.updateManga(manga)
                    }
                    val version = versionGroups[position]
                    // mAdapter must already be assigned by setupViews, because this listener reads
                    // the lateinit field on every selection.
                    mAdapter.manga = manga
                    mAdapter.updateChapters(version.items)

                }

            }
        }


        // Restores the saved server by finding the spinner position that maps to serverReading. If
        // serverReading is 0 or below, or that server has no entry now, the spinner stays on its
        // default position.
        if (manga.serverReading > 0) {
            val index = serverIndexMap.findKeyByValue(manga.serverReading)
            index?.let {
                spinner_sever.setSelection(it)
            }
        }

    }

    /**
     * Swaps in the new manga and runs setupViews again, which builds a new adapter, creates the ad
     * objects again and reloads the manga through the view model.
     */
    fun updateManga(manga: HTManga) {
        this.manga = manga
        setupViews()

    }

    /**
     * Wires up the toolbar, the tabs, the favorite button, the chapter list and the ads, then
     * starts the manga load as the last step. It runs on first creation and on every updateManga
     * call.
     */
    private fun setupViews() {
        //toolbar
        (activity as AppCompatActivity).let { activity ->
            activity.setSupportActionBar(activity.toolbar)
            val actionBar = activity.supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

            activity.toolbar.setNavigationOnClickListener {
                // When this activity is the task root, Up starts SplashActivity and finishes this
                // one instead of going back.
                if (requireActivity().isTaskRoot) {
                    activity.startActivity(Intent(requireContext(), SplashActivity::class.java))
                    requireActivity().finish()
                } else {
                    requireActivity().onBackPressed()
                }
            }

            activity.toolbar.title = manga.title
            actionBar?.title = manga.title


        }

        // The chapters tab is selected by default; the two buttons switch between the chapter list
        // and the summary view.
        btn_chapter.isSelected = true
        btn_summary.isSelected = false
        rv_data.visibility = View.VISIBLE
        summary_view.visibility = View.GONE
        btn_chapter.setOnClickListener {
            btn_chapter.isSelected = true
            btn_summary.isSelected = false
            rv_data.visibility = View.VISIBLE
            summary_view.visibility = View.GONE
        }
        btn_summary.setOnClickListener {
            btn_chapter.isSelected = false
            btn_summary.isSelected = true
            rv_data.visibility = View.GONE
            summary_view.visibility = View.VISIBLE
        }

        //favorite
        btn_favorite.onClickDebounced {
            // The new favorite state is the inverse of the button's current selection. The button
            // stays disabled until updateMangaThen's callback sets the saved state, so a second
            // tap has to wait for the save.
            manga.isFavorite = !btn_favorite.isSelected
            btn_favorite.isEnabled = false
            viewModel.updateMangaThen(manga) {
                btn_favorite.isSelected = manga.isFavorite
                btn_favorite.isEnabled = true
            }
            // FavoriteStore is updated right away, without waiting for the view model's save to
            // finish.
            if (manga.isFavorite) {
                FavoriteStore.obtain().addFavorite(manga)
            } else {
                FavoriteStore.obtain().removeFavorite(manga)
            }

        }

        //rv data
        mAdapter = ChapterAdapter().apply {
            this.manga = this@ChapterFragment.manga
            setOnChapterActionListener(object : ChapterActionListener {
                // A long press opens chapter selection for download, and only when downloads are
                // enabled in Config.
                override fun onChapterLongClick() {
                    AppLogger.d("AdmobBannerId = ${Config.instance.mopubIdBanner}")
                    if (Config.instance.downloadEnable) {
                        showActionMode()
                    }

                }

                override fun onDeleteClick(chapter: HTChap) {
                    showConfirmDialog(chapter)
                }

                // If a rewarded video was shown, the chapter is held in pendingChapter and loaded
                // from the reward callback; otherwise its images load at once. In both cases
                // adShown tells the chapterLiveData observer whether to try an interstitial.
                override fun onChapterClick(chapter: HTChap) {
                    AppLogger.d("Chap selected: ${chapter.title}")
                    if (tryShowRewardedAd().not()) {
                        adShown = false
                        pageOpened = false
                        showLoading()
                        viewModel.loadChapterImages(chapter)
                    } else {
                        adShown = true
                        pendingChapter = chapter
                    }

                }


            })
            // Each value the adapter emits is added to selectedCount. For example, emissions of
            // +1, +1 and -1 leave 1. The label only updates while the action mode's count view
            // exists.
            selectedCountEvents.observe(this@ChapterFragment, Observer {
                if (it != null) {
                    selectedCount += it
                    selectedCountView?.text = "$selectedCount Selected chapters"

                }
            })
        }

        //Native ads
        htMoPubRvAdapter = NativeAdsAdapterHolder(requireActivity(), mAdapter)
        // The RecyclerView gets the adapter from NativeAdsAdapterHolder, which is built around
        // mAdapter, not mAdapter itself.
        rv_data.layoutManager = LinearLayoutManager(requireContext())
        rv_data.adapter = htMoPubRvAdapter.adapter

        // The download button and the long-press selection both depend on
        // Config.instance.downloadEnable.
        btn_download.visibility = if (Config.instance.downloadEnable) View.VISIBLE else View.GONE
        btn_download.onClickDebounced {
            showActionMode()
        }

        // The ads are set up before loadManga. Interstitial and rewarded objects are created again
        // on every setupViews call.
        setupAdView()
        setupInterstitial()
        setupRewardedVideo()
        loadManga()
    }

    /**
     * AdMob rewarded video is used only when both its flag and isShowAds are on. Otherwise the
     * global MoPub rewarded listener is installed and a MoPub video is loaded.
     */
    private fun setupRewardedVideo() {
        if (Config.instance.isShowAbmobRewarded && Config.instance.isShowAds) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(requireContext())
            rewardedVideoAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
                override fun onRewardedVideoAdClosed() {
                    AppLogger.d("onRewardedVideoClosed")

                    // After a video closes, a new one is loaded 2 seconds later on the main
                    // thread. The timer is held in disposables so that onDestroy can cancel it.
                    disposables.add(Completable.complete()
                            .delay(2, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                                loadRewardedAd()
                            }
                            .subscribe())
                }

                override fun onRewardedVideoAdLeftApplication() {
                }

                override fun onRewardedVideoAdLoaded() {
                }

                override fun onRewardedVideoAdOpened() {
                }

                // A finished video resets turn_read to 0, so checkRewardTurn starts counting
                // toward the next rewarded video again.
                override fun onRewardedVideoCompleted() {
                    AppLogger.d("onRewardedVideoCompleted")
                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    editor.putInt("turn_read", 0)
                    editor.apply()
                }

                override fun onRewardedVideoStarted() {
                }

                // The reward is what loads the held chapter. pageOpened is cleared first so the
                // chapterLiveData observer opens the reader.
                override fun onRewarded(p0: RewardItem?) {
                    pendingChapter?.let {
                        pageOpened = false
                        showLoading()
                        viewModel.loadChapterImages(it)
                    }
                }

                override fun onRewardedVideoAdFailedToLoad(p0: Int) {
                }
            }
            loadRewardedAd()

        } else {
            // The listener is global to MoPubRewardedVideos, so onDestroyView and onDestroy set it
            // back to null.
            MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
                override fun onRewardedVideoStarted(adUnitId: String) {
                    AppLogger.d("onRewardedVideoStarted")
                }

                override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
                    AppLogger.d("onRewardedVideoPlaybackError")
                }

                override fun onRewardedVideoClosed(adUnitId: String) {
                    AppLogger.d("onRewardedVideoClosed")

                    disposables.add(Completable.complete()
                            .delay(2, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete {
                                MoPubRewardedVideos.loadRewardedVideo(Config.instance.mopubIdRewarded)
                            }
                            .subscribe())
                }

                // On the MoPub path, completion both resets turn_read and loads the held chapter,
                // because there is no separate reward callback.
                override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                    AppLogger.d("onRewardedVideoCompleted")
                    val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    editor.putInt("turn_read", 0)
                    editor.apply()

                    pendingChapter?.let {
                        pageOpened = false
                        showLoading()
                        viewModel.loadChapterImages(it)
                    }

                }

                override fun onRewardedVideoLoadSuccess(adUnitId: String) {

                    AppLogger.d("onRewardedVideoLoadSuccess")
                }

                override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                    AppLogger.d("onRewardedVideoLoadFailure")
                }

                override fun onRewardedVideoClicked(adUnitId: String) {
                    AppLogger.d("onRewardedVideoClicked")

                }
            })

            MoPubRewardedVideos.loadRewardedVideo(Config.instance.mopubIdRewarded)

        }
    }

    /**
     * Does nothing when rewardedVideoAd is null, that is, when setupRewardedVideo chose the MoPub
     * path.
     */
    private fun loadRewardedAd() {
        rewardedVideoAd?.loadAd(Config.instance.admobIdRewarded, AdRequest.Builder().build())
    }

    /**
     * Returns true only if a video was actually shown. Because checkRewardTurn comes after the
     * ready check, the turn counter only advances on taps where a video is ready.
     */
    private fun tryShowRewardedAd(): Boolean {
        if (Config.instance.isShowAbmobRewarded) {
            if (rewardedVideoAd?.isLoaded == true && checkRewardTurn()) {
                rewardedVideoAd?.show()
                return true
            }
        } else {
            if (MoPubRewardedVideos.hasRewardedVideo(Config.instance.mopubIdRewarded) && checkRewardTurn()) {
                MoPubRewardedVideos.showRewardedVideo(Config.instance.mopubIdRewarded)
                return true
            }
        }
        return false
    }

    /*
      check number read/turn
     */

    private fun checkRewardTurn(): Boolean {
        // Increments turn_read in default SharedPreferences and returns true once it exceeds
        // Config.readTurn. With readTurn = 3, successive calls raise it to 1, 2 and 3 (false) and
        // then 4 (true). It keeps returning true until a completed video resets it to 0.
        val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        var turn_read = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("turn_read", 0)
        if (Config.instance != null) {
            turn_read += 1
            editor.putInt("turn_read", turn_read)
            editor.apply()
            if (turn_read > Config.instance.readTurn)
                return true

        }


        return false
    }

    /*
        check interstitial turn
     */
    private fun shouldShowInterstitial(): Boolean {
        // Counts like checkRewardTurn, but with turn_interstitial and turnToShowInterstitial. The
        // counter only goes back to 0 when the chapterLiveData observer shows an interstitial.
        val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        var turnInterstitial = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("turn_interstitial", 0)
        if (Config.instance != null) {
            turnInterstitial += 1
            editor.putInt("turn_interstitial", turnInterstitial)
            editor.apply()
            if (turnInterstitial > Config.instance.turnToShowInterstitial)
                return true

        }
        return false
    }

    /**
     * Each listener loads its ad again after a dismissal or close, so an ad can be ready for the
     * next chapter the user opens.
     */
    private fun setupInterstitial() {
        if (Config.instance.isShowAbmobInterstitial) {
            admobInterstitial = com.google.android.gms.ads.InterstitialAd(requireContext())
            admobInterstitial?.adUnitId = Config.instance.admobIdInterstitial
            admobInterstitial?.adListener = object : com.google.android.gms.ads.AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    admobInterstitial?.loadAd(AdRequest.Builder().build())
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AppLogger.d("onAdLoaded")

                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    AppLogger.d("onAdFailedToLoad")
                }

            }
            admobInterstitial?.loadAd(AdRequest.Builder().build())
        } else {
            if (Config.instance.isShowFbInterstitial) {
                // The Facebook interstitial is built with the application instance, while the
                // MoPub one below takes the activity.
                facebookInterstitial = com.facebook.ads.InterstitialAd(MainApplication.instance, Config.instance.facebookIdInterstitial)
                facebookInterstitial?.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDismissed(p0: Ad?) {
                        facebookInterstitial?.loadAd()
                    }

                    override fun onAdClicked(p0: Ad?) {
                    }

                    override fun onLoggingImpression(p0: Ad?) {
                    }

                    override fun onInterstitialDisplayed(p0: Ad?) {
                    }

                    override fun onAdLoaded(p0: Ad?) {

                    }

                    override fun onError(p0: Ad?, p1: AdError?) {

                    }


                })
                facebookInterstitial?.loadAd()
            } else {
                val interstitial = MoPubInterstitial(requireActivity(), Config.instance.mopubIdInterstitial)

                interstitial.let {
                    moPubInterstitial = interstitial
                    moPubInterstitial?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                        override fun onInterstitialLoaded(p0: MoPubInterstitial?) {
                            AppLogger.d("onInterstitialLoaded")
                        }

                        override fun onInterstitialShown(p0: MoPubInterstitial?) {
                            AppLogger.d("onInterstitialShown")
                        }

                        override fun onInterstitialFailed(p0: MoPubInterstitial?, p1: MoPubErrorCode?) {
                            AppLogger.d("onInterstitialFailed")
                        }

                        override fun onInterstitialDismissed(p0: MoPubInterstitial?) {
                            AppLogger.d("onInterstitialDismissed")
                            moPubInterstitial?.load()
                        }

                        override fun onInterstitialClicked(p0: MoPubInterstitial?) {
                            AppLogger.d("onInterstitialClicked")
                        }

                    }
                    // MoPub is loaded here only once AdsManager has been initialized. Otherwise
                    // the load happens when onAdsEvent receives status 1.
                    if (AdsManager.get().isInitialized) {
                        moPubInterstitial?.load()
                    }

                }


            }
        }


    }

    /**
     * Registration spans onAttach to onDetach. The isRegistered checks keep EventBus from
     * unregistering a subscriber it does not hold.
     */
    override fun onDetach() {
        with(EventBus.getDefault()) {
            if (isRegistered(this@ChapterFragment)) {
                unregister(this@ChapterFragment)
            }
        }
        super.onDetach()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        with(EventBus.getDefault()) {
            // EventBus throws when the same subscriber registers twice, so a repeated attach is
            // checked first.
            if (!isRegistered(this@ChapterFragment)) {
                register(this@ChapterFragment)
            }
        }
    }

    /**
     * Delivered on the main thread. A MOPUB_INITED status starts the MoPub interstitial load that
     * setupInterstitial skipped. Other statuses are ignored, and when AdMob or Facebook was
     * chosen, moPubInterstitial is null and nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: StatusEvent) {
        when (event.status) {
            StatusEvent.MOPUB_INITED -> {
                moPubInterstitial?.load()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the fragment's pause to the AdMob rewarded ad; onResume forwards the resume.
        rewardedVideoAd?.pause(requireContext())
    }

    /**
     * Releases every ad object and clears the global MoPub rewarded listener. disposables.dispose
     * also cancels any reload timer still pending.
     */
    override fun onDestroy() {
        moPubInterstitial?.destroy()
        facebookInterstitial?.destroy()
        facebookInterstitial = null
        rewardedVideoAd?.destroy(requireContext())
        MoPub.onDestroy(requireActivity())
        MoPubRewardedVideos.setRewardedVideoListener(null)
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The banner is one shared view from AdsManager. It is detached here so that another
        // screen can attach it.
        htMoPubRvAdapter.destroyAds()
        (AdsManager.get().banner)?.let {
            if (it.parent != null)
                (it.parent as ViewGroup).removeView(it)
        }

        // The MoPub rewarded listener is cleared here as well as in onDestroy.
        MoPubRewardedVideos.setRewardedVideoListener(null)

        super.onDestroyView()
    }

    /**
     * Moves the shared AdsManager banner into this screen's adView, first removing it from any
     * other parent, because a view can have only one parent. It runs in setupViews and on every
     * resume, so the banner comes back here after another screen used it.
     */
    private fun setupAdView() {
        AdsManager.get().banner.let { banner ->
            if (banner.parent != null)
                (banner.parent as ViewGroup).removeView(banner)
            adView.addView(banner)
        }

    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd?.resume(requireContext())
        // Runs after super.onResume so the banner is attached again each time this screen returns
        // to the foreground.
        setupAdView()
    }

    /**
     * Asks before deleting: only the OK button calls deleteChapter, and Cancel just closes the
     * dialog.
     */
    private fun showConfirmDialog(chapter: HTChap) {

        val mDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        // AlertDialogBuilder.setTitle
        mDialogBuilder.setTitle(R.string.confirm_dialog_title)
        // AlertDialogBuilder.setMessage
        mDialogBuilder.setMessage(R.string.confirm_dialog_message)

        mDialogBuilder.setPositiveButton(R.string.ok) { dialog, id ->
            deleteChapter(chapter)
        }
        // AlertDialogBuilder.setNegattiveButton
        mDialogBuilder.setNegativeButton(R.string.cancel) { dialog, id ->
        }

        val mAlertDialog = mDialogBuilder.create()
        mAlertDialog.show()
    }

    private fun deleteChapter(chap: HTChap) {
        // The deletion itself is left to the view model; this fragment does not change the
        // adapter's list directly.
        viewModel.deleteChapter(chap)
    }

    /**
     * Starts a contextual action mode with a custom view. The adapter is in selection mode for the
     * mode's lifetime, and selectedCount is reset at both ends. Returning false from
     * onPrepareActionMode and onActionItemClicked leaves the menu unchanged; every action comes
     * from the custom view.
     */
    private fun showActionMode() {
        actionMode = requireActivity().startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(p0: ActionMode?, p1: MenuItem?): Boolean {
                return false
            }

            override fun onCreateActionMode(p0: ActionMode?, p1: Menu?): Boolean {
                AppLogger.d("onCreateActionMode")
                selectMode = false
                mAdapter.selectMode = true
                selectedCount = 0
                return true
            }

            override fun onDestroyActionMode(p0: ActionMode?) {
                AppLogger.d("onDestroyActionMode")
                actionMode?.finish()
                mAdapter.selectMode = false
                selectedCount = 0
                selectMode = false
            }

            override fun onPrepareActionMode(p0: ActionMode?, p1: Menu?): Boolean {
                return false
            }

        })

        // startActionMode can return null, and then no custom view, select-all box or download
        // button is set up.
        actionMode?.let {
            val customView = LayoutInflater.from(requireContext()).inflate(R.layout.action_mode_dowload_toolbar, null)
            it.customView = customView
            // Both states reset selectedCount to 0 before calling selectAll, so counting restarts
            // from zero. The label shows Selected All or Unselected All until the next count
            // event.
            customView.findViewById<CheckBox>(R.id.cb_action_mode_select_all).setOnCheckedChangeListener { _, isChecked ->
                AppLogger.d("isChecked = $isChecked")
                if (isChecked) {
                    selectedCountView?.text = "Selected All"
                    selectedCount = 0
                    mAdapter.selectAll(isChecked)
                } else {
                    selectedCountView?.text = "Unselected All"
                    selectedCount = 0
                    mAdapter.selectAll(isChecked)
                }
            }

            //get number
            selectedCountView = customView.findViewById<TextView>(R.id.tv_number_selected)

            val btnDownloadSelected = customView.findViewById<View>(R.id.btn_download_selected_chapter)
            btnDownloadSelected.onClickDebounced {
                downloadSelectedChapters()
            }

        }
    }

    /**
     * Null entries are dropped before the chapters go to DownloadService under list_chapter. The
     * service is started even when nothing is selected; only the toast is skipped then. Finishing
     * the action mode turns off selection mode and resets the count.
     */
    private fun downloadSelectedChapters() {
        val selectedChapters = mAdapter.getSelectedChapters()
        AppLogger.d("downloadAllChapSelected + ${selectedChapters.size}")
        if (selectedChapters.size > 0) {
            showToastRes(R.string.downloading_service_mess)

        }
        val intent = Intent(requireContext(), DownloadService::class.java)
        intent.putParcelableArrayListExtra("list_chapter", ArrayList(selectedChapters.filter { it != null }))
        requireActivity().startService(intent)
        actionMode?.finish()

    }

    /**
     * Shows the loading indicator, which the mangaLiveData or errorLiveData observer hides later.
     */
    private fun loadManga() {
        showLoading()
        viewModel.loadManga(manga)
    }


    /**
     * Home behaves like the toolbar's navigation click: it starts SplashActivity when this
     * activity is the task root, and goes back otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (requireActivity().isTaskRoot) {
                    startActivity(Intent(requireContext(), SplashActivity::class.java))
                    requireActivity().finish()
                } else {
                    requireActivity().onBackPressed()
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun onDataRefresh() {

    }
}
