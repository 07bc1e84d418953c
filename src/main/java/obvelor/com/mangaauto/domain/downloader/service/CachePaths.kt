/*
 * Builds cache locations under the app's external files directory of type "files": one folder per
 * manga id, inside it one folder per chapter id, and the image files inside that.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import java.io.File

class CachePaths (
        private val context: Context
) {
    var CACHE_DIR: String

    init {
        CACHE_DIR = context.getExternalFilesDir("files").absolutePath
    }

    fun getMangaDir(manga: HTManga): String {
        return StringBuilder().append(CACHE_DIR).append("/").append(manga.id).append("/").toString()
    }

    fun getChapterDir(chapter: HTChap): String {
        return StringBuilder().append(CACHE_DIR).append("/").append(chapter.idManga).append(File.separator).append(chapter.id).toString()
    }

    /**
     * The file name is the text after the last slash of the image URL, so a URL ending in
     * /p/12.jpg gives 12.jpg; with no slash, lastIndexOf returns -1 and the whole URL is used.
     */
    fun getImageFile(image: HTImage): File {

        val filenameStartIndex = image.url.lastIndexOf("/") + 1
        val filename = image.url.substring(filenameStartIndex)
        val dir = StringBuilder().append(CACHE_DIR).append("/").append(image.idManga).append(File.separator).append(image.idChap).append("/").toString()

        return File(dir, filename)
    }
}
