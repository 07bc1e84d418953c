/*
 * Genre entry whose title and URL go through HTBaseModel setters; Gson fills mangaCount from the
 * key MangaCount.
 */
package obvelor.com.mangaauto.data.db.entity

import com.google.gson.annotations.SerializedName

class HTGenre(title: String, url: String, @SerializedName("MangaCount") var mangaCount: String = ""): HTBaseModel() {

    init {
        setTitle(title)
        setUrl(url)
    }
}
