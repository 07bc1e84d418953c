package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class HTChap() : Parcelable {

    var Id: Long = 0
    var Title = ""
    var Url = ""
    var ImageUrl: String? = null
    var IdManga: Long = 0
    var Time = ""

    var Group: Int = 0
    var IndexOfGroup: Int = 0

    var ListImage: List<HTImage> = ArrayList()


    /**
     * This flag is not written to the parcel, so a parcelled copy always comes back false. Because
     * equals compares it, such a copy can differ from its source.
     */
    var isReading = false

    var isRead: Boolean = false
    var isDownloaded: Boolean = false

    constructor(id: Long, title: String, url: String, time: String, idManga: Long) : this() {
        Id = id
        Title = title
        Url = url
        IdManga = idManga
        Time = time
    }

    constructor(title: String, url: String, time: String, group: Int) : this() {
        this.Title = title
        this.Url = url
        this.Time = time
        this.Group = group
    }

    constructor(title: String, url: String, time: String, group: Int, indexOfGroup: Int) : this() {
        this.Title = title
        this.Url = url
        this.Time = time
        this.Group = group
        this.IndexOfGroup = indexOfGroup
    }

    /**
     * Reads must match writeToParcel field for field. Images are read into the fresh list from the
     * field initializer. Each boolean comes back from one byte, where any nonzero value means
     * true.
     */
    constructor(parcel: Parcel) : this() {
        Id = parcel.readLong()
        Title = parcel.readString()
        Url = parcel.readString()
        ImageUrl = parcel.readString()
        IdManga = parcel.readLong()
        Time = parcel.readString()
        Group = parcel.readInt()
        IndexOfGroup = parcel.readInt()
        parcel.readList(ListImage, HTImage::class.java.classLoader)
        isRead = parcel.readByte() != 0.toByte()
        isDownloaded = parcel.readByte() != 0.toByte()
    }

    /**
     * isReading is left out. Each boolean is stored as a single byte, 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id)
        parcel.writeString(Title)
        parcel.writeString(Url)
        parcel.writeString(ImageUrl)
        parcel.writeLong(IdManga)
        parcel.writeString(Time)
        parcel.writeInt(Group)
        parcel.writeInt(IndexOfGroup)
        parcel.writeList(ListImage)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeByte(if (isDownloaded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every property, including the mutable reading, read and downloaded flags, so
     * toggling any of them changes equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HTChap

        if (Id != other.Id) return false
        if (Title != other.Title) return false
        if (Url != other.Url) return false
        if (ImageUrl != other.ImageUrl) return false
        if (IdManga != other.IdManga) return false
        if (Time != other.Time) return false
        if (ListImage != other.ListImage) return false
        if (isReading != other.isReading) return false
        if (Group != other.Group) return false
        if (IndexOfGroup != other.IndexOfGroup) return false
        if (isRead != other.isRead) return false
        if (isDownloaded != other.isDownloaded) return false

        return true
    }

    /**
     * Uses the same fields as equals, so keep the two in step. The value changes whenever a field
     * is mutated, so leave fields alone while the object sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = Id.hashCode()
        result = 31 * result + Title.hashCode()
        result = 31 * result + Url.hashCode()
        result = 31 * result + (ImageUrl?.hashCode() ?: 0)
        result = 31 * result + IdManga.hashCode()
        result = 31 * result + Time.hashCode()
        result = 31 * result + ListImage.hashCode()
        result = 31 * result + isReading.hashCode()
        result = 31 * result + Group
        result = 31 * result + IndexOfGroup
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

        const val STATUS_NOT_READ = 0
        const val STATUS_READ = 1
        const val TABLE_NAME = "htchap_table"
    }
}
