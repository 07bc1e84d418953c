/*
 * Holds one manga's id, title, author name and id, description and cover URL as mutable strings,
 * and lets it travel between Android components as a Parcelable. The all-argument constructor
 * fills every field in one call. The Parcel constructor and writeToParcel must handle the six
 * strings in the same order, and CREATOR sends unparceling through that Parcel constructor.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class FBManga() : Parcelable {
    var id: String = ""
    var title: String = ""
    var authorName: String = ""
    var authorId: String = ""
    var description: String = ""
    var urlCover: String = ""

    constructor(
            id: String = "", title: String = "",
            authorName: String = "", authorId: String = "",
            description: String = "", urlCover: String = "") : this() {
        this.id = id
        this.title = title
        this.authorName = authorName
        this.authorId = authorId
        this.description = description
        this.urlCover = urlCover
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them. All six are strings, so
     * swapping two reads compiles but puts the values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        authorName = parcel.readString()
        authorId = parcel.readString()
        description = parcel.readString()
        urlCover = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(authorName)
        parcel.writeString(authorId)
        parcel.writeString(description)
        parcel.writeString(urlCover)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FBManga> {
        override fun createFromParcel(parcel: Parcel): FBManga {
            return FBManga(parcel)
        }

        override fun newArray(size: Int): Array<FBManga?> {
            return arrayOfNulls(size)
        }
    }

}
