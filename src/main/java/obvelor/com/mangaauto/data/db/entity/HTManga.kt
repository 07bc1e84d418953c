/*
 * Holds one manga's listing data and per-user reading state, and moves it between Android
 * components as a Parcelable. An instance is built empty, from the short listing constructor, or
 * from a Parcel. setDetailsInfo then fills genres, info1, info2 and rate from a details map.
 * writeToParcel and the Parcel constructor form a matched pair, and the details map crosses the
 * parcel as one string through QueryStringCodec in both directions.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import obvelor.com.mangaauto.data.db.converter.QueryStringCodec

class HTManga() : Parcelable {

    var isAds: Boolean = false

    var details = LinkedHashMap<String, String>()

    var genres: String? = ""

    var summary: String? = ""

    /**
     * Lists of chapters, kept only in memory; the Parcel constructor leaves this empty.
     */
    var Versions = mutableListOf<List<HTChap>>()

    var chapterGroups = HashMap<Int, MutableList<HTChap>>()
    /**
     * The JvmName annotations make Java callers see getIsRecent and setIsRecent instead of the
     * default isRecent accessors.
     */
    @get:JvmName("getIsRecent") @set:JvmName("setIsRecent")
    var isRecent = true

    @Expose
    var id: Long = 0

    var title: String? = null

    var url: String? = null

    var imageUrl: String? = null

    var time: String? = null

    var rate: Double = 0.0

    var info1: String? = null

    var info2: String? = null

    var vote: String? = null

    var info3: String? = null

    var chapReading: Long = 0

    var serverReading: Int = 0

    @get:JvmName("getIsFavorite") @set:JvmName("setIsFavorite")
    var isFavorite: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other. isAds, Versions and chapterGroups are not parcelled and come back at their
     * defaults.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        title = parcel.readString()
        url = parcel.readString()
        imageUrl = parcel.readString()
        time = parcel.readString()
        rate = parcel.readDouble()
        vote = parcel.readString()
        info1 = parcel.readString()
        info2 = parcel.readString()
        info3 = parcel.readString()
        chapReading = parcel.readLong()
        serverReading = parcel.readInt()
        isFavorite = parcel.readByte() != 0.toByte()
        isRecent = parcel.readByte() != 0.toByte()
        genres = parcel.readString()
        summary = parcel.readString()
        val details = parcel.readString()
        this.details = QueryStringCodec().decode(details)
    }

    /**
     * Listing constructor: info1 and info2 default to empty strings rather than null, and every
     * field it does not take keeps its class default.
     */
    constructor(
        id: Long, title: String?, url: String?,
        imageUrl: String?, time: String?, rate: Double = 0.0,
        info1: String? = "", info2: String? = ""
    ) : this() {
        this.id = id
        this.title = title
        this.url = url
        this.imageUrl = imageUrl
        this.time = time
        this.rate = rate
        this.info1 = info1
        this.info2 = info2
    }

    /**
     * Stores the given map itself rather than a copy, so removing "Rate" below also changes the
     * caller's map.
     */
    fun setDetailsInfo(infoDetailMap: LinkedHashMap<String, String>) {
        // Each scan walks the LinkedHashMap in insertion order, so when several keys match, the
        // first matching key wins.
        details = infoDetailMap
        for ((key, value) in details) {
            // A matching genre key fills both genres and info1.
            if (key.contains("genre", true)) {
                genres = value
                info1 = value
                break
            }
        }
        for ((key, value) in details) {
            // The first key containing "latest" in any case, such as "Latest chapter", supplies
            // info2.
            if (key.contains("latest", true)) {
                info2 = value
                break
            }
        }
        for ((key, value) in details) {
            if (key.contains("Rate", true)) {
                // The break right after this removal is required: advancing the LinkedHashMap
                // iterator after a structural change would throw ConcurrentModificationException.
                details.remove("Rate")
                // A value that does not parse falls back to 0.0; for example "4.5" gives 4.5,
                // while "4,5" gives 0.0.
                rate = value.toDoubleOrNull() ?: 0.0
                break
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(imageUrl)
        parcel.writeString(time)
        parcel.writeDouble(rate)
        parcel.writeString(vote)
        parcel.writeString(info1)
        parcel.writeString(info2)
        parcel.writeString(info3)
        parcel.writeLong(chapReading)
        parcel.writeInt(serverReading)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeByte(if (isRecent) 1 else 0)
        parcel.writeString(genres)
        parcel.writeString(summary)
        // The details map travels through the parcel as one encoded string
        parcel.writeString(QueryStringCodec().encode(this.details))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, it compiles to the static CREATOR field that the
     * Parcelable machinery looks up, and it also holds the table name.
     */
    companion object CREATOR : Parcelable.Creator<HTManga> {
        const val TABLE_NAME = "htmanga_table"
        override fun createFromParcel(parcel: Parcel): HTManga {
            return HTManga(parcel)
        }

        override fun newArray(size: Int): Array<HTManga?> {
            return arrayOfNulls(size)
        }

    }
}
