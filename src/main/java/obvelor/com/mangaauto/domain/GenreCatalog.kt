/*
 * Builds a list of genres from the "tags" array in the genreInfo.json asset, turning each object
 * into an HTGenre with Gson. getInstance creates one shared catalog per process.
 */
package obvelor.com.mangaauto.domain

import android.content.Context
import com.common.android.ui.extensions.loadAssetText
import com.google.gson.Gson
import org.json.JSONObject
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreCatalog(context: Context) {

    val genres: MutableList<HTGenre> = ArrayList()

    init {
        val gson = Gson()
        val json = loadAssetText(context, "genreInfo.json")
        val obj = JSONObject(json)
        // optJSONArray returns null when "tags" is missing or is not an array, and the genre list
        // then stays empty.
        val array = obj.optJSONArray("tags")
        if (array != null) {
            for (j in 0 until array.length()) {
                val genre = gson.fromJson<HTGenre>(array.getJSONObject(j).toString(), HTGenre::class.java)
                genres.add(genre)
            }
        }
    }

    companion object {
        private var instance: GenreCatalog? = null

        /**
         * Only the context from the first call is used; later calls return the same catalog
         * without reading the asset again.
         */
        fun getInstance(context: Context): GenreCatalog {
            if (instance == null) {
                instance = GenreCatalog(context)
            }
            return instance!!
        }
    }
}
