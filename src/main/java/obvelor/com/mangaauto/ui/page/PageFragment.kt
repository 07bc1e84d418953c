/*
 * Shows one chapter's images either as swipeable pages in a ViewPager or as a vertical webtoon
 * list in a RecyclerView, with MoPub and Facebook ads mixed in. The chapter and manga arrive as
 * fragment arguments. ImageDownloader then fetches their images while both adapters display them.
 * Overscrolling past either end picks the neighbouring entry of listChapter and asks
 * ChapterViewModel to load it. The result comes back through chapterLiveData, which marks the
 * chapter read, queues its images, shows the pages and counts toward an interstitial. Both
 * overscroll decorators share scrollOffset, and the reading mode, zoom and bar-visibility flags
 * are shared by setupPager, updateReadingMode and toggleActionBar. setupNativeAds must run before
 * setupPager because both adapters take the ad placer when they are built.
 */
package obvelor.com.mangaauto.ui.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNativeAdLoadedListener
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubStreamAdPlacer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder

import java.util.ArrayList
import java.util.EnumSet

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import obvelor.com.mangaauto.utils.AppLogger

import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToastRes

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.event.StatusEvent
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.ads.BannerAdView
import obvelor.com.mangaauto.data.ads.NativeAdManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.DiskCache
import obvelor.com.mangaauto.domain.downloader.ImageDownloader
import obvelor.com.mangaauto.ui.ad.NativeAdsAdapterHolder
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.page.adapter.ReaderAdapter
import obvelor.com.mangaauto.ui.page.core.ChapterViewModel
import obvelor.com.mangaauto.ui.page.core.listener.PageActionListener
import obvelor.com.mangaauto.utils.view.ViewUtils
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener
import obvelor.com.mangaauto.utils.view.photoview.HackyViewPager

/**
 * Holds the reader state and every ad object for the screen. All ads are released in onDestroy.
 */
class PageFragment: BaseFragment() {
    /**
     * Stays null when the Facebook native path is chosen, so both adapters then get a null placer.
     */
    private var adPlacer: MoPubStreamAdPlacer? = null

    /**
     * Set from the manga's genres. It picks the native ad id, the interstitial provider and the
     * banner, and decides whether onDestroy detaches the banner.
     */
    private var isAdult: Boolean = false
    /**
     * Taken from AdsManager, handed to both adapters, and told to unregister its views, destroy
     * used ads and call loadAds in onDestroy.
     */
    private var nativeAdManager: NativeAdManager? = null
    /**
     * A banner view owned by AdsManager and reused across screens, so it may still sit in another
     * parent when attached here.
     */
    lateinit var mMopubBannerView: BannerAdView

    lateinit var htMoPubRvAdapter: NativeAdsAdapterHolder

    /**
     * Counts chapterLiveData deliveries since the last interstitial check passed.
     */
    private var interstitialCounter = 0
    private var mopubInterstitial: MoPubInterstitial? = null
    private var fbInterstitial: InterstitialAd? = null

    /**
     * The chapter being shown or being loaded; showPreviousChapter and showNextChapter replace it
     * before the load result arrives.
     */
    lateinit var htChap: HTChap
    private lateinit var mHTManga: HTManga
    private lateinit var listChapter: List<HTChap>

    private lateinit var source: DiskCache
    lateinit var chapterLoader: ImageDownloader
    lateinit var viewModel: ChapterViewModel

    /**
     * The current chapter's position in listChapter. It starts as the argument value and is
     * remapped when the list arrives.
     */
    var currentIndex = 0
    /**
     * The index a navigation request is aiming at. It is copied into currentIndex only when that
     * chapter loads with images.
     */
    var chapterIndex = 0

    var actionBarVisible = true
    var zoomEnabled = false
    /**
     * True shows the ViewPager and false shows the RecyclerView; the webtoon checkbox shows the
     * opposite value.
     */
    var isPagedMode = true

