package obvelor.com.mangaauto.domain.downloader.service

import androidx.lifecycle.MutableLiveData
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage

class ChapterDownload(
        val chapter: HTChap
) {

    /**
     * Not serialized with the download.
     */
    @Transient
    private var observers = MutableLiveData<ChapterDownload>()

    var images: List<HTImage>? = null
    var progress: Int = 0

    /**
     * Every assignment, even of an unchanged value, posts this to the observers from the
     * assigning thread. Volatile so readers on other threads see the latest value.
     */
    @Transient
    @Volatile
    var state: Int = DOWNLOAD_CHAPTER_STATE_QUEUED
        set(value) {
            field = value
            observers.postValue(this)
        }

    companion object {
        const val DOWNLOAD_CHAPTER_STATE_QUEUED = 1
    }
}
