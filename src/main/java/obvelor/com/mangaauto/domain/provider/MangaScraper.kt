/*
 * Scrapes manga listings, genres, details and chapter page images from HTML pages fetched with
 * Jsoup, and hands each result to RxJava subscribers as a Flowable that emits one value and
 * completes, or emits one error. The home-page readers share a cached document: the first of them
 * to run calls fetchDocument, and later ones parse the same page without fetching again. The list,
 * search, detail and chapter readers instead fetch their own URL on every subscription. Network
 * and parsing work run on whatever thread subscribes. Failures arrive as MangaException messages
 * taken from string resources, or as the raw thrown error.
 */
package obvelor.com.mangaauto.domain.provider

import android.content.Context
import android.text.TextUtils
import com.common.android.ui.extensions.isNetworkConnected
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.regex.Pattern
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.data.util.TaggedArray
import obvelor.com.mangaauto.utils.AppLogger

/**
 * Needs a Context for connectivity checks and for the string resources used in error messages.
 */
class MangaScraper(val mContext: Context) {
    /**
     * Holds the home page across calls. Only fetchDocument assigns it and nothing shown clears it,
     * so once it is loaded the same parsed page is reused.
     */
    var document: Document? = null
        private set

    /**
     * Loads the configured base URL into document. On an offline device a MangaException is thrown
     * at the caller. Any failure while fetching or parsing is printed and swallowed, leaving
     * document as it was, so callers must check it for null afterwards.
     */
    fun fetchDocument() {
        // Fail fast when there is no network connection
        if (!isNetworkConnected(mContext)) {
            throw MangaException(2, "No internet")
        }
        try {
            document = Jsoup.connect(Config.getInstance().baseUrl).get()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each read builds a fresh Flowable. Cards come from every li inside the home page's
     * popular-list ul blocks, and an empty result is an error rather than an empty list.
     */
    val popularUpdates: Flowable<List<HTManga>>
        get() = Flowable.create<List<HTManga>>({ emitter ->
            val list = ArrayList<HTManga>()
            if (document == null) {
                // This call sits outside the try below, so the offline MangaException bypasses
                // this lambda's catch. Flowable.create signals it to the subscriber instead.
                fetchDocument()
            }
            try {
                if (document != null) {
                    val tabs = document!!.select("div#switch-cnt ul.screen.thm-list")
                    for (li in tabs) {
                        val itemManga = li.select("li")
                        for (manga in itemManga) {
                            val a = manga.selectFirst("a")
                            val mangaTitle = a.attr("title")
                            val mangaDetailLink = a.absUrl("href")
                            val img = a.selectFirst("img")
                            // Prefers the _src attribute and falls back to src. absUrl returns an
                            // empty string when an attribute is missing, so an img carrying only
                            // src takes the fallback.
                            var src = img.absUrl("_src")
                            if (TextUtils.isEmpty(src)) {
                                src = img.absUrl("src")
                            }
                            // Popular cards have no latest-chapter text, so the last constructor
                            // argument is empty.
                            val m = HTManga(0L, mangaTitle, mangaDetailLink, src, "")
                            list.add(m)
                        }
                    }
                    AppLogger.log("getPopularUpdatesMain: " + list.size)
                    if (list.size > 0) {
                        // Each isCancelled check keeps signals away from a subscriber that has
                        // already cancelled; a cancelled subscription simply receives nothing.
                        if (!emitter.isCancelled) {
                            emitter.onNext(list)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(MangaException(1, mContext.getString(R.string.no_popular)))
                        }
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.main_page_fail)))
                    }
                }
            } catch (e: Throwable) {
                // Any parse failure ends the whole list with that error, and no partial list is
                // emitted; for example, a card without an a or img element makes selectFirst
                // return null.
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)

    /**
     * Genres come from the cached home page too. Each row gives a title, an absolute link and the
     * text of its span.count, which is kept as a string.
     */
    val genres: Flowable<List<HTGenre>>
        get() = Flowable.create<List<HTGenre>>({ emitter ->
            if (document == null) {
                fetchDocument()
            }
            try {
                if (document != null) {
                    val list = ArrayList<HTGenre>()
                    val items = document!!.select("div.genres ul li")
                    for (item in items) {
                        val a = item.selectFirst("a")
                        val genreTitle = a.text()
                        val genreUrl = a.absUrl("href")
                        // A row without span.count throws here, and the catch turns that into the
                        // stream's error.
                        val genreCount = item.selectFirst("span.count").text()
                        list.add(HTGenre(genreTitle, genreUrl, genreCount))
                    }
                    if (list.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(list)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(MangaException(mContext.getString(R.string.no_genres)))
                        }
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(mContext.getString(R.string.main_page_fail)))
                    }
                }
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)

    /**
     * Reads the latest-release block of the cached home page. Unlike popularUpdates, each card
     * also carries the text of its first li as the latest chapter.
     */
    fun getLatestReleases(): Flowable<List<HTManga>> {
        return Flowable.create<List<HTManga>>({ emitter ->
            if (document == null) {
                fetchDocument()
            }
            try {
                if (document != null) {
                    val list = ArrayList<HTManga>()
                    // The selector matches every descendant div of div.bd.ls1. Each matched div
                    // has to contain a.cover, img, ul and li, or the chained calls throw and the
                    // catch emits that error for the whole list.
                    val itemHome = document!!.select("div.bd.ls1 div")
                    for (item in itemHome) {
                        val a = item.selectFirst("a.cover")
                        val mangaTitle = a.attr("title")
                        val mangaDetailLink = a.absUrl("href")

                        val img = a.selectFirst("img")
                        val src = img.absUrl("src")


                        val ul = item.selectFirst("ul")
                        val li = ul.selectFirst("li")
                        val latestChapter = li.text()

                        val manga = HTManga(0L, mangaTitle, mangaDetailLink, src, latestChapter)
                        list.add(manga)
                    }
                    AppLogger.log("getLatestMangaReleaseMain: " + list.size)
                    if (list.size > 0) {
                        if (!emitter.isCancelled) {
                            emitter.onNext(list)
                            emitter.onComplete()
                        }
                    } else {
                        if (!emitter.isCancelled) {
                            emitter.onError(MangaException(1, mContext.getString(R.string.no_latest_manga)))
                        }
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.main_page_fail)))
                    }
                }
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Fetches one listing page per subscription and emits its cards together with the next page
     * URL. Unlike the home-page readers it emits even an empty list, so the caller sees an empty
     * page with whatever next link was found.
     */
    fun getMangaListPage(urlPage: String): Flowable<TaggedArray> {
        return Flowable.create<TaggedArray>({ emitter ->
            val list = ArrayList<HTManga>()
            try {
                val myDoc = Jsoup.connect(urlPage).get()
                if (myDoc != null) {
                    val pages = myDoc.select("div.ls1 div.item")
                    for (item in pages) {
                        val a = item.selectFirst("a.cover")
                        val img = a.selectFirst("img")
                        val src = img.absUrl("src")

                        val ul = item.selectFirst("ul")
                        val h3 = ul.selectFirst("h3")
                        val mangaDetailLink = h3.selectFirst("a").absUrl("href")
                        val mangaTitle = h3.selectFirst("a").text()
                        val timeEle = h3.selectFirst("i")
                        // The title's i element, which holds time text when present, goes to the
                        // fifth constructor argument; a missing i gives an empty string.
                        val info1 = if (timeEle != null) timeEle.text() else ""

                        val li = ul.selectFirst("li")
                        val latestChapter = li?.text()


                        val m = HTManga(0L, mangaTitle, mangaDetailLink, src, info1)
                        // info1 is then set from the first li, and it stays null when the ul has
                        // no li.
                        m.info1 = latestChapter
                        list.add(m)
                    }

                    // Parsing for next page url
                    val liNextPage = myDoc.selectFirst("div#paging-bar.paging-bar")?.select("li")?.last()
                    // The last li of the paging bar is taken as the next-page control. When it has
                    // no anchor, or the page has no paging bar, nextUrl stays null, which ends
                    // paging.
                    val nextA = liNextPage?.selectFirst("a")
                    var nextUrl: String? = null
                    if (nextA != null) {
                        nextUrl = nextA.absUrl("href")
                    }
                    val res = TaggedArray(list, nextUrl)
                    if (!emitter.isCancelled) {
                        emitter.onNext(res)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
                    }
                }
            } catch (e: IOException) {
                // Connection and HTTP failures surface as IOException and are reported with the
                // generic cannot_connect_server message instead of the raw error.
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Uses the same page and paging handling as getMangaListPage. Each card also yields a numeric
     * rating, genre text and status text from its div.pl-2 block.
     */
    fun getMangaListPageDetailed(urlPage: String): Flowable<TaggedArray> {
        return Flowable.create<TaggedArray>({ emitter ->
            val list = ArrayList<HTManga>()
            try {
                if (!isNetworkConnected(mContext)) {
                    if (!emitter.isCancelled) {
                        // This is thrown inside the try, so the Throwable catch below passes the
                        // MangaException to the subscriber unchanged.
                        throw MangaException(2, "No internet")
                    }
                }
                val myDoc = Jsoup.connect(urlPage).get()
                if (myDoc != null) {
                    val pages = myDoc.select("div.ls1 div.item")
                    for (itemManga in pages) {
                        val a = itemManga.selectFirst("a.cover")
                        val img = a.selectFirst("img")
                        val src = img.absUrl("src")

                        val content = itemManga.selectFirst("div.pl-2")
                        val titleH3 = content.selectFirst("h3")
                        val link = titleH3.selectFirst("a").absUrl("href")
                        val title = titleH3.selectFirst("a").text()

                        val startRating = content.selectFirst("span").selectFirst("small.ml-1").text()
                        var rating = 0.0
                        if (startRating != null) {
                            // The small.ml-1 text must be a plain number: "4.5" becomes 4.5. Text
                            // such as "N/A" throws NumberFormatException, and the whole page fails
                            // with it.
                            rating = java.lang.Double.parseDouble(startRating)
                        }
                        val genres =
                            content.selectFirst("div.g").text()
                        val status = content.selectFirst("span.small").text()

                        // The fifth argument is null here, where the other readers pass a string.
                        val m = HTManga(0L, title, link, src, null, rating, genres, status)
                        list.add(m)
                    }

                    // Parsing for next page url
                    val liNextPage = myDoc.selectFirst("div#paging-bar.paging-bar")?.select("li")?.last()
                    val nextA = liNextPage?.selectFirst("a")
                    var nextUrl: String? = null
                    if (nextA != null) {
                        nextUrl = nextA.absUrl("href")
                    }
                    val res = TaggedArray(list, nextUrl)
                    if (!emitter.isCancelled) {
                        emitter.onNext(res)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Parses a search results page. Only items whose first table row has exactly two cells are
     * kept: the first cell gives the cover, the second the title, link, rating and up to three
     * info fields. Items with any other cell count are skipped without error.
     */
    fun getSearchResults(url: String): Flowable<TaggedArray> {
        return Flowable.create<TaggedArray>({ emitter ->
            var nextUrl: String? = null
            val list = ArrayList<HTManga>()
            try {
                val myDoc = Jsoup.connect(url).get()

                val pages = myDoc.select("div.manga-list div.item")
                for (item in pages) {
                    val rows = item.selectFirst("table tbody tr").select("td")
                    if (rows.size == 2) {
                        // Column 1
                        val column1 = rows.first()
                        val a = column1.selectFirst("a.cover img.radius")
                        val src = a.absUrl("src")
                        // Column 2
                        val column2 = rows.last()
                        val h2 = column2.selectFirst("h2 a")
                        val link = h2.absUrl("href")
                        val title = h2.attr("title")

                        val rate = column2.selectFirst("div.rate")
                        val rateVoted = rate.attr("title")
                        // The rate element's title attribute is kept as text in vote. The text of
                        // its i child must parse as a number for rate.
                        val rateNumber: Double = java.lang.Double.parseDouble(rate.selectFirst("i").text())

                        val fieldElements = column2.selectFirst("div.info.radius").select("div.field")
                        var info1 = ""
                        var info2 = ""
                        var info3 = ""
                        // Fields fill info1 to info3 in page order, and missing ones stay empty.
                        // With two fields, info1 and info2 are set and info3 is left as "".
                        if (fieldElements.size > 0) {
                            info1 = fieldElements[0].text()
                        }
                        if (fieldElements.size > 1) {
                            info2 = fieldElements[1].text()
                        }
                        if (fieldElements.size > 2) {
                            info3 = fieldElements[2].text()
                        }
                        val m = HTManga(0L, title, link, src, "")
                        m.vote = rateVoted
                        m.rate = rateNumber
                        m.info1 = info1
                        m.info2 = info2
                        m.info3 = info3
                        list.add(m)
                    }
                }

                // Parsing for next page url
                val liNextPage = myDoc.selectFirst("div#paging-bar.paging-bar")?.selectFirst("ul.paging")?.select("li")?.last()
                // Here the last li is looked up inside ul.paging of the paging bar, a narrower
                // path than the list readers use.
                if (liNextPage?.selectFirst("a") != null) {
                    nextUrl = liNextPage.selectFirst("a").absUrl("href")
                }

                // An empty result is reported as cannot_connect_server in a plain Exception. This
                // covers both no matching items and every item being skipped.
                if (list.size > 0) {
                    try {
                        val res = TaggedArray(list, nextUrl)
                        if (!emitter.isCancelled) {
                            emitter.onNext(res)
                            emitter.onComplete()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        if (!emitter.isCancelled) {
                            emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
                        }
                    } catch (e: Throwable) {
                        if (!emitter.isCancelled) {
                            emitter.onError(e)
                        }
                    }

                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(Exception(mContext.getString(R.string.cannot_connect_server)))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: Throwable) {
                if (!emitter.isCancelled) {
                    emitter.onError(e)
                }
            }

        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Fills the given HTManga in place with details, cover, summary and chapter groups from its
     * detail page, then emits that same object. Success depends only on the details table having
     * at least one row, so a page with chapters but no table still fails.
     */
    fun loadMangaDetails(htManga: HTManga): Flowable<HTManga> {
        return Flowable.create<HTManga>({ emitter ->
            val details = LinkedHashMap<String, String>()
            try {
                if (!isNetworkConnected(mContext)) {
                    if (!emitter.isCancelled) {
                        throw MangaException(2, "No internet")
                    }
                }

                // The body limit of 20 * 1024 * 1024 = 20,971,520 bytes lets Jsoup read large
                // detail pages up to that size instead of cutting them at its default limit.
                val doc = Jsoup.connect(htManga.url).maxBodySize(20 * 1024 * 1024).get()
                val tb = doc.selectFirst("table.attr tbody")

                if (tb != null) {
                    val rows = tb.select("tr")
                    for (row in rows) {
                        val keyEl = row.selectFirst("th")
                        val valEl = row.selectFirst("td")
                        val label = keyEl.text()
                        val content = valEl.text()
                        AppLogger.log("$label : $content")
                        // A row with an empty header is stored under "Rate" the first time only;
                        // later empty headers go under the key "". For example, rows
                        // ("Author","A"), ("","4.5"), ("","12 votes") give {Author=A, Rate=4.5,
                        // ""=12 votes}, kept in page order because the map is linked.
                        if (label == "" && !details.containsKey("Rate")) {
                            details["Rate"] = content
                        } else {
                            details[label] = content
                        }
                    }
                }
                // Cover image and summary
                val imgSource = doc.selectFirst("div.cover").selectFirst("img").absUrl("src")
                // Reaching this line requires div.cover and its img. If either is missing, the
                // chain above throws and the Exception catch reports error_occur.
                if (!TextUtils.isEmpty(imgSource)) {
                    htManga.imageUrl = imgSource
                }
                val divManSum = doc.selectFirst("p.summary")
                if (divManSum != null) {
                    htManga.summary = divManSum.text()
                }
                htManga.details = details
                htManga.setDetailsInfo(details)
                // Cleared first so that groups from an earlier load of the same object do not
                // survive.
                htManga.chapterGroups.clear()

                // chapters parsing
                val list: MutableList<Int> = mutableListOf(1, 2, 3, 4, 5, 6)
                // Stream ids 1 to 6 are always parsed, and ids from Config.moreStream are
                // appended. A repeated id is parsed again and overwrites its own group.
                if (Config.getInstance().moreStream.size > 0) {
                    list.addAll(Config.getInstance().moreStream)
                }
                for (p in list) {
                    val itemsV = doc.select("div#stream_$p.stream div.volume")
                    val arr = ArrayList<HTChap>()
                    if (itemsV != null && itemsV.size > 0) {
                        for (v in itemsV) {
                            val liElements = v.select("ul.chapter li")

                            val size = liElements.size
                            // i restarts at zero for each volume, so the position stored in HTChap
                            // is an index within one volume's list, not within the whole stream.
                            for (i in 0 until size) {
                                val item = liElements[i]
                                val tags = item.select("em a")
                                var chapter: HTChap? = null
                                // A row with five or more anchors uses the fifth one's href as is.
                                // A row with fewer uses the first href cut before its last "/",
                                // so ".../c3/1" becomes ".../c3". An href with no "/" makes
                                // substring(0, -1) throw, and that ends up as the error_occur
                                // message.
                                if (tags.size >= 5) {
                                    val tag = tags[4]
                                    val linkChap = tag.absUrl("href")
                                    val titleChap = item.selectFirst("div").select("a").text()
                                    val time = item.select("span").text()
                                    AppLogger.log("Chapter" + p + " : " + titleChap + " : " + linkChap + " - " + time)
                                    chapter = HTChap(titleChap, linkChap, time, p, i)
                                } else if(tags.size > 0) {
                                    val originalLink = tags[0].absUrl("href")
                                    val secIndex=originalLink.lastIndexOf("/")
                                    val newLink=originalLink.substring(0,secIndex)
                                    val titleChap = item.selectFirst("div").select("a").text()
                                    val time = item.select("span").text()
                                    AppLogger.log("Chapter" + p + " : " + titleChap + " : " + newLink + " - " + time)
                                    chapter = HTChap(titleChap, newLink, time, p, i)
                                }
                                // Rows with no em anchors produce no chapter and are dropped.
                                chapter?.let { arr.add(it) }
                            }
                        }
                    }
                    // Every stream id gets an entry. When the page has no such stream, its list is
                    // empty.
                    htManga.chapterGroups[p] = arr
                }
                if (details.size > 0) {
                    if (!emitter.isCancelled) {
                        emitter.onNext(htManga)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_get_manga_info)))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
                }
            } catch (e: Exception) {
                // Any other failure, including a table row missing th or td, is replaced by the
                // generic error_occur message, so the original cause reaches only the printed
                // stack trace.
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(1, mContext.getString(R.string.error_occur)))
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Loads the image list of one chapter from the page's inline script, then emits the same
     * chapter object with listImage filled.
     */
    fun loadChapterImages(chapter: HTChap): Flowable<HTChap> {
        return Flowable.create<HTChap>({ emitter ->
            try {
                if (!isNetworkConnected(mContext)) {
                    if (!emitter.isCancelled) {
                        throw MangaException(2, "No internet")
                    }
                }

                // Cleared first so that reloading a chapter does not append its images twice.
                chapter.listImage.clear()
                val doc = Jsoup.connect(chapter.url).get()
                // (?is) makes the match case-insensitive and lets . span newlines. The lazy .+?
                // stops at the first ";" after the assignment, and the captured text is parsed as
                // a JSON array of objects.
                val pattern = Pattern
                        .compile("(?is)var _load_pages = (.+?);")
                val matcher = pattern.matcher(doc.html())
                if (matcher.find()) {
                    val str = matcher.group(1)
                    val arr = JSONArray(str)
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        val imgLink = obj.optString("u")
                        // Links without an http prefix are treated as protocol-relative, so a
                        // value starting with "//" gets "https:" put in front of it.
                        val finalLink =
                            if (imgLink.startsWith("http")) imgLink else "https:$imgLink"
                        // Each image records the chapter's idManga and id, so both must be set on
                        // the chapter before this call for the images to point back to it.
                        val htImage = HTImage(0L, finalLink, chapter.idManga, chapter.id)
                        chapter.listImage.add(htImage)
                    }
                }
                doc.toString()
                // Both outcomes end here as cannot_get_list_image_chapter: no script match, and an
                // empty array.
                if (chapter.listImage.size > 0) {
                    if (!emitter.isCancelled) {
                        emitter.onNext(chapter)
                        emitter.onComplete()
                    }
                } else {
                    if (!emitter.isCancelled) {
                        emitter.onError(MangaException(1, mContext.getString(R.string.cannot_get_list_image_chapter)))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (!emitter.isCancelled) {
                    emitter.onError(MangaException(1, mContext.getString(R.string.cannot_connect_server)))
                }
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Each helper builds its URL from Config on every read, so a change to the base URL is picked
     * up by the next access. A base B gives B/latest and B/genre.
     */
    companion object {
        val latestUrl: String
            get() = Config.getInstance().baseUrl + "/latest"

        val genreUrl: String
            get() = Config.getInstance().baseUrl + "/genre"

        /**
         * The default URL is the genre listing, not the bare base URL.
         */
        fun getDefaultUrl(): String? = genreUrl

        val defaultSource: String
            get() = Config.getInstance().baseUrl
    }

    object MangaUrls {
        /**
         * Returns the genre listing URL, B/genre, not Config's base URL itself.
         */
        val baseUrl: String
            get() = MangaScraper.genreUrl
    }

}
