/*
 * Shows one manga's cover, title and description together with its chapters from the Firestore
 * "chapters" collection, and lets the user add a chapter or report the manga. onActivityCreated
 * reads the manga from the arguments and the current user, then setupViews wires the views, the ad
 * objects and the listeners. onResume, which runs after that, queries the chapters whose idManga
 * equals the manga's time. Tapping a chapter may play a rewarded video instead of opening it;
 * otherwise a ready interstitial is shown and AddChapterActivity opens. A read count kept under
 * "turn_read" in default shared preferences decides when the video plays, and a completed video
 * resets it.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToastRes
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity
import obvelor.com.mangaauto.utils.AppLogger

class FbChapterFragment : BaseFragment() {

    private lateinit var adapterChapter: FbChapterAdapter
    private lateinit var manga: HTManga
    private lateinit var chapterRef: CollectionReference
    /**
     * Holds the delayed rewarded-video reloads. It is cleared in onDestroy, so none of them runs
     * after the fragment is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * The manga goes in the arguments, which a fragment that the system restores gets back; every
     * new instance needs this call before onActivityCreated.
     */
    fun setManga(htManga: HTManga) {
        arguments = Bundle().apply { putParcelable("fbManga", htManga) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call, onCreateOptionsMenu is not called and the report item never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_fb_chapter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        manga = arguments!!.getParcelable("fbManga")!!
        // The user is read once here, so a later sign-in or sign-out is seen only when the
        // fragment's activity is created again.
        user = FirebaseAuth.getInstance().currentUser
        chapterRef = FirebaseFirestore.getInstance().collection("chapters")
        setupViews()
    }

    private fun setupViews() {
        val appCompatActivity = activity as AppCompatActivity
        // The toolbar is looked up in the activity's layout, not the fragment's, so the host
        // activity must contain a view with the id toolbar.
        appCompatActivity.setSupportActionBar(appCompatActivity.findViewById(R.id.toolbar))
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        appCompatActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        appCompatActivity.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        val toolbar = appCompatActivity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(manga.title)
        Glide.with(requireContext())
                .load(manga.imageUrl)
                .into(requireView().findViewById<ImageView>(R.id.img_manga_cover))
        requireView().findViewById<TextView>(R.id.tv_manga_title).text = manga.title
        requireView().findViewById<TextView>(R.id.tv_description).text = manga.info2
        // With no signed-in user, neither show() nor hide() is called, and the button keeps its layout
        // state.
        user?.let { user ->
            if (user.uid.equals(manga.info3)) {
                // The owner check compares the signed-in uid with info3, the same test that sets
                // isMyManga when a chapter opens.
                requireView().findViewById<FloatingActionButton>(R.id.btn_add_chapter).show()
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.btn_add_chapter).hide()
            }
        }
        // The click listener is attached even when the button is hidden.
        requireView().findViewById<FloatingActionButton>(R.id.btn_add_chapter)
                .onClickDebounced { showAddChapterDialog() }
        adapterChapter = FbChapterAdapter()
        adapterChapter.setListener(object : FbChapterAdapter.ChapterClickListener {
            override fun onChapterClick(fbChapter: FBChapter) {
                // When showRewardedAd starts a video it returns true, and the chapter is not
                // opened on this tap.
                if (!showRewardedAd()) {
                    if (interstitial != null) {
                        // The chapter opens right after this check whether or not an interstitial
                        // was shown, so an interstitial that is not ready only skips the ad.
                        if (interstitial!!.isReady) {
                            interstitial!!.show()
                        }
                    }
                    val intent = Intent(requireContext(), AddChapterActivity::class.java)
                    intent.putExtra("fbChapter", fbChapter)
                    // With no user, uid is null, and Kotlin's String?.equals then gives true only
                    // if info3 is null as well.
                    intent.putExtra("isMyManga", user?.uid.equals(manga.info3))
                    startActivity(intent)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_chapter).let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = adapterChapter
        }

        // This is the same collection as chapterRef; loadChapters reads through this field, so it
        // must be set here before onResume first runs.
        mChapterCollection = FirebaseFirestore.getInstance().collection("chapters")
        // Both setups run each time setupViews runs; setupInterstitial destroys any earlier
        // interstitial first.
        setupInterstitial()
        setupRewardedVideo()
    }

    override fun onResume() {
        super.onResume()
        // Loaded on each return too, so a chapter added meanwhile shows.
        loadChapters()
    }

    private lateinit var mChapterCollection: CollectionReference
    /**
     * One list instance is reused across loads and handed to the adapter each time.
     */
    private val chapters: MutableList<FBChapter> = mutableListOf()
    private fun loadChapters() {
        // Chapters are matched by the manga's time value, which is the same value
        // showAddChapterDialog writes as idManga.
        mChapterCollection.whereEqualTo("idManga", manga.time
        ).get()
                .addOnSuccessListener { queryDocumentSnapshots ->
                    if (queryDocumentSnapshots != null) {
                        // The list is cleared only when a result arrives; with a null snapshot the
                        // adapter is given the previous list again.
                        chapters.clear()
                        for (queryDocumentSnapshot in queryDocumentSnapshots) {
                            val fbChapter = queryDocumentSnapshot.toObject(FBChapter::class.java)
                            // The document id is copied into the chapter so that
                            // AddChapterActivity receives it with the extra.
                            fbChapter.id = queryDocumentSnapshot.id
                            chapters.add(fbChapter)
                        }
                    }
                    adapterChapter.setChapters(chapters)
                }
    }

    private fun showAddChapterDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.add_new_chapter)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_chapter, null)
        val edtChapterTitle = view.findViewById<EditText>(R.id.edt_chapter_title)
        builder.setView(view)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            val fbChapter = FBChapter(title = edtChapterTitle.text.toString(), idManga = manga.time ?: "")
            uploadChapter(fbChapter)
        }
        builder.create().show()
    }

    private fun uploadChapter(fbChapter: FBChapter) {
        // add() creates the document with a generated id, which arrives in documentReference on
        // success.
        chapterRef.add(fbChapter)
                .addOnSuccessListener { documentReference ->
                    // A screen left before the chapter was added opens nothing.
                    if (view == null) return@addOnSuccessListener
                    // A new chapter opens straight away, without going through the rewarded-video
                    // or interstitial path used for taps on the list.
                    fbChapter.id = documentReference.id
                    val intent = Intent(requireContext(), AddChapterActivity::class.java)
                    intent.putExtra("fbChapter", fbChapter)
                    intent.putExtra("isMyManga", manga.info3 == user!!.uid)
                    startActivity(intent)
                }
                .addOnFailureListener(ChapterFailureLogger)
    }

    /**
     * A failed write is only logged; the user sees no message and the dialog does not reopen.
     */
    private object ChapterFailureLogger : OnFailureListener {
        override fun onFailure(e: Exception) {
            AppLogger.log("Add Chapter Fail " + e.message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.manga_fake_report, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After the user confirms, the whole manga object is written as a new document in the
        // reports collection.
        if (item.itemId == R.id.report_manga) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.report)
            builder.setMessage(R.string.report_manga_mess)
            // The toast is shown only if the fragment is still attached when the write succeeds; a
            // failed write shows nothing.
            builder.setPositiveButton(R.string.ok) { dialog, which ->
                FirebaseFirestore.getInstance().collection("reports").add(manga)
                        .addOnSuccessListener { if (activity != null) showToastRes(R.string.report_confirm) }
            }
            builder.create().show()
        }
        // The item is not marked as handled here, so super's result is returned even for the
        // report item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Created anew in each setupInterstitial call and destroyed in onDestroy.
     */
    private var interstitial: MoPubInterstitial? = null

    private fun setupInterstitial() {
        // Without this step, a second call would leave the previous interstitial alive.
        interstitial?.destroy()
        // Config.instance and its interstitial id must be set before this fragment's view is set
        // up.
        interstitial = MoPubInterstitial(requireActivity(), Config.instance!!.mopubIdInterstitial!!)
        interstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                AppLogger.log("onInterstitialLoaded")
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                AppLogger.log("onInterstitialFailed")
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                AppLogger.log("onInterstitialShown")
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                AppLogger.log("onInterstitialClicked")
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                AppLogger.log("onInterstitialDismissed")
                // Loading again on dismiss keeps an interstitial ready for the next chapter tap.
                this@FbChapterFragment.interstitial?.load()
            }
        })
        // Until AdsManager reports that it is initialized, no load is requested here, so the click
        // path finds the interstitial not ready.
        if (AdsManager.get().isInitialized) {
            interstitial?.load()
        }
    }

    /**
     * This flag belongs to each fragment instance, so every new fragment calls initializeSdk
     * again.
     */
    private var sdkInitialized = false
    private fun setupRewardedVideo() {
        // With ads turned off in Config the SDK is not initialized here, but the listener is still
        // set and a rewarded video is still requested below.
        if (!sdkInitialized && Config.instance!!.isShowAds!!) {
            MoPub.initializeSdk(requireActivity(),
                    SdkConfiguration.Builder(Config.instance!!.mopubIdRewarded!!)
                            .build(),
                    NoOpSdkInitListener())
            sdkInitialized = true
        }
        // The listener is set through a static call, so it is shared rather than owned by this
        // fragment; onDestroy clears it.
        MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
            override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                AppLogger.log("onRewardedVideoLoadSuccess")
            }

            override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                AppLogger.log("onRewardedVideoLoadFailure")
            }

            override fun onRewardedVideoStarted(adUnitId: String) {
                AppLogger.log("onRewardedVideoStarted")
            }

            override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
                AppLogger.log("onRewardedVideoPlaybackError")
            }

            override fun onRewardedVideoClosed(adUnitId: String) {
                AppLogger.log("onRewardedVideoClosed")
                // The reload waits two seconds and then runs on the main thread; clearing
                // disposables in onDestroy cancels a reload that is still pending.
                disposables.add(
                        io.reactivex.Completable.complete()
                                .delay(2L, TimeUnit.SECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doOnComplete(RewardedVideoLoader)
                                .subscribe()
                )
            }

            override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                AppLogger.log("onRewardedVideoCompleted")
                // Resetting turn_read to 0 restarts the count, so readTurn more counted taps must
                // pass before the next video.
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val editor = preferences.edit()
                editor.putInt("turn_read", 0)
                editor.apply()
            }

            override fun onRewardedVideoClicked(adUnitId: String) {
                AppLogger.log("onRewardedVideoClicked")
            }
        })
        // A video is requested at setup so that showRewardedAd can find one on the first tap.
        MoPubRewardedVideos.loadRewardedVideo(Config.instance!!.mopubIdRewarded!!)
    }

    private fun showRewardedAd(): Boolean {
        // Because of &&, the read count rises only on taps where a rewarded video is already
        // loaded.
        if (MoPubRewardedVideos.hasRewardedVideo(Config.instance!!.mopubIdRewarded!!) && isReadTurnExceeded) {
            MoPubRewardedVideos.showRewardedVideo(Config.instance!!.mopubIdRewarded!!)
            return true
        }
        return false
    }

    // Counts one more read and reports whether the configured number of reads has been passed
    private val isReadTurnExceeded: Boolean
        /**
         * For example, with readTurn 3 and turn_read 0, successive calls store 1, 2 and 3 and
         * return false, then store 4 and return true; every later call is also true until a
         * completed video resets the count.
         */
        private get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val editor = preferences.edit()
            val readCount = preferences.getInt("turn_read", 0)
            // With no Config, nothing is counted and the result is false.
            if (Config.instance != null) {
                val newValue = readCount + 1
                editor.putInt("turn_read", newValue)
                editor.apply()
                if (newValue > Config.instance!!.readTurn!!) {
                    return true
                }
            }
            return false
        }

    /**
     * As an object it keeps no reference to the fragment, and it reads Config only when it runs.
     */
    private object RewardedVideoLoader : io.reactivex.functions.Action {
        @Throws(Exception::class)
        override fun run() {
            MoPubRewardedVideos.loadRewardedVideo(Config.instance!!.mopubIdRewarded!!)
        }
    }

    /**
     * The initialization result is ignored, and setupRewardedVideo requests a video right after
     * initializeSdk without waiting for it.
     */
    private class NoOpSdkInitListener : SdkInitializationListener {
        override fun onInitializationFinished() = Unit
    }

    /**
     * Set in onActivityCreated; it is null when nobody is signed in.
     */
    private var user: FirebaseUser? = null

    override fun onDestroy() {
        if (interstitial != null) {
            interstitial!!.destroy()
        }
        // MoPub.onDestroy is passed the host activity here, when this fragment is destroyed.
        MoPub.onDestroy(requireActivity())
        MoPubRewardedVideos.setRewardedVideoListener(null)
        disposables.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
