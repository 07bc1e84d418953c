/*
 * Writes debug log lines under a fixed or a given tag; a null message is logged as the text null.
 */
package obvelor.com.mangaauto.utils

import android.util.Log

object AppLogger {
    private const val TAG = "MangaAuto"

    fun log(message: String?) {
        Log.d(TAG, message ?: "null")
    }

    fun d(message: String?) = log(message)

    fun logWithTag(tag: String, message: String?) {
        Log.d(tag, message ?: "null")
    }
}
