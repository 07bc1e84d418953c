/*
 * Loads and saves chapter data for a chapter screen, runs each RxJava job through ioToMainThread
 * and posts results into three LiveData fields. loadChapterImages reads the stored images for a
 * chapter. When none are stored, it falls through to fetchChapterImagesFromServer, which asks the
 * scraper and passes each emitted chapter to insertImages to save its images. loadChaptersOfGroup
 * filters a manga's chapters by group number, while updateChapter and updateManga each write one
 * entity. Every subscription goes to addDisposable, and the lateinit repositories and scraper must
 * be filled through inject before any method runs.
 */
package obvelor.com.mangaauto.ui.page.core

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
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.base.BaseViewModel

class ChapterViewModel : BaseViewModel(), AppComponent.MembersInjectorBinder {

    /**
     * These four are set by appComponent.inject(this); reading any of them before injection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mangaRepository: MangaDao
    lateinit var chapterRepository: ChapterDao
    lateinit var imageRepository: ImageDao
    lateinit var scraper: MangaScraper

    /**
     * Kept so that a new loadChapterImages call can dispose the previous image query, and so that
     * the subscriber can end its own query once it gets a non-empty result.
     */
    var imageDisposable: Disposable? = null
    /**
     * Kept so that the group subscriber can dispose its own chapter query after the first list it
     * delivers.
     */
    var chapterDisposable: Disposable? = null

    val errorLiveData = MutableLiveData<Throwable>()
    val chapterLiveData = MutableLiveData<HTChap>()
    val chaptersLiveData = MutableLiveData<List<HTChap>>()

    /**
     * Used by updateChapter and updateManga; it logs a fixed message and drops the throwable, so
     * failures of those writes never reach errorLiveData.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.log("onError")
        }
    }

    /**
     * Replaces the given chapter's listImage with the stored rows and emits that same mutated
     * chapter; each list the query emits repeats the replacement.
     */
    class ChapterImagesMapper(private val chapter: HTChap) : Function<List<HTImage>, Flowable<HTChap>> {
        override fun apply(t: List<HTImage>): Flowable<HTChap> {
            chapter.listImage.clear()
            chapter.listImage.addAll(t)
            return Flowable.just(chapter)
        }
    }

    object ChapterLoadCompleteLogger : Action {
        override fun run() {
            AppLogger.log("onComplete")
        }
    }

    /**
     * Final subscriber for the scraper stream; the real work happens in doOnNext, so nothing is
     * left to do here.
     */
    object NoOpChapterConsumer : Consumer<HTChap> {
        override fun accept(t: HTChap) {
        }
    }

    object ChapterImagesCompleteLogger : Action {
        override fun run() {
            AppLogger.log("onComplete")
        }
    }

    object ImageInsertLogger : Consumer<List<Long>> {
        override fun accept(t: List<Long>) {
            AppLogger.log("Image add to DB = " + t.size + " ")
        }
    }

    object ImageInsertCompleteLogger : Action {
        override fun run() {
            AppLogger.log("onComplete")
        }
    }

    object ChapterUpdateCompleteLogger : Action {
        override fun run() {
            AppLogger.log("update chapter complete")
        }
    }

    object MangaUpdateLogger : Consumer<Int> {
        override fun accept(t: Int) {
            AppLogger.log("update Manga complete")
        }
    }

    object GroupLoadCompleteLogger : Action {
        override fun run() {
            AppLogger.log("onComplete")
        }
    }

