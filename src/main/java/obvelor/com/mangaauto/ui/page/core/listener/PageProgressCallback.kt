/*
 * A single callback that receives a loading progress value as an Int.
 */
package obvelor.com.mangaauto.ui.page.core.listener

interface PageProgressCallback {
    fun onProgress(progress: Int)
}
