/*
 * Downloads chapter images to disk through one RxJava pipeline. enqueueChapters pushes batches
 * into a relay, and start subscribes to it once, splitting each batch into chapters and handling
 * them one at a time. For each chapter, downloadChapter gets the page list from memory, the
 * database or the scraper. It then fetches every page with a progress-reporting OkHttp client and
 * writes the bodies to disk. finishChapter saves the chapter and its images and sends a
 * notification. Because a relay keeps nothing for absent subscribers, chapters enqueued before
 * start or after stop are lost.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.domain.downloader.DiskCache
import obvelor.com.mangaauto.domain.downloader.http.CacheHttpClient
import obvelor.com.mangaauto.domain.downloader.http.ProgressResponseBody
import obvelor.com.mangaauto.domain.downloader.http.RequestFactory
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener
import obvelor.com.mangaauto.utils.AppLogger

/**
 * This class is the one in charge of downloading chapters.
 *
 *
 * Input: List of chapters to download
 * Output: Downloaded image files on disk.
 */
class ChapterDownloader(
        private val context: Context,
        val cachePaths: CachePaths,
        val scraper: MangaScraper,
        private val mangaRepository: MangaDao,
        private val chapterRepository: ChapterDao,
        private val imageRepository: ImageDao,
        val downloadNotifier: DownloadNotifier
) {


    @Volatile private var subscribed = false

    /**
     * Holds the single queue subscription, so clearing it disposes the whole pipeline.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * PublishRelay used to queue chapters to download.
     */
    private val chapterQueue = PublishRelay.create<List<ChapterDownload>>()

    /**
     * The base client that every image call derives its own progress client from.
     */
    private val networkHelper = CacheHttpClient(context)
    private val client = networkHelper.httpClient

    private val requests = RequestFactory()


    /**
     * Sent with every image request that buildRequest creates.
     */
    private val headers = Headers.Builder()
        .add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)")
        .build()

    private val imageSaver = DiskCache(context)


    /**
     * Returns false when the pipeline is already running. After stop clears the subscriptions
     * their size is 0 again, so a later start subscribes anew.
     */
    fun start(): Boolean {
        if (subscribed) {
            return false
        }
        if (subscriptions.size() == 0) {
            initializeSubscription()
        }
        return true
    }


    /**
     * Wraps each HTChap in a ChapterDownload and emits the whole list as one relay item. A null or
     * empty list emits nothing.
     */
    fun enqueueChapters(mangaChapters: List<HTChap>?) {
        val chapterList = ArrayList<ChapterDownload>()

        if (mangaChapters != null) {
            for (c in mangaChapters) {
                val chapter = ChapterDownload(c)
                chapterList.add(chapter)
            }
        }

        if (chapterList.size > 0) {
            chapterQueue.accept(chapterList)
        }
    }



    private fun initializeSubscription() {
        if (subscribed) return
        subscribed = true

        AppLogger.log("initializeSubscription")
        subscriptions.clear()
        // concatMapIterable splits a batch into single chapters. BUFFER keeps every waiting
        // chapter in memory because the relay cannot be slowed. concatMap waits for one chapter's
        // Flowable to complete before it subscribes to the next.
        subscriptions.add(chapterQueue.concatMapIterable { it }
                .toFlowable(BackpressureStrategy.BUFFER)
                // Download the queued chapters one after another.
                .concatMap { subChapter ->

                    AppLogger.log("chapter + " + subChapter.chapter.title)
                    // State 2 marks the chapter as running. A chapter that the error path moves to
                    // state 4 fails the check in finishChapter.
                    subChapter.state = 2
                    downloadChapter(subChapter)
                }
                // Do when the chapter is downloaded.
                .subscribe(
                        {result -> finishChapter(result)},
                        {e ->  AppLogger.log("Exception " + e.message)}
                ))

    }

    private fun finishChapter(chapter: ChapterDownload) {
        // Failed chapters are not marked downloaded, their images are not stored and no completion
        // notice is shown.
        if (chapter.state != 2) return
        chapter.state = 3

        AppLogger.log("Complete download " + chapter.chapter.title)

        chapter.chapter.isDownloaded = true
        chapterRepository.update(chapter.chapter)
        val images = chapter.images

        if (images != null) {
            // Images without an id are not stored yet.
            if (images[0].id == 0L) {
                // The insert only happens because its returned stream is subscribed here, and its
                // result is only logged.
                imageRepository.insert(images)
                    .subscribe(
                        { AppLogger.log("add Image to DB completed")},
                        { e ->  AppLogger.log("add Image to DB fail : " + e.message)}
                    )
            } else {
                imageRepository.update(images)
                AppLogger.log("updated Images")
            }
        }

        downloadNotifier.showComplete(chapter)
    }

    private fun downloadChapter(chapter: ChapterDownload): Flowable<ChapterDownload> {
        AppLogger.log("downloadChapter")

        AppLogger.log("Chapter Folder: " + cachePaths.getChapterDir(chapter.chapter))

        // Page list order: the list already on the chapter first, then the images stored for this
        // chapter id, then the scraper when the database returns none.
        val pageList = if (chapter.images == null)
                    // Otherwise, load the page list from the database, or from the source if it has none.
                    imageRepository.findByChapterId(chapter.chapter.id)
                            .concatMap { pages: List<HTImage> ->
                                if (pages.size == 0) {
                                    scraper.loadChapterImages(chapter.chapter)
                                            .concatMap { loadedChapter -> Flowable.just(loadedChapter.listImage) }
                                } else {
                                    Flowable.just(pages)
                                }
                            }
                            .doOnNext { pages ->
                                if (pages.isEmpty()) {
                                    // Throwing here turns an empty list into an error, and
                                    // onErrorReturn below turns that error into state 4.
                                    throw Exception("Page list is empty")
                                }
                                AppLogger.log("Images size + " + pages.size)
                                // Keeping the pages on the chapter lets finishChapter store them
                                // and lets a later run reuse them.
                                chapter.images = pages
                            }
                    else
                    // If the page list already exists, reuse it.
                        Flowable.just(chapter.images!!)

        return pageList
                .doOnNext { chapter.state = 2 }
                // Emit each page that has a URL.
                .flatMap { pages ->Flowable.fromIterable(pages).filter { !it.url.isEmpty() }}
                // Start downloading images.
                .concatMap { page -> downloadImage(page)}
                // Do after download the image.
                .doOnNext { page ->
                    chapter.progress = chapter.progress + 1
                    // downloadImage never emits an error, so progress also counts failed pages.
                    // With 10 pages and 2 failures it still reaches 10.
                    downloadNotifier.showProgress(chapter)

                }
                .toList().toFlowable()
                // A page whose download failed (status 4) fails the chapter.
                .flatMap { pages -> if (pages.any { it.status == HTImage.ERROR }) Flowable.error<ChapterDownload>(Exception()) else Flowable.just(chapter) }
                .onErrorReturn { error ->
                    chapter.state = 4
                    // Every upstream error becomes this value: an empty page list, a scraper or
                    // database failure, or a failed page. The queue therefore moves on to the next
                    // chapter. For a failed page the message is null.
                    downloadNotifier.showError(error.message, chapter)
                    chapter
                }
    }


    /**
     * Writes the body to the file from cachePaths and stores that path in offUrl. Any failure,
     * such as an HTTP error or a write error, gives back the page marked ERROR instead of failing
     * the stream.
     */
    private fun downloadImage(page: HTImage): Flowable<HTImage> {
        return fetchImage(page)
            .doOnNext { response ->
                val file = cachePaths.getImageFile(page)
                imageSaver.writeTo(response.body!!.source(), file)
                page.offUrl = file.absolutePath
            }
            .map { page }
            .onErrorReturn {
                page.status = HTImage.ERROR
                page
            }
    }

    private fun fetchImage(image: HTImage): Flowable<okhttp3.Response> {
        val request = buildRequest(image)
        // The image itself is the progress listener for its own response body.
        val call = newProgressCall(client, request, image)
        return observeCall(call)
    }

    fun buildRequest(page: HTImage): Request {
        return requests.buildRequest(page.url, headers, null)
    }

    /**
     * Builds a new client for each call. With the cache off, every image comes from the network.
     * The network interceptor wraps the body so that reading it in writeTo reports progress.
     */
    private fun newProgressCall(baseClient: OkHttpClient, request: Request, listener: ProgressListener):
            Call {
        // Client without cache that reports the download progress of the response body.
        val progressClient = baseClient.newBuilder()
            .cache(null)
            .addNetworkInterceptor(Interceptor { chain: Interceptor.Chain ->
                val originalResponse = chain.proceed(
                    chain.request()
                )
                originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body!!, listener))
                    .build()
            })
            .build()
        return progressClient.newCall(request)
    }

    /**
     * Closes any non-successful response and turns it into an error. The catch only prints the
     * stack trace and throws the same exception again.
     */
    private fun observeCall(call: Call): Flowable<okhttp3.Response> {
        return createCallFlowable(call)
            .doOnNext { response ->
                if (!response.isSuccessful) {
                    response.close()
                    try {
                        throw Exception("HTTP error " + response.code)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw e
                    }
                }
            }
    }


        /**
         * execute blocks the thread that subscribes and emits at most one response. A response
         * that arrives after cancellation is closed, and doOnCancel aborts a call that is still
         * running.
         */
        private fun createCallFlowable(call: Call): Flowable<okhttp3.Response> {
        return Flowable.create<okhttp3.Response>(
            { emitter ->
                try {
                    val response = call.execute()
                    if (!emitter.isCancelled()) {
                        emitter.onNext(response)
                        emitter.onComplete()
                    } else response.close()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    if (!emitter.isCancelled()) emitter.onError(
                        e2
                    )
                }
            }, BackpressureStrategy.BUFFER
        ).doOnCancel { call.cancel() }
    }

    /**
     * Clearing the subscriptions disposes the pipeline, which cancels the call in progress and
     * drops the chapters still buffered.
     */
    fun stop() {
        if (!subscribed) return
        subscribed = false
        subscriptions.clear()
    }

}