    /**
     * The last overscroll offset from whichever decorator moved, read by the bounce-back handlers
     * to decide on navigation.
     */
    var scrollOffset = 0f

    private lateinit var pagerImageAdapter: ReaderPagerAdapter
    private lateinit var pageImageRvAdapter: ReaderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_page_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Injection runs first so any injected members exist before the setup below uses them.
        MainApplication.getInstance().appComponent.inject(this)

        nativeAdManager = AdsManager.get().nativeAdManager

        source = DiskCache(requireContext())
        chapterLoader = ImageDownloader(requireContext(), source)
        // The downloader is restarted before any image is enqueued, here and again for each loaded
        // chapter.
        chapterLoader.restart()

        arguments?.apply {
            // The `!!` throws if the fragment was created without these arguments.
            htChap = getParcelable("htchap")!!
            mHTManga = getParcelable("htmanga")!!
            currentIndex = getInt("currentIndex")

            // genres is matched as text, ignoring case, so a value such as "Romance, mature" marks
            // the manga adult; null genres leave isAdult false.
            mHTManga.genres?.apply {
                isAdult = contains("Adult", true) ||
                        contains("Mature", true) ||
                        contains("Smut", true) ||
                        contains("18+", true)
            }

            // With Facebook natives enabled for non-adult titles no stream placer is built;
            // otherwise MoPub natives are set up, using the adult-only id when needed.
            if (Config.getInstance().isShowFbNative && !isAdult) {
                onPlaceholder()

            } else {
                setupNativeAds(isAdult)
            }
            setupInterstitialAds()
            // setupPager builds the adapters that showPages below and the ad-loaded callbacks
            // depend on.
            setupPager()

            if (Config.getInstance().isShowBannerCore) {
                setupBannerAd(isAdult)
            }

            if (htChap.listImage.isNotEmpty()) {
                htChap.listImage.forEach {
                    // Queues every image of the opening chapter in page order.
                    chapterLoader.enqueue(it)
                }
            }

            requireView().findViewById<TextView>(R.id.tv_chapter_title).text = htChap.title

            // Fills both adapters with the chapter from the arguments; later chapters arrive
            // through the chapterLiveData observer.
            showPages(htChap.listImage)
        }

