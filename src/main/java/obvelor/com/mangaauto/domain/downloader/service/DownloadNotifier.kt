package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.common.android.ui.extensions.b_2
import obvelor.com.mangaauto.R

class DownloadNotifier(
        private val context: Context
) {

    /**
     * Created once on first use and reused, so icon, flags, text and progress carry over between
     * calls. showComplete and showError reset them for that reason.
     */
    private val notificationLazy = lazy {
        NotificationCompat.Builder(context, "download_channel")
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
    }

    private val notification get() = notificationLazy.value

    private var notificationShown: Boolean = false

    /**
     * Every call uses the same id by default, so each notification replaces the previous one.
     */
    private fun notifyWithId(builder: NotificationCompat.Builder, id: Int = 102) {
        b_2.a(context).notify(id, builder.b())
    }

    private fun clearActions() {
        if (!notification.b.isEmpty()) notification.b.clear()
    }

    /**
     * The one-time setup runs again after showComplete or showError clears the flag. images must
     * already be set. For example, progress 3 with 20 images shows "3/20".
     */
    fun showProgress(download: ChapterDownload) {
        val builder = notification
        if (!notificationShown) {
            builder.a(android.R.drawable.stat_sys_download)
            builder.a(false)
            clearActions()

            notificationShown = true
        }

        builder.a(download.chapter.title)
        builder.b("${download.progress}/${download.images!!.size}")
        builder.setProgress(download.images!!.size, download.progress, false)

        notifyWithId(builder)
    }

    fun showComplete(download: ChapterDownload) {
        val builder = notification
        builder.a(download.chapter.title)
        builder.b(context.getString(R.string.download_complete))
        builder.a(android.R.drawable.stat_sys_download_done)
        builder.a(true)

        clearActions()
        // Zero max and progress removes the bar.
        builder.setProgress(0, 0, false)
        notifyWithId(builder)

        notificationShown = false
    }

    fun showError(error: String?, download: ChapterDownload) {
        val builder = notification
        builder.a(download.chapter.title)
        builder.b(if (error == null) context.getString(R.string.error_occur_download) else error)
        builder.a(android.R.drawable.stat_sys_warning)

        clearActions()
        builder.a(true)
        builder.setProgress(0, 0, false)
        notifyWithId(builder)

        notificationShown = false
    }
}
