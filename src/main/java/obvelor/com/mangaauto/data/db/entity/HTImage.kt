/*
 * One page image of a chapter: ids, online URL, offline path and transient download state. Only
 * the five constructor properties are parcelled, so an unparcelled copy starts at QUEUE with
 * progress 0, no uri and no listeners. As a ProgressListener it turns byte counts into a
 * percentage and forwards it to the page callback. setStatusValue stores the new status and pushes
 * it to the relay for observers.
 */
package obvelor.com.mangaauto.data.db.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import obvelor.com.mangaauto.utils.AppLogger

import com.jakewharton.rxrelay2.BehaviorRelay

import obvelor.com.mangaauto.ui.page.core.listener.PageProgressCallback
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener

class HTImage(
  var id: Long,
  var url: String,
  var idManga: Long,
  var idChap: Long,
  var offUrl: String = ""
) : Parcelable,
  ProgressListener {

  var uri: Uri? = null
  @Status
  var status = QUEUE
  /**
   * Receives every progress percentage; cleared by removeOnPageDownloadProgress.
   */
  var onPageDownloadProgress: PageProgressCallback? = null
  var progress = 0
  /**
   * When set, it receives each status passed to setStatusValue.
   */
  var mBehaviorRelay: BehaviorRelay<Int>? = null

  /**
   * Arguments are read in writeToParcel's order.
   */
  constructor(parcel: Parcel) : this(
    parcel.readLong(),
    parcel.readString(),
    parcel.readLong(),
    parcel.readLong(),
    parcel.readString()
  )

  constructor() : this(0, "", 0, 0, "")

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(id)
    parcel.writeString(url)
    parcel.writeLong(idManga)
    parcel.writeLong(idChap)
    parcel.writeString(offUrl)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Multiplying before dividing keeps the integer percentage accurate: 512 of 2048 bytes gives
   * 51200 / 2048 = 25. contentLength must be nonzero, or the Long division throws.
   */
  override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
    onUpdateProgress((100 * bytesRead / contentLength).toInt())
  }

  /**
   * The value is stored first, so it is current even when no callback is attached.
   */
  fun onUpdateProgress(progress: Int) {
    this.progress = progress
    onPageDownloadProgress?.onProgress(this.progress)
  }

  /**
   * Source retention only, so the annotation is dropped at compile time; valid values are the
   * companion constants 0 to 6.
   */
  @Retention(AnnotationRetention.SOURCE)
  annotation class Status

  /**
   * Logs, stores, then emits, so relay subscribers read a status that is already set.
   */
  fun setStatusValue(@Status status: Int) {
    AppLogger.log("setStatus: $status ID = $id")
    this.status = status
    mBehaviorRelay?.accept(status)
  }

  fun removeOnPageDownloadProgress() {
    onPageDownloadProgress = null
  }

  fun setBehaviorRelay(mBehaviorRelay: BehaviorRelay<Int>?) {
    this.mBehaviorRelay = mBehaviorRelay
  }

  companion object CREATOR : Parcelable.Creator<HTImage> {
    override fun createFromParcel(parcel: Parcel): HTImage {
      return HTImage(parcel)
    }

    override fun newArray(size: Int): Array<HTImage?> {
      return arrayOfNulls(size)
    }

    const val QUEUE = 0
    const val LOAD_PAGE = 1
    const val DOWNLOAD_IMAGE = 2
    const val READY = 3
    const val ERROR = 4
    const val LOAD_INTERRUPTED = 5
    const val NULL = 6

    const val TABLE_NAME = "htimage_table"
  }

}
