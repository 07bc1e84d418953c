/*
 * Models one chapter of a manga: database ids, title, URL, time, its position in a group, its page
 * images and read/download flags. It is Parcelable and defines value equality over its fields. The
 * constructors cover chapters known by database ids and chapters known only by group position.
 * Unparceling must mirror writeToParcel field for field. isReading takes part in equals and
 * hashCode but is never parcelled, so an unparcelled copy always starts with it false.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class HTChap() : Parcelable {

    var id: Long = 0
    var title = ""
    var url = ""
    var imageUrl: String? = null
    var idManga: Long = 0
    var time = ""

    /**
     * Set only by the group-based constructors; it stays 0 otherwise.
     */
    var group: Int = 0
    var indexOfGroup: Int = 0

    /**
     * Pages of the chapter; on unparceling, readList appends into this initially empty list.
     */
    var listImage: MutableList<HTImage> = ArrayList()


    /**
     * Not written to the parcel, unlike isRead and isDownloaded.
     */
    var isReading = false

    var isRead: Boolean = false
    var isDownloaded: Boolean = false

    /**
     * For chapters with known ids; group, indexOfGroup and imageUrl keep their defaults of 0, 0
     * and null.
     */
    constructor(id: Long, title: String, url: String, time: String, idManga: Long) : this() {
        this.id = id
        this.title = title
        this.url = url
        this.idManga = idManga
        this.time = time
    }

    /**
     * Leaves id and idManga at 0 and indexOfGroup at 0.
     */
    constructor(title: String, url: String, time: String, group: Int) : this() {
        this.title = title
        this.url = url
        this.time = time
        this.group = group
    }

    constructor(title: String, url: String, time: String, group: Int, indexOfGroup: Int) : this() {
        this.title = title
        this.url = url
        this.time = time
        this.group = group
        this.indexOfGroup = indexOfGroup
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        title = parcel.readString()
        url = parcel.readString()
        imageUrl = parcel.readString()
        idManga = parcel.readLong()
        time = parcel.readString()
        group = parcel.readInt()
        indexOfGroup = parcel.readInt()
        parcel.readList(listImage, HTImage::class.java.classLoader)
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        isRead = parcel.readByte() != 0.toByte()
        isDownloaded = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeLong(idManga)
        parcel.writeString(time)
        parcel.writeInt(group)
        parcel.writeInt(indexOfGroup)
        parcel.writeList(listImage)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeByte(if (isDownloaded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rejects null and subclasses alike.
        if (javaClass != other?.javaClass) return false

        other as HTChap

        if (id != other.id) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (imageUrl != other.imageUrl) return false
        if (idManga != other.idManga) return false
        if (time != other.time) return false
        // HTImage does not override equals, so the lists match only if they hold the very same
        // image instances, in the same order.
        if (listImage != other.listImage) return false
        if (isReading != other.isReading) return false
        if (group != other.group) return false
        if (indexOfGroup != other.indexOfGroup) return false
        if (isRead != other.isRead) return false
        if (isDownloaded != other.isDownloaded) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, folded with the multiplier 31 so that equal chapters
        // always hash equally; a null imageUrl adds 0.
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + idManga.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + listImage.hashCode()
        result = 31 * result + isReading.hashCode()
        result = 31 * result + group
        result = 31 * result + indexOfGroup
        result = 31 * result + isRead.hashCode()
        result = 31 * result + isDownloaded.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<HTChap> {
        override fun createFromParcel(parcel: Parcel): HTChap {
            return HTChap(parcel)
        }

        override fun newArray(size: Int): Array<HTChap?> {
            return arrayOfNulls(size)
        }

        /**
         * Read-status codes and the chapter table name.
         */
        const val STATUS_NOT_READ = 0
        const val STATUS_READ = 1
        const val TABLE_NAME = "htchap_table"
    }
}
