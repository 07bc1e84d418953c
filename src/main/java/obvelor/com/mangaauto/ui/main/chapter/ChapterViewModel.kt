/*
 * Drives a manga detail screen by keeping the stored manga, its chapters and a chapter's images in
 * LiveData for the view. loadManga looks the manga up by url, shows what the database holds and
 * starts one scrape of fresh details. mergeMangaWithDb then inserts a new manga with all its
 * chapters, or updates an existing one and inserts only the chapters beyond each group's stored
 * count. Chapter images are read from the database first and scraped and stored when none exist.
 * fetchFromServerBefore and mangaSynced are shared by these callbacks and reset by loadManga, so
 * the scrape and the chapter observer start once per loaded manga.
 */
package obvelor.com.mangaauto.ui.main.chapter

import androidx.lifecycle.MutableLiveData
import com.common.android.ui.extensions.ioToMainThread
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.reactivestreams.Subscription
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppPreferences
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel
import obvelor.com.mangaauto.utils.SingleLiveEvent
import java.util.concurrent.Callable
import javax.inject.Inject

/**
 * Every dependency is lateinit and set by inject, so inject must run before any load or update
 * method, or the first access throws UninitializedPropertyAccessException.
 */
class ChapterViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    @Inject
    lateinit var scraper: MangaScraper
    @Inject
    lateinit var mangaRepository: MangaDao
    @Inject
    lateinit var chapterRepository: ChapterDao
    @Inject
    lateinit var imageRepository: ImageDao

    @Inject
    lateinit var downloadManager: DownloadManager
    @Inject
    lateinit var appManager: AppPreferences

    /**
     * Set right after the first findByUrl emission, so later emissions of that stream do not start
     * another scrape.
     */
    var fetchFromServerBefore: Boolean = false
    /**
     * Becomes true once a stored row (id above 0) has started loadChaptersFromDb, so later
     * getByUrl emissions only repost the manga and do not open more chapter observers.
     */
    var mangaSynced: Boolean = false
    /**
     * Seeded in inject from the saved preference; once true, checkAdultContent returns at once.
     */
    private var ageVerified: Boolean = false

    val mangaLiveData = MutableLiveData<HTManga>()
    val errorLiveData = MutableLiveData<Throwable>()
    val chapterLiveData = MutableLiveData<HTChap>()
    val chapterErrorLiveData = MutableLiveData<Throwable>()
    /**
     * Keyed by chapter group number; each list holds the stored chapters of that group in reversed
     * database order.
     */
    val chapterMapLiveData = MutableLiveData<HashMap<Int, MutableList<HTChap>>>()
    val adultWarningEvent = SingleLiveEvent<Boolean>()
    var imageDisposable: Disposable? = null
        private set
    private var mangaDisposable: Disposable? = null
    private var chaptersDisposable: Disposable? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
        // Read here rather than at construction because appManager is only set by the inject call
        // above.
        ageVerified = appManager.isShowedAdultDialog
    }

    fun loadManga(manga: HTManga) {
        fetchFromServerBefore = false
        mangaSynced = false
        // The previous manga's row and chapter observers stop here, so its later changes no longer
        // reach the screen of this one.
        mangaDisposable?.dispose()
        chaptersDisposable?.dispose()
        // A manga with a null url loads nothing, though the flags are still reset and the old
        // observers disposed.
        manga.url?.let { url ->
            val disposable = mangaRepository
                    .findByUrl(url).toFlowable().ioToMainThread()
                    .doOnNext(Consumer {
                        // Each emission opens a new getByUrl observer, and mangaDisposable keeps
                        // only the newest of them.
                        loadMangaFromDb(manga)
                        if (!fetchFromServerBefore) {
                            fetchMangaInfo(manga)
                            // fetchMangaInfo only subscribes and returns, so the flag is set
                            // before any scrape result arrives.
                            fetchFromServerBefore = true
                        }
                    })
                    .subscribe(CheckMangaExistsLogger)
            addDisposable(disposable)
        }
    }

    private object CheckMangaExistsLogger : Consumer<HTManga> {

        override fun accept(manga: HTManga) {
            // An id of 0 or below is treated as a row that is not stored, as mergeMangaWithDb also
            // does.
            if (manga.id > 0) {
                Timber.d("Manga exist in DB")
            } else {
                Timber.d("Manga not exist in DB")
            }
        }
    }

    /**
     * Observes the stored row by url and posts each emission to mangaLiveData; the first emission
     * with a stored id also starts the chapter observer.
     */
    fun loadMangaFromDb(manga: HTManga) {
        Timber.e("getMangaInfoDb = ${manga.url}")
        manga.url?.let {
            val mangaFlowable = mangaRepository.getByUrl(it)
                    .doOnSubscribe(LoadMangaSubscribeLogger)

            val disposable = mangaFlowable.ioToMainThread()
                    .doOnNext(Consumer {
                        Timber.e("doOnNext = ${it.id}")
                        Timber.d("doOnNext isFetchFromServerBefore = $fetchFromServerBefore")
                    })
                    .subscribe(Consumer {
                        Timber.d("subScribe")
                        Timber.d("${it.title} ${it.id}")
                        // For example, a manga first seen with id 0 only posts; after insertManga
                        // stores it as id 5, the next emission starts loadChaptersFromDb once and
                        // sets mangaSynced.
                        if (it.id > 0 && !mangaSynced) {
                            loadChaptersFromDb(it)
                            mangaSynced = true
                        }
                        mangaLiveData.value = it
                    })
            mangaDisposable = disposable
            addDisposable(disposable)
        }
    }

    private object LoadMangaSubscribeLogger : Consumer<Subscription> {

        override fun accept(subscription: Subscription) {
            Timber.e("subscribe")
        }
    }

    /**
     * Scrapes full details; a result goes to mergeMangaWithDb and a failure is posted to
     * errorLiveData for the view.
     */
    fun fetchMangaInfo(manga: HTManga) {
        val disposable = scraper.loadMangaDetails(manga).ioToMainThread()
                .subscribe(Consumer<HTManga> { t ->
                    mergeMangaWithDb(t)
                }, Consumer {
                    errorLiveData.value = it
                }, LoadMangaDetailsCompleteLogger)
        addDisposable(disposable)

    }

    private object LoadMangaDetailsCompleteLogger : Action {
        override fun run() {
            Timber.d("onComplete")
        }
    }

    /**
     * Decides between insert and update by looking the scraped manga's url up in the database; a
     * scraped manga without a url is dropped.
     */
    private fun mergeMangaWithDb(manga: HTManga) {
        manga.url?.let { url ->
            val getMangaFlowable = mangaRepository
                    .findByUrl(url)
                    .toFlowable()

            val disposable = getMangaFlowable.ioToMainThread()
                    .subscribe(Consumer {
                        if (it.id <= 0) {
                            insertManga(manga)
                        } else {
                            // Keep the user's local state when refreshing an existing manga
                            manga.id = it.id
                            manga.isFavorite = it.isFavorite
                            manga.chapReading = it.chapReading
                            manga.serverReading = it.serverReading
                            updateMangaAndMergeChapters(manga)
                        }
                    }, MergeMangaErrorLogger, MergeMangaCompleteLogger)
            addDisposable(disposable)
        }
    }

    private object MergeMangaErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d(t.message)
        }
    }

    private object MergeMangaCompleteLogger : Action {

        override fun run() {
            Timber.d("Complete")
        }
    }

    /**
     * Runs the DAO update when subscribed; failures are only logged and nothing is posted to the
     * view.
     */
    fun updateManga(manga: HTManga) {
        val disposable = Completable.create(CompletableOnSubscribe {
            mangaRepository.update(manga)
            it.onComplete()
        }).ioToMainThread().subscribe(UpdateMangaCompleteLogger, UpdateMangaErrorLogger)
        addDisposable(disposable)

    }

    /**
     * function runs only after the update returned and is skipped when the update fails; the Int
     * is the DAO's update count.
     */
    fun updateMangaThen(manga: HTManga, function: () -> Unit) {
        val disposable = Flowable.fromCallable(Callable {
            mangaRepository.update(manga)
        }).ioToMainThread().subscribe(UpdateMangaThenConsumer(function), UpdateMangaErrorLogger)
        addDisposable(disposable)
    }

    private class UpdateMangaThenConsumer(private val function: () -> Unit) : Consumer<Int> {

        /**
         * The parameter is Int? because Consumer is a Java interface whose argument Kotlin sees as
         * nullable.
         */
        override fun accept(updatedCount: Int?) {
            Timber.d("update Manga complete $updatedCount")
            function()
        }

    }

    private object UpdateMangaCompleteLogger : Action {

        override fun run() {
            Timber.d("update Manga complete")
        }
    }

    private object UpdateChapterCompleteLogger : Action {

        override fun run() {
            Timber.d("update chapter complete")
        }
    }

    private object UpdateMangaIgnoreConsumer : Consumer<Int> {

        override fun accept(t: Int?) {

        }
    }


    private object UpdateMangaErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d(t.message)
        }
    }

    /**
     * Updates the row first and starts mergeChapters from inside flatMap, so chapter merging
     * begins only after the update call returned.
     */
    private fun updateMangaAndMergeChapters(manga: HTManga) {
        Timber.d("${manga.title}  ${manga.id}")

        val mangaFlowable = Flowable.create(FlowableOnSubscribe<Int> {
            it.onNext(mangaRepository.update(manga))
            it.onComplete()
        }, BackpressureStrategy.BUFFER)

        // mergeChapters subscribes on its own and is not awaited; flatMap just passes the update
        // count through.
        val disposable = mangaFlowable.flatMap { num ->
            mergeChapters(manga)
            Flowable.just(num)
        }.ioToMainThread().subscribe(UpdateMangaIgnoreConsumer, UpdateMangaErrorLogger)
        addDisposable(disposable)
    }

    /**
     * Groups start as 1 to 6 plus any Config moreStream ids. Stored chapters whose group is
     * outside that list are ignored, and groups absent from chapterGroups are skipped.
     */
    private fun mergeChapters(manga: HTManga) {
        // Stored and scraped chapters are matched by position and count only, never by identity,
        // so a group with fewer scraped chapters than stored ones inserts and deletes nothing.
        val disposable = chapterRepository
                .getByMangaId(manga.id)
                .map(Function { storedChapters ->
                    val chapGroupMap = HashMap<Int, MutableList<HTChap>>()
                    val listGroup = mutableListOf(1, 2, 3, 4, 5, 6)
                    if (Config.getInstance().moreStream.size > 0) {
                        listGroup.addAll(Config.getInstance().moreStream)
                    }
                    listGroup.forEach { i ->
                        chapGroupMap.put(i, ArrayList())
                    }

                    storedChapters.forEach {
                        chapGroupMap[it.group]?.let { list ->
                            list.add(it)
                        }
                    }
                    // Chapters past the stored count of a group are new and get inserted
                    val listInsert = ArrayList<HTChap>()
                    // Example: group 2 has 10 stored chapters and 12 scraped; after reversal
                    // indices 10 and 11 of the scraped list go into listInsert.
                    listGroup.forEach { i ->
                        val newList = manga.chapterGroups[i]
                        newList?.let {
                            // reverse works in place on the list held by manga.chapterGroups, so
                            // merging the same manga twice would see each list flipped back.
                            newList.reverse()
                            val oldList = chapGroupMap[i]
                            if (oldList != null) {
                                if (newList.size > oldList.size) {
                                    (oldList.size..(newList.size - 1)).forEach {
                                        listInsert.add(newList[it])
                                    }
                                }
                            }
                        }
                    }

                    // Scraped chapters get the manga's id here so the inserted rows are found
                    // again by getByMangaId.
                    listInsert.forEach {
                        it.idManga = manga.id
                    }
                    // The ids returned by insert are the List<Long> that MergeChaptersLogger
                    // counts.
                    chapterRepository.insert(listInsert)
                }).ioToMainThread().subscribe(MergeChaptersLogger, MergeChaptersErrorLogger, MergeChaptersCompleteLogger)
        addDisposable(disposable)
    }

    private object MergeChaptersLogger : Consumer<List<Long>> {

        override fun accept(t: List<Long>) {
            Timber.d("${t.size} chapter added")
        }
    }

    private object MergeChaptersErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d(t.message)
        }
    }

    private object MergeChaptersCompleteLogger : Action {

        override fun run() {
            Timber.d("Complete")
        }
    }

    /**
     * Inserts a manga that has no stored row and then its chapters, using the new row id.
     */
    private fun insertManga(manga: HTManga) {
        Timber.d("${manga.title}")
        val mangaFlowable = Flowable.create(FlowableOnSubscribe<Long> {
            it.onNext(mangaRepository.insert(manga))
            it.onComplete()
        }, BackpressureStrategy.BUFFER)

        val disposable = mangaFlowable.ioToMainThread()
                .subscribe(Consumer {
                    // The returned row id is set before insertChapters so every chapter gets the
                    // new idManga.
                    manga.id = it
                    insertChapters(manga)
                    // The posted manga is the scraped object with its new id, not a row read back
                    // from the database.
                    mangaLiveData.value = manga
                }, InsertMangaErrorLogger, InsertMangaCompleteLogger)
        addDisposable(disposable)
    }

    private object InsertMangaErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d(t.message)
        }
    }

    private object InsertMangaCompleteLogger : Action {

        override fun run() {
            Timber.d("Complete")
        }
    }

    /**
     * Inserts every chapter of every group for a newly stored manga, with no per-group count check
     * as in mergeChapters.
     */
    private fun insertChapters(manga: HTManga) {
        val disposable = Flowable.create(FlowableOnSubscribe<Int> {
            val listInsert = ArrayList<HTChap>()
            manga.chapterGroups.keys.forEach { key ->
                manga.chapterGroups[key]?.forEach { chap ->
                    chap.idManga = manga.id
                    listInsert.add(chap)
                }
            }
            // The whole flattened list is reversed, not each group on its own, so the groups also
            // come out in the reverse of chapterGroups's key order.
            listInsert.reverse()
            // With no chapters the insert is skipped and a count of 0 is emitted.
            val list = if (listInsert.size > 0) {
                chapterRepository.insert(listInsert)
            } else {
                ArrayList<Long>()
            }
            it.onNext(list.size)
            it.onComplete()
        }, BackpressureStrategy.BUFFER).ioToMainThread().subscribe(InsertChaptersLogger, InsertChaptersErrorLogger, InsertChaptersCompleteLogger)
        addDisposable(disposable)
    }

    private object InsertChaptersLogger : Consumer<Int> {

        override fun accept(t: Int?) {
            Timber.d("${t.toString()} chapter added")
        }
    }

    private object InsertChaptersErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d(t.message)
        }
    }

    private object InsertChaptersCompleteLogger : Action {

        override fun run() {
            Timber.d("Complete")
        }
    }

    /**
     * Builds the same group list as mergeChapters, so chapters of a group outside 1 to 6 and
     * Config moreStream are dropped from the screen.
     */
    fun loadChaptersFromDb(manga: HTManga) {
        val disposable = chapterRepository.getByMangaId(manga.id).ioToMainThread()
                .subscribe(Consumer {
                    Timber.d("getListChaptersDb subscribe")
                    // A null list posts nothing and leaves the previous map on screen.
                    it?.let {
                        val chapGroupMap = HashMap<Int, MutableList<HTChap>>()
                        val listGroup = mutableListOf(1, 2, 3, 4, 5, 6)
                        if (Config.getInstance().moreStream.size > 0) {
                            listGroup.addAll(Config.getInstance().moreStream)
                        }
                        listGroup.forEach { i ->
                            chapGroupMap.put(i, ArrayList())
                        }
                        it.forEach {
                            chapGroupMap[it.group]?.let { list ->
                                list.add(it)
                            }
                        }

                        // Each group is reversed on its own, unlike insertChapters, which reverses
                        // the flattened list.
                        listGroup.forEach { i ->
                            chapGroupMap[i]?.reverse()
                        }

                        chapterMapLiveData.value = chapGroupMap
                    }

                }, LoadChaptersErrorLogger, LoadChaptersCompleteLogger)

        // Kept so loadManga can stop this observer when another manga is loaded.
        chaptersDisposable = disposable
        addDisposable(disposable)
    }

    private object LoadChaptersErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            Timber.d("onError")
        }
    }

    private object LoadChaptersCompleteLogger : Action {

        override fun run() {
            Timber.d("onComplete")
        }
    }

    /**
     * Shows a chapter's stored images, or scrapes and stores them when the database has none.
     */
    fun loadChapterImages(chapter: HTChap) {
        // Each call disposes the previous chapter's subscription before replacing imageDisposable,
        // so only the chapter asked for last is posted.
        imageDisposable?.dispose()
        // ChapterImagesMapper fills the passed chapter, so the posted HTChap is the caller's own
        // object with its listImage replaced.
        imageDisposable = imageRepository.getByChapterId(chapter.id)
                .flatMap(ChapterImagesMapper(chapter)).ioToMainThread().subscribe(Consumer { t ->
                    if (t.listImage.size > 0) {
                        chapterLiveData.value = t
                        // Images are available, stop observing further updates
                        imageDisposable?.let {
                            if (!it.isDisposed) {
                                it.dispose()
                            }
                        }
                    } else {
                        loadChapterImagesFromServer(t)
                    }
                }, Consumer {
                    chapterErrorLiveData.value = it
                }, ChapterImagesCompleteLogger)
        imageDisposable?.let { addDisposable(it) }
    }

    /**
     * Wraps the one HTChap it was built with and writes each emitted image list into it.
     */
    private class ChapterImagesMapper(private val chapter: HTChap) : Function<List<HTImage>, Flowable<HTChap>> {
        override fun apply(t: List<HTImage>): Flowable<HTChap> {
            return attachImages(t)
        }

        fun attachImages(t: List<HTImage>): Flowable<HTChap> {
            // Cleared first so the list holds only the latest emission and not images added by
            // earlier emissions.
            chapter.listImage.clear()
            chapter.listImage.addAll(t)
            return Flowable.just(chapter)
        }
    }

    /**
     * Scraped images are saved through insertChapterImages and not posted directly; the final
     * subscriber ignores the chapter.
     */
    fun loadChapterImagesFromServer(chapter: HTChap) {
        val disposable = scraper.loadChapterImages(chapter).ioToMainThread()
                .doOnNext(Consumer { t ->
                    if (t != null) {
                        insertChapterImages(t)
                    }
                }).subscribe(LoadChapterImagesIgnoreConsumer, Consumer { t ->
                    chapterErrorLiveData.value = t
                }, LoadChapterImagesCompleteLogger)

        addDisposable(disposable)
    }

    private object LoadChapterImagesIgnoreConsumer : Consumer<HTChap> {

        override fun accept(t: HTChap?) {

        }
    }

    private object LoadChapterImagesCompleteLogger : Action {

        override fun run() {
            Timber.d("onComplete")
        }
    }

    /**
     * Stores the chapter's image list; a failed insert is posted to chapterErrorLiveData like a
     * failed load.
     */
    private fun insertChapterImages(chap: HTChap) {
        val disposable = imageRepository.insert(chap.listImage).ioToMainThread()
                .subscribe(InsertImagesLogger, Consumer {
                    chapterErrorLiveData.value = it
                }, InsertImagesCompleteLogger)
        addDisposable(disposable)
    }

    private object InsertImagesLogger : Consumer<List<Long>> {

        override fun accept(t: List<Long>) {
            Timber.d("Image add to DB = ${t.size} ")
        }

    }

    private object InsertImagesCompleteLogger : Action {

        override fun run() {
            Timber.d("onComplete")
        }

    }

    private object ChapterImagesCompleteLogger : Action {

        override fun run() {
            Timber.d("onComplete")
        }
    }


    fun updateChapter(chapter: HTChap) {
        val disposable = Completable.create(CompletableOnSubscribe {
            chapterRepository.update(chapter)
            it.onComplete()
        }).ioToMainThread().subscribe(UpdateChapterCompleteLogger, UpdateMangaErrorLogger)
        addDisposable(disposable)
    }

    /**
     * Deletion is done by downloadManager when subscribed; success is only logged.
     */
    fun deleteChapter(chapter: HTChap) {
        val disposable = Completable.create(CompletableOnSubscribe {
            downloadManager.deleteChapter(chapter)
            it.onComplete()
        }).ioToMainThread().subscribe(DeleteChapterCompleteLogger)
        addDisposable(disposable)
    }

    private object DeleteChapterCompleteLogger : Action {

        override fun run() {
            Timber.d("delete chapter success")
        }
    }

    fun checkAdultContent(summary: String?) {
        if (ageVerified || summary.isNullOrEmpty()) {
            return
        }
        // Only the first call that carries genres is examined per ViewModel.
        ageVerified = true
        summary?.let {
            // Substring tests ignore case, so a summary of "romance, mature" matches "Mature" and
            // sets the event, while "romance, comedy" posts nothing.
            val shouldShow = it.contains("Adult", true) ||
                    it.contains("Mature", true) ||
                    it.contains("Smut", true) ||
                    it.contains("18+", true)

            if (shouldShow) {
                adultWarningEvent.value = true
            }
        }
    }

    /**
     * Saves the flag that inject reads into ageVerified, so ViewModels created later skip the
     * check entirely.
     */
    fun confirmAdultContent() {
        appManager.isShowedAdultDialog = true
    }
}
