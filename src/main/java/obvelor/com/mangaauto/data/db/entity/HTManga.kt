package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import obvelor.com.mangaauto.data.db.converter.QueryStringCodec

class HTManga() : Parcelable {

    var IsAds: Boolean = false

    var Details = LinkedHashMap<String, String>()

    var Genres: String? = ""

    var Summary: String? = ""

    var Versions = mutableListOf<List<HTChap>>()

    var Version2 = HashMap<Int, List<HTChap>>()
    var IsRecent = true

    @Expose
    var Id: Long = 0

    var Title: String? = null

    var Url: String? = null

    var ImageUrl: String? = null

    var Time: String? = null

    var Rate: Double = 0.0

    var Info1: String? = null

    var Info2: String? = null

    var Vote: String? = null

    var Info3: String? = null

    var ChapReading: Long = 0

    var ServerReading: Int = 0

    var IsFavorite: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other. IsAds, Versions and Version2 are not parcelled and come back at their
     * defaults.
     */
    constructor(parcel: Parcel) : this() {
        Id = parcel.readLong()
        Title = parcel.readString()
        Url = parcel.readString()
        ImageUrl = parcel.readString()
        Time = parcel.readString()
        Rate = parcel.readDouble()
        Vote = parcel.readString()
        Info1 = parcel.readString()
        Info2 = parcel.readString()
        Info3 = parcel.readString()
        ChapReading = parcel.readLong()
        ServerReading = parcel.readInt()
        IsFavorite = parcel.readByte() != 0.toByte()
        IsRecent = parcel.readByte() != 0.toByte()
        Genres = parcel.readString()
        Summary = parcel.readString()
        // Details is rebuilt by decoding the single string that writeToParcel writes last.
        val details = parcel.readString()
        Details = QueryStringCodec().decode(details)
    }

    constructor(
        Id: Long, Title: String?, Url: String?,
        ImageUrl: String?, Time: String?, Rate: Double = 0.0,
        info1: String? = "", info2: String? = ""
    ) : this() {
        this.Id = Id
        this.Title = Title
        this.Url = Url
        this.ImageUrl = ImageUrl
        this.Time = Time
        this.Rate = Rate
        Info1 = info1
        Info2 = info2
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later edits on either side are shared.
     * Each loop takes only the first key containing its substring, ignoring case. With no match,
     * the field keeps its previous value.
     */
    fun setDetailsInfo(infoDetailMap: LinkedHashMap<String, String>) {
        Details = infoDetailMap
        for ((key, value) in Details) {
            // A matching genre key fills both Genres and Info1.
            if (key.contains("genre", true)) {
                Genres = value
                Info1 = value
                break
            }
        }
        for ((key, value) in Details) {
            if (key.contains("latest", true)) {
                Info2 = value
                break
            }
        }
        for ((key, value) in Details) {
            if (key.contains("Rate", true)) {
                Details.remove("Rate")
                Rate = value.toDouble()
                break
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id)
        parcel.writeString(Title)
        parcel.writeString(Url)
        parcel.writeString(ImageUrl)
        parcel.writeString(Time)
        parcel.writeDouble(Rate)
        parcel.writeString(Vote)
        parcel.writeString(Info1)
        parcel.writeString(Info2)
        parcel.writeString(Info3)
        parcel.writeLong(ChapReading)
        parcel.writeInt(ServerReading)
        parcel.writeByte(if (IsFavorite) 1 else 0)
        parcel.writeByte(if (IsRecent) 1 else 0)
        parcel.writeString(Genres)
        parcel.writeString(Summary)
        // The details map travels through the parcel as one encoded string
        parcel.writeString(QueryStringCodec().encode(this.Details))
    }

    override fun describeContents(): Int {
        return 0
    }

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