        viewModel = obtainViewModel(ChapterViewModel::class.java, false)
        //Observer
        viewModel.chapterLiveData.observe(this,
                androidx.lifecycle.Observer {
                    // Hides the spinner before the null check, so it also closes when the load
                    // yields nothing.
                    hideLoading()
                    if (it != null) {
                        htChap = it
                        // With an empty image list htChap is still replaced, but the shown pages,
                        // the reading progress and currentIndex stay as they were.
                        if (htChap.listImage.isNotEmpty()) {

                            chapterLoader.restart()

                            // Saves this chapter as the manga's reading position.
                            mHTManga.chapReading = htChap.id
                            viewModel.updateManga(mHTManga)

                            // Writes the read flag only when it changes, so already-read chapters
                            // cause no update.
                            if (!htChap.isRead) {
                                htChap.isRead = true
                                viewModel.updateChapter(htChap)
                            }

                            htChap.listImage.forEach {
                                chapterLoader.enqueue(it)
                            }

                            // The requested index becomes current only after a successful load, so
                            // a failed load leaves navigation where it was.
                            currentIndex = chapterIndex
                            Toast.makeText(requireContext(), htChap.title, Toast.LENGTH_LONG).show()
                            requireView().findViewById<TextView>(R.id.tv_chapter_title).text = htChap.title

                            showPages(htChap.listImage)
                        }
                    }
                    // Runs for every delivery, including null and empty results, so each of them
                    // counts toward the interstitial.
                    maybeShowInterstitial()
                })
        viewModel.errorLiveData.observe(this, androidx.lifecycle.Observer {
            hideLoading()
        })
        viewModel.chaptersLiveData.observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                AppLogger.log("List chap size = ${it.size}")
                listChapter = it
                // Turns the argument's index into the list's reverse order: with 10 chapters an
                // index of 2 becomes 7. This assumes currentIndex still holds the argument's order
                // when the list arrives.
                currentIndex = listChapter.size - 1 - currentIndex
            }
        })

        // listChapter is only assigned once this list is delivered, so chapter navigation relies
        // on it having arrived.
        viewModel.loadChaptersOfGroup(mHTManga, htChap.group)
    }

    /**
     * Shows an interstitial once more chapters than the configured turn count have been opened.
     */
    private fun maybeShowInterstitial() {
        // With a turn count of 3, the first three calls return here and the fourth resets the
        // counter and tries to show an ad.
        interstitialCounter++
        if (interstitialCounter <= Config.getInstance().turnToShowInterstitial) return

        interstitialCounter = 0
        // Only one of the two interstitials is created in setupInterstitialAds, so at most one of
        // these checks can pass.
        if (mopubInterstitial?.isReady == true) {
            mopubInterstitial?.show()
        }

        if (fbInterstitial?.isAdLoaded == true) {
            fbInterstitial?.show()
        }

        // The toast is shown whenever the threshold is passed, even when no ad was ready.
        Toast.makeText(requireContext(), getString(R.string.read_consecutive_chapter), Toast.LENGTH_LONG).show()
    }

    /**
     * Uses Facebook when the title is not adult and the config allows it, otherwise MoPub. Each
     * provider reloads after a dismissal, so an ad can be ready for the next threshold.
     */
    private fun setupInterstitialAds() {
        if (!isAdult && Config.getInstance().isShowFbInterstitial) {
            fbInterstitial = InterstitialAd(MainApplication.getInstance(), Config.getInstance().facebookIdInterstitial)
            fbInterstitial?.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onAdLoaded(ad: Ad?) {
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    // Loads a new ad right after the current one closes.
                    fbInterstitial?.loadAd()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                }

            })
            fbInterstitial?.loadAd()
        } else {
            mopubInterstitial = MoPubInterstitial(requireActivity(), Config.getInstance().mopubIdInterstitial)
            mopubInterstitial?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    AppLogger.log("onInterstitialLoaded")
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                    AppLogger.log("onInterstitialShown")
                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                    AppLogger.log("onInterstitialFailed")
                }

                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                    AppLogger.log("onInterstitialDismissed")
                    // Loads a new ad right after the current one closes.
                    mopubInterstitial?.load()
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                    AppLogger.log("onInterstitialClicked")
                }
            }

            // The MoPub interstitial loads here only if AdsManager reports the SDK as initialized.
            if (AdsManager.get().isInitialized) {
                mopubInterstitial?.load()
            }
        }
    }

    private fun setupNativeAds(isAdult: Boolean) {
        // Both values are also stored in fields so that onResume and onAdsEvent can repeat the
        // request.
        mopubNativeAdId = if (isAdult) Config.getInstance().mopubOnlyIdNative else Config.getInstance().mopubIdNative
        adPlacer = MoPubStreamAdPlacer(requireActivity())
        val desireAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)
        mRequestParameters = RequestParameters.Builder().desiredAssets(desireAssets).build()

        //MoPub static native ads
        val moPubViewBinderStatic = ViewBinder.Builder(R.layout.native_ads_layout_pager)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()

        //Google Play Services video ads
        val moPubViewBinderVideoAds = MediaViewBinder.Builder(R.layout.video_ad_list_item)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build()

        val adRendererStatic = MoPubStaticNativeAdRenderer(moPubViewBinderStatic)
        val adRendererVideo = GooglePlayServicesAdRenderer(moPubViewBinderVideoAds)
        val moPubVideoNativeAdRenderer = MoPubVideoNativeAdRenderer(
                MediaViewBinder.Builder(R.layout.video_ad_pager_item)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build()
        )

        val fbNativeBinding = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ads_facebook_layout_full)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                .callToActionId(R.id.native_cta)
                .build()
        val fbAdsRenderer = FacebookAdRenderer(fbNativeBinding)

        // The placer chooses among the registered renderers by the kind of ad it receives.
        adPlacer?.registerAdRenderer(adRendererStatic)
        adPlacer?.registerAdRenderer(moPubVideoNativeAdRenderer)
        adPlacer?.registerAdRenderer(adRendererVideo)
        adPlacer?.registerAdRenderer(fbAdsRenderer)

        // Adding or removing an ad shifts item positions, so both adapters refresh and the seekbar
        // maximum is recalculated from the pager count, which includes ad slots.
        adPlacer?.setAdLoadedListener(object : MoPubNativeAdLoadedListener {
            override fun onAdRemoved(position: Int) {
                // The catch covers callbacks that arrive after the view is gone, when requireView
                // throws, or before the adapters are assigned.
                try {
                    requireView().findViewById<HackyViewPager>(R.id.pager_image).invalidate()
                    pagerImageAdapter.notifyDataSetChanged()
                    pageImageRvAdapter.notifyDataSetChanged()
                    requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_page).max = pagerImageAdapter.count - 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAdLoaded(position: Int) {
                try {
                    requireView().findViewById<HackyViewPager>(R.id.pager_image).invalidate()
                    pagerImageAdapter.notifyDataSetChanged()
                    pageImageRvAdapter.notifyDataSetChanged()
                    requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_page).max = pagerImageAdapter.count - 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

        adPlacer?.loadAds(mopubNativeAdId, mRequestParameters)
    }

    private fun setupPager() {
        // Every tap zone does the same thing, toggling the bars.
        val pagerListener = object : GesturePagerListener {
            override fun onSingleTapLeft() {
                AppLogger.log("onSingleTapLeft")
                toggleActionBar()
            }

            override fun onSingleTapRight() {
                AppLogger.log("onSingleTapRight")
                toggleActionBar()
            }

            override fun onSingleTapMiddle() {
                AppLogger.log("onSingleTapMiddle")
                toggleActionBar()
            }
        }

        val pageActionListener = object : PageActionListener {
            override fun onPageAction(page: HTImage) {
                // Moves a page the adapters ask for to the front of the download queue.
                chapterLoader.enqueueUrgent(page)
            }
        }
        // Starts with an empty list; showPages fills it later.
        pagerImageAdapter = ReaderPagerAdapter(requireContext(), ArrayList(), adPlacer, nativeAdManager, pagerListener, pageActionListener)
        // zoomEnabled follows the webtoon checkbox, which sets it equal to its own checked
        // state.
        pagerImageAdapter.setZoomEnabled(zoomEnabled)
        requireView().findViewById<HackyViewPager>(R.id.pager_image).adapter = pagerImageAdapter

        // Keeps two pages on each side of the current one alive.
        requireView().findViewById<HackyViewPager>(R.id.pager_image).offscreenPageLimit = 2

        requireView().findViewById<HackyViewPager>(R.id.pager_image).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Selecting a page moves the seekbar, which in turn runs onProgressChanged below.
                requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_page).progress = position
            }

        })

        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_page).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so page changes made in code also pass through here; the
                // text reads, for example, "5/20" for progress 4 of 20 items.
                requireView().findViewById<HackyViewPager>(R.id.pager_image).setCurrentItem(progress, true)
                requireView().findViewById<TextView>(R.id.tv_progress).text =
                        String.format("%d/%d", progress + 1, requireView().findViewById<HackyViewPager>(R.id.pager_image).adapter?.count ?: 0)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            requireActivity().onBackPressed()
        }

        // A checked box means webtoon list mode.
        requireView().findViewById<CheckBox>(R.id.cb_webtoon).isChecked = !isPagedMode
        requireView().findViewById<CheckBox>(R.id.cb_webtoon).setOnCheckedChangeListener { _, isChecked ->
            isPagedMode = !isChecked
            zoomEnabled = isChecked
            updateReadingMode(isPagedMode)
        }

        val point = ViewUtils.getScreenSize(requireContext())
        // Screen width in pixels, used as the basis for the paged-mode navigation threshold.
        val SCREEN_WIDTH = point.x.apply { AppLogger.log("Screen Width = $this") }
        val pagerOverScroll = HorizontalOverScrollBounceEffectDecorator(
                ViewPagerOverScrollDecorAdapter(requireView().findViewById<HackyViewPager>(R.id.pager_image)),
                1.0f, 1.0f, -1.0f)
        pagerOverScroll.setOverScrollUpdateListener { _, _, offset ->
            AppLogger.log(offset.toString())
            scrollOffset = offset
        }
        // newState 3: bounce back after a drag; oldState 1: the drag was at the start side
        pagerOverScroll.setOverScrollStateListener { _, oldState, newState ->
            if (newState == IOverScrollState.STATE_BOUNCE_BACK) {
                if (oldState == IOverScrollState.STATE_DRAG_START_SIDE) {
                    // With a width of 1080 the threshold is 360. Dragging more than that past the
                    // start goes back one page, or to the previous chapter when already on the
                    // first page.
                    if (scrollOffset > SCREEN_WIDTH / 3) {
                        AppLogger.log("onSingleTapLeft")

                        if (requireView().findViewById<HackyViewPager>(R.id.pager_image).currentItem > 0) {
                            requireView().findViewById<HackyViewPager>(R.id.pager_image).
                                    setCurrentItem(requireView().findViewById<HackyViewPager>(R.id.pager_image).currentItem - 1, true)
                        } else {
                            showPreviousChapter()
                        }
                    }
                } else if (scrollOffset < -SCREEN_WIDTH / 3) {
                    AppLogger.log("onSingleTapRight")

                    if (requireView().findViewById<HackyViewPager>(R.id.pager_image).currentItem < requireView().findViewById<HackyViewPager>(R.id.pager_image).adapter!!.count - 1) {
                        requireView().findViewById<HackyViewPager>(R.id.pager_image).
                                setCurrentItem(requireView().findViewById<HackyViewPager>(R.id.pager_image).currentItem + 1, true)
                    } else {
                        showNextChapter()
                    }
                }
            }
        }

        pageImageRvAdapter = ReaderAdapter()
        // The list adapter gets the same ad placer and listeners as the pager adapter.
        pageImageRvAdapter.initialize(requireContext(), ArrayList(), adPlacer, nativeAdManager, pagerListener, pageActionListener)
        pageImageRvAdapter.setZoomEnabled(zoomEnabled)
        requireView().findViewById<RecyclerView>(R.id.rv_image).adapter = pageImageRvAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_image).layoutManager = LinearLayoutManager(requireContext())

        val SCREEN_HEIGHT = point.y.apply { AppLogger.log("Screen Height = $this") }
        val listOverScroll = VerticalOverScrollBounceEffectDecorator(
                RecyclerViewOverScrollDecorAdapter(requireView().findViewById<RecyclerView>(R.id.rv_image)),
                1.0f, 1.0f, -1.0f)
        listOverScroll.setOverScrollUpdateListener { _, _, offset ->
            AppLogger.log(offset.toString())
            scrollOffset = offset
        }
        // newState 3: bounce back after a drag; oldState 1: the drag was at the start side
        listOverScroll.setOverScrollStateListener { _, oldState, newState ->
            if (newState == IOverScrollState.STATE_BOUNCE_BACK) {
                if (oldState == IOverScrollState.STATE_DRAG_START_SIDE) {
                    // In list mode overscroll only changes chapters. With a height of 1920 the
                    // drag must pass 480 pixels.
                    if (scrollOffset > SCREEN_HEIGHT / 4) {
                        AppLogger.log("onSingleTapLeft")

                        showPreviousChapter()
                    }
                } else if (scrollOffset < -SCREEN_HEIGHT / 4) {
                    AppLogger.log("onSingleTapRight")

                    showNextChapter()
                }
            }
        }

        // Applied only after both adapters exist, because the list branch of updateReadingMode
        // uses pageImageRvAdapter without a check.
        updateReadingMode(isPagedMode)

        if (Config.getInstance().isShowRemoveAds) {
            requireView().findViewById<ImageView>(R.id.btn_remove_ads).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.btn_remove_ads).visibility = View.GONE
        }
        // Debounced so repeated taps do not open several dialogs.
        requireView().findViewById<ImageView>(R.id.btn_remove_ads).onClickDebounced {
            showRemoveAdsDialog()
        }
    }

    private fun showRemoveAdsDialog() {
        val context = requireContext()
        val builder = AlertDialog.Builder(context, R.style.DialogLight)

        builder.setMessage(R.string.dialog_remove_ads_message)

        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.ok) { _, _ ->
            openRemoveAdsWebsite()
        }

        builder.create().show()
    }

    private fun openRemoveAdsWebsite() {
        // The URL comes from the remote config and opens in whatever app handles ACTION_VIEW.
        val url = Config.getInstance().webUrlRemoveAds
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Paged mode shows the pager with its left and right overscroll zones; list mode shows the
     * RecyclerView with its top and bottom zones. The bottom bar is visible only in paged mode.
     * Each adapter gets the current zoom flag and refreshes.
     */
    private fun updateReadingMode(isPagedMode: Boolean) {
        if (isPagedMode) {
            requireView().findViewById<HackyViewPager>(R.id.pager_image).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_left).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_right).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_image).visibility = View.GONE

            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_top).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_bottom).visibility = View.GONE

            if (actionBarVisible) {
                // The bottom bar returns only if the bars are meant to be showing, so bars hidden
                // by a tap stay hidden.
                requireView().findViewById<ConstraintLayout>(R.id.view_bottom_actionbar).visibility = View.VISIBLE
            }

            if (::pagerImageAdapter.isInitialized) {
                pagerImageAdapter.setZoomEnabled(zoomEnabled)
                pagerImageAdapter.notifyDataSetChanged()
            }
        } else {
            requireView().findViewById<HackyViewPager>(R.id.pager_image).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_left).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_right).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.rv_image).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_top).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.over_scroll_bottom).visibility = View.VISIBLE

            pageImageRvAdapter.setZoomEnabled(zoomEnabled)
            pageImageRvAdapter.notifyDataSetChanged()

            if (actionBarVisible) {
                requireView().findViewById<ConstraintLayout>(R.id.view_bottom_actionbar).visibility = View.GONE
            }
        }
    }

    private fun setupBannerAd(isAdult: Boolean) {
        // Non-adult titles use AdsManager's banner, adult titles its MoPub banner.
        mMopubBannerView = if (!isAdult) AdsManager.get().banner else AdsManager.get().mopubBanner

        // A View can have only one parent, and addView would throw if the shared banner were still
        // attached elsewhere.
        if (mMopubBannerView.parent != null)
            (mMopubBannerView.parent as ViewGroup).removeView(mMopubBannerView)

        requireView().findViewById<RelativeLayout>(R.id.adView).addView(mMopubBannerView)
    }

    fun showPages(pages: List<HTImage>) {
        pagerImageAdapter.setPages(pages)
        // The seekbar runs from 0 to count - 1, so 20 items give a maximum of 19.
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_page).max = pagerImageAdapter.count - 1
        // Both views go back to the first page, so a new chapter always opens at its start.
        requireView().findViewById<HackyViewPager>(R.id.pager_image).setCurrentItem(0, true)

        pageImageRvAdapter.setPages(pages)
        requireView().findViewById<RecyclerView>(R.id.rv_image).scrollToPosition(0)
    }

    private fun showPreviousChapter() {
        // Navigation works from currentIndex, which only moves after a successful load, so
        // repeated requests before the load ends target the same chapter.
        if (currentIndex > 0) {
            chapterIndex = currentIndex - 1
            htChap = listChapter[chapterIndex]
            // The spinner is hidden by either the chapter observer or the error observer.
            showLoading()
            viewModel.loadChapterImages(htChap)
        } else {
            showToastRes(R.string.first_chapter)
        }
    }

    private fun showNextChapter() {
        // On the last chapter a toast appears instead of a load.
        if (currentIndex < listChapter.size - 1) {
            chapterIndex = currentIndex + 1
            htChap = listChapter[chapterIndex]
            showLoading()
            viewModel.loadChapterImages(htChap)
        } else {
            showToastRes(R.string.no_new_chapter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check prevents registering twice if onCreate runs again on the same instance;
        // unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Stops downloads and destroys the placer before the ad providers are torn down.
        chapterLoader.stop()
        adPlacer?.destroy()
        EventBus.getDefault().unregister(this)

        // Only the adult banner is detached here.
        if (::mMopubBannerView.isInitialized && mMopubBannerView.parent != null && isAdult) {
            (mMopubBannerView.parent as ViewGroup).removeView(mMopubBannerView)
        }

        mopubInterstitial?.destroy()
        fbInterstitial?.destroy()
        fbInterstitial = null
        MoPub.onDestroy(requireActivity())
        MoPubRewardedVideos.setRewardedVideoListener(null)

        nativeAdManager?.unregisterViews()
        nativeAdManager?.destroyUsedAds()
        // loadAds is called after the used ads are destroyed, on the shared manager that outlives
        // this fragment.
        nativeAdManager?.loadAds()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // htMoPubRvAdapter is lateinit, so its ads are destroyed only if it was ever assigned.
        if (::htMoPubRvAdapter.isInitialized) {
            htMoPubRvAdapter.destroyAds()
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: StatusEvent) {
        if (event.status == StatusEvent.MOPUB_INITED) {
            adPlacer?.loadAds(mopubNativeAdId)
        }
    }

    private var mopubNativeAdId: String = ""
    private lateinit var mRequestParameters: RequestParameters
    override fun onResume() {
        super.onResume()
        // The ads are reloaded only after setupNativeAds has stored both the id and the request
        // parameters.
        if (mopubNativeAdId.isNotBlank() && ::mRequestParameters.isInitialized)
            adPlacer?.loadAds(mopubNativeAdId, mRequestParameters)
    }

    /**
     * Shows or hides the action bars; called on taps on the pages.
     */
    fun toggleActionBar() {
        // Paged mode animates both bars. List mode animates only the top bar, because
        // updateReadingMode already hid the bottom one.
        if (isPagedMode) {
            if (actionBarVisible) {
                // Slides the top bar up by its own height while fading it out.
                requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).animate()
                        .translationY(-requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).height.toFloat())
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                // The flag flips only when the animation ends, so a second tap
                                // during the animation still sees the old state and reverses the
                                // first.
                                actionBarVisible = false
                            }
                        })
                // Slides the bottom bar down by its own height while fading it out.
                requireView().findViewById<ConstraintLayout>(R.id.view_bottom_actionbar).animate()
                        .translationY(requireView().findViewById<ConstraintLayout>(R.id.view_bottom_actionbar).height.toFloat())
                        .alpha(0f)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                actionBarVisible = true
                            }
                        })
                requireView().findViewById<ConstraintLayout>(R.id.view_bottom_actionbar).animate()
                        .translationY(0f)
                        .alpha(1f)
            }
        } else {
            if (actionBarVisible) {
                requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).animate()
                        .translationY(-requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).height.toFloat())
                        .alpha(0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                actionBarVisible = false
                            }
                        })
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.view_top_actionbar).animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                actionBarVisible = true
                            }
                        })
            }
        }
    }

    private fun onPlaceholder() {
    }
}
