/*
 * Checks each favorite manga for chapters that the scraper lists but the database lacks, stores
 * them, and posts one notification per manga that gained chapters. doWork injects the DAOs and
 * scraper and calls checkFavorites. checkFavorites passes each favorite to checkManga, which
 * compares chapter counts per group, inserts the extra chapters and calls notifyNewChapters. All
 * database and scraper calls block the worker thread.
 */
package obvelor.com.mangaauto.domain.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters

import obvelor.com.mangaauto.utils.AppLogger

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import javax.inject.Inject

import io.reactivex.disposables.CompositeDisposable

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.provider.MangaScraper
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity

class LoadChapworker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    @Inject
    lateinit var chapterRepository: ChapterDao
    @Inject
    lateinit var mangaRepository: MangaDao
    @Inject
    lateinit var scraper: MangaScraper

    private lateinit var mContext: Context
    private val compositeDisposable = CompositeDisposable()


    override fun doWork(): Result {
        AppLogger.log("LoadChapworker start")
        mContext = applicationContext
        // Must run before checkFavorites, because the three lateinit fields are filled only here;
        // reading them earlier throws UninitializedPropertyAccessException.
        MainApplication.instance.appComponent.inject(this)
        inputData.getString("MANGA_ID")
        try {
            this.checkFavorites()
            return Result.success()
        } catch (e: Exception) {
            AppLogger.log("check favorite fail " + e.message)
            return Result.failure()
        }
    }

    override fun onStopped() {
        super.onStopped()
        dispose()
        AppLogger.log("LoadChapworker onStopped")
    }

    private fun checkFavorites() {
        // first(ArrayList()) yields the first emitted list, or an empty list if the source
        // completes without one, and blockingGet waits for it on the worker thread.
        val favoriteMangas = mangaRepository.getFavorites().first(ArrayList()).blockingGet()
        if (favoriteMangas.isEmpty()) {
            AppLogger.log("No Favorite chapter")
        } else {
            for (myManga in favoriteMangas) {
                try {
                    // Each manga has its own try block, so one failing scrape or insert does not
                    // stop the rest.
                    checkManga(myManga)
                } catch (e: Exception) {
                    AppLogger.log("check manga fail " + e.message)
                }
            }
        }
    }


    private fun checkManga(savedManga: HTManga) {
        // Blocks for the first emission of the scraped details; an empty stream throws, which the
        // caller's catch logs.
        val baseManga = scraper.loadMangaDetails(savedManga).blockingFirst()
        baseManga?.let { site ->
            val myChapters = chapterRepository.getByMangaId(site.id).blockingFirst()
            val myChapterMap = HashMap<Int, MutableList<HTChap>>()

            // Group keys 1 to 6, plus any extra keys from Config, decide which chapter groups are
            // compared.
            val quality = mutableListOf<Int>(1, 2, 3, 4, 5, 6)

            if (Config.instance.moreStream.size > 0) {
                quality.addAll(Config.instance.moreStream)
            }
            for (group in quality) {
                myChapterMap[group] = ArrayList()
            }
            for (chapter in myChapters) {
                // The map was seeded with every key, so a chapter whose group is not listed finds
                // null and is skipped.
                myChapterMap[chapter.group]?.add(chapter)
            }

            val newChapters = ArrayList<HTChap>()
            for (group in quality) {
                val groupChapters = site.chapterGroups[group]?.reversed()
                if (groupChapters != null) {
                    // The site lists newest first; reversed, the entries past the stored count
                    // are the newest ones.
                    val myGroupChapters = myChapterMap[group]
                    // Only counts are compared: with 10 stored and 12 on the site, indices 10 and
                    // 11 are taken as new; if the site lists as many or fewer, the group adds
                    // nothing.
                    if (myGroupChapters != null && groupChapters.size > myGroupChapters.size) {
                        for (i in myGroupChapters.size until groupChapters.size) {
                            newChapters.add(groupChapters[i])
                        }
                    }
                }
            }

            if (newChapters.size > 0) {
                // link new chapters to the manga and insert them to database
                for (chapter in newChapters) {
                    chapter.idManga = site.id
                }
                // Inserting before notifying means the next run counts these chapters as stored
                // and does not report them again.
                chapterRepository.insert(newChapters)
                val url = site.imageUrl
                if (!url.isNullOrBlank()) {
                    // The download runs on this worker thread; a failed or undecodable image falls
                    // back to a notification without a large icon.
                    val image = downloadBitmap(url)
                    if (image != null) {
                        notifyNewChapters(savedManga, newChapters.size, image)
                    } else {
                        notifyNewChapters(savedManga, newChapters.size)
                    }
                } else {
                    notifyNewChapters(savedManga, newChapters.size)
                }
            } else {
                AppLogger.log(savedManga.title + " has no new chapters")
            }
        }
    }

    private fun notifyNewChapters(savedManga: HTManga, size: Int, image: Bitmap? = null) {

        AppLogger.log(savedManga.title + " has " + size + " new chapters")

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; creating one whose id already exists keeps
        // that channel's settings, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = mContext.getString(R.string.app_name)
            val notificationChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            // Configure the notification channel.
            notificationChannel.setLightColor(Color.GREEN)
            notificationChannel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500, 400, 500, 200, 500))
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(mContext, channelId)
        builder.setSmallIcon(getNotificationIcon())
            .setContentTitle(savedManga.title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.new_chapter)))
            .setContentText(mContext.getString(R.string.new_chapter))
            .setAutoCancel(true)

        if (image != null) {
            builder.setLargeIcon(image)
        }
        val intent = Intent(mContext, ChapterActivity::class.java)
        intent.putExtra("manga", savedManga)
        // The manga id serves as both request code and notification id, so each manga keeps its
        // own PendingIntent and extra, and a later notice for the same manga replaces the earlier
        // one.
        val pendingIntent = PendingIntent.getActivity(mContext, savedManga.id.toInt(), intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        notificationManager.notify(savedManga.id.toInt(), builder.build())
    }

    fun getNotificationIcon(): Int {
        val useWhiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
        return if (useWhiteIcon) R.mipmap.ic_transparent else R.mipmap.ic_launcher
    }

    fun downloadBitmap(strURL: String): Bitmap? {
        try {
            var src = strURL
          // HttpURLConnection does not follow a redirect from http to https, so these URLs are
          // requested over https from the start.
          if(strURL.startsWith("http://graph.facebook.com")) {
              src= strURL.replace("http://graph.facebook.com","https://graph.facebook.com")
          }
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.instanceFollowRedirects = true
            connection.connect()
            val input = connection.inputStream
            try {
                // decodeStream returns null when the bytes are not an image, and the finally block
                // still closes the stream and the connection. Other exceptions are not caught here
                // and reach checkManga's caller.
                return BitmapFactory.decodeStream(input)
            } finally {
                input.close()
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun dispose() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    private val channelId = "manga_auto"

}
