/*
 * Shows download status in one notification, id 102 on channel download_channel, and reuses a
 * single lazily built NotificationCompat.Builder for every update. showProgress sets the ongoing
 * look once per run and then updates the title and counts. showComplete and showError switch to a
 * finished look and reset notificationShown, so the next showProgress sets up the download icon
 * again.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.common.android.ui.extensions.getNotificationManager
import obvelor.com.mangaauto.R

class DownloadNotifier(
        private val context: Context
) {

    private val notificationLazy = lazy {
        NotificationCompat.Builder(context, "download_channel")
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
    }

    private val notification get() = notificationLazy.value

    /**
     * True from the first showProgress call until the next complete or error call; it guards the
     * one-time setup.
     */
    private var notificationShown: Boolean = false

    private fun notifyWithId(builder: NotificationCompat.Builder, id: Int = 102) {
        context.getNotificationManager().notify(id, builder.build())
    }

    private fun clearActions() {
        if (!notification.mActions.isEmpty()) notification.mActions.clear()
    }

    fun showProgress(download: ChapterDownload) {
        val builder = notification
        if (!notificationShown) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
            builder.setAutoCancel(false)
            clearActions()

            notificationShown = true
        }

        builder.setContentTitle(download.chapter.title)
        // images must be set before this runs, or the !! throws. With 3 of 12 images done, the
        // text reads 3/12 and the bar stands at a quarter.
        builder.setContentText("${download.progress}/${download.images!!.size}")
        builder.setProgress(download.images!!.size, download.progress, false)

        notifyWithId(builder)
    }

    fun showComplete(download: ChapterDownload) {
        val builder = notification
        builder.setContentTitle(download.chapter.title)
        builder.setContentText(context.getString(R.string.download_complete))
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
        builder.setAutoCancel(true)

        clearActions()
        // A max and progress of zero removes the progress bar from the finished notification.
        builder.setProgress(0, 0, false)
        notifyWithId(builder)

        notificationShown = false
    }

    fun showError(error: String?, download: ChapterDownload) {
        val builder = notification
        builder.setContentTitle(download.chapter.title)
        builder.setContentText(if (error == null) context.getString(R.string.error_occur_download) else error)
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)

        clearActions()
        builder.setAutoCancel(true)
        builder.setProgress(0, 0, false)
        notifyWithId(builder)

        notificationShown = false
    }
}