    fun loadChapterImages(chapter: HTChap) {

        val imagesFlowable: Flowable<HTChap> = imageRepository
                .getByChapterId(chapter.id)
                .flatMap(ChapterImagesMapper(chapter))

        // Disposing the previous query first stops an older image stream from still writing
        // chapterLiveData after a new chapter is requested.
        imageDisposable?.dispose()
        imageDisposable = imagesFlowable.ioToMainThread()
                .subscribe(object : Consumer<HTChap> {
                    override fun accept(chap: HTChap) {
                        AppLogger.log("ListListImageImage " + chap.title + " size = " + chap.listImage.size)
                        // A non-empty list means the images are already stored, so the chapter is
                        // posted and the query is disposed to stop further emissions; a size of 0,
                        // as on a first open, starts a scrape instead.
                        if (chap.listImage.size > 0) {
                            chapterLiveData.value = chap
                            imageDisposable?.let {
                                if (!it.isDisposed) it.dispose()
                            }
                        } else {
                            fetchChapterImagesFromServer(chap)
                        }
                    }
                },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                errorLiveData.value = t
                            }
                        }, ChapterLoadCompleteLogger
                )

        // Also handed to addDisposable so that it is tracked together with the view model's other
        // subscriptions.
        imageDisposable?.let { addDisposable(it) }
    }

    fun updateChapter(chapter: HTChap) {

        // Wrapping the update in Completable.create delays the write until the subscription below.
        val completable = Completable.create(CompletableOnSubscribe {
            chapterRepository.update(chapter)
            it.onComplete()
        })
        val disposable = completable.ioToMainThread()
                .subscribe(ChapterUpdateCompleteLogger, ErrorLogger)

        addDisposable(disposable)
    }

    fun fetchChapterImagesFromServer(chapter: HTChap) {

        // Each chapter the scraper emits goes to insertImages before it reaches the no-op
        // subscriber; nothing in this method writes chapterLiveData.
        val imagesDisposable = scraper.loadChapterImages(chapter)
                .ioToMainThread()
                .doOnNext(object : Consumer<HTChap> {
                    override fun accept(chap: HTChap?) {
                        // A null chapter is skipped, so no insert starts for it.
                        chap?.apply {
                            insertImages(this)
                        }
                    }
                })
                .subscribe(NoOpChapterConsumer, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        errorLiveData.value = t
                    }
                }, ChapterImagesCompleteLogger
                )

        addDisposable(imagesDisposable)
    }

    private fun insertImages(chap: HTChap) {
        // Inserts the whole listImage in one call; the logger gets the returned List<Long> and
        // logs only its size, so 12 images give "Image add to DB = 12".
        val imagesInsertDisposable = imageRepository.insert(chap.listImage)
                .ioToMainThread()
                .subscribe(ImageInsertLogger
                        , object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        errorLiveData.value = t
                    }
                }, ImageInsertCompleteLogger
                )

        addDisposable(imagesInsertDisposable)
    }

    fun updateManga(manga: HTManga) {

        // The write is delayed until subscription, its returned count is emitted once and the
        // stream then completes, so BUFFER only ever holds that single value.
        val updateFlow: Flowable<Int> = Flowable.create(FlowableOnSubscribe<Int> { e ->
            val updatedCount = mangaRepository.update(manga)
            AppLogger.log("updated id = " + updatedCount)
            e.onNext(updatedCount)
            e.onComplete()
        }, BackpressureStrategy.BUFFER)

        val disposable = updateFlow.ioToMainThread()
                .subscribe(MangaUpdateLogger, ErrorLogger)

        addDisposable(disposable)
    }

    fun loadChaptersOfGroup(manga: HTManga, group: Int) {

        val chapList: Flowable<List<HTChap>> = chapterRepository.getByMangaId(manga.id)

        chapterDisposable = chapList.ioToMainThread()
                .subscribe(object : Consumer<List<HTChap>> {
                    override fun accept(listChap: List<HTChap>?) {
                        listChap?.apply {
                            // Keeps only the chapters whose group equals the requested one, in
                            // source order; groups [1, 2, 1] with group 1 give the first and third
                            // chapters, and an empty result is still posted.
                            val groupChapters = mutableListOf<HTChap>()
                            this.forEach {
                                if (it.group == group) {
                                    groupChapters.add(it)
                                }
                            }
                            chaptersLiveData.value = groupChapters
                            // Only the first list is delivered; disposing here stops later
                            // emissions from the chapter query.
                            chapterDisposable?.let {
                                if (!it.isDisposed) it.dispose()
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        errorLiveData.value = t
                    }
                }, GroupLoadCompleteLogger)

        chapterDisposable?.let { addDisposable(it) }
    }

    /**
     * The component fills the lateinit repositories and scraper through this call.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
