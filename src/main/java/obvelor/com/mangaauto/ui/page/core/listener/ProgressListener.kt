/*
 * Reports bytes read so far against the content length, and whether reading is done.
 */
package obvelor.com.mangaauto.ui.page.core.listener

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
