/*
 * Carries a chapter's id, its manga's id and its title as strings, and makes them Parcelable so
 * they can be passed between Android components. The Parcel constructor must read fields in the
 * order writeToParcel writes them (id, idManga, title), because a Parcel returns values by
 * position.
 */
package obvelor.com.mangaauto.data.db.entity

import android.os.Parcel
import android.os.Parcelable

class FBChapter() : Parcelable {
    var id: String = ""
    var idManga: String = ""
    var title: String = ""

    constructor(id: String = "", idManga: String = "", title: String = "") : this() {
        this.id = id
        this.idManga = idManga
        this.title = title
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        idManga = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(idManga)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
     * Android looks for the factory when it unparcels this class.
     */
    companion object CREATOR : Parcelable.Creator<FBChapter> {
        override fun createFromParcel(parcel: Parcel): FBChapter {
            return FBChapter(parcel)
        }

        override fun newArray(size: Int): Array<FBChapter?> {
            // Entries stay null until the caller fills them.
            return arrayOfNulls(size)
        }
    }


}
