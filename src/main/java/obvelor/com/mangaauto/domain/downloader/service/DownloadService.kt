/*
 * Runs chapter downloads from intents on the IntentService worker thread. onCreate injects
 * DownloadManager through the application's component, so that happens before any intent is
 * handled. Each intent starts the manager and queues the chapters from the "list_chapter" extra,
 * and onDestroy stops it.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.app.IntentService
import android.content.Intent
import obvelor.com.mangaauto.utils.AppLogger
import javax.inject.Inject
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTChap

class DownloadService : IntentService("DownloadService") {

    @Inject
    lateinit var downloadManager: DownloadManager

    override fun onCreate() {
        super.onCreate()

        AppLogger.log("onCreate")

        (application as MainApplication)
                .appComponent
                .inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        AppLogger.log("onHandleIntent")

        intent?.let {

            val listChapter = intent.getParcelableArrayListExtra<HTChap>("list_chapter")
            AppLogger.log("chapter size = ${listChapter.size}")

            downloadManager.start()
            downloadManager.queueChapters(listChapter.toMutableList())
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        AppLogger.log("onDestroy")
        downloadManager.stop()
    }
}
