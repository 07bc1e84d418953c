/*
 * Stores a signed-in user's favorite manga in Firestore under user/<uid>/favorite, with one
 * document per manga holding Title, Url and ImageUrl. Each of the three operations returns without
 * doing anything when no user is signed in. Reads hand their results to a callback once the query
 * finishes, while adds and deletes only log the outcome.
 */
package obvelor.com.mangaauto.domain.favorite

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.data.db.entity.HTManga

class FavoriteStore {
    /**
     * Read from FirebaseAuth on each access, so it reflects the current sign-in state.
     */
    val currentUser: FirebaseUser?
        get() {
            val mAuth = FirebaseAuth.getInstance()
            return mAuth.currentUser
        }

    /**
     * With no signed-in user the document id falls back to an empty string, which is why every
     * caller checks currentUser first.
     */
    val userRef: DocumentReference
        get() {
            return FirebaseFirestore.getInstance().collection("user")
                .document(currentUser?.uid ?: "")
        }

    fun getFavorites(onResult: (List<HTManga>) -> Unit) {

        AppLogger.log("user Id = " + currentUser?.uid)
        if (currentUser != null) {
            val docRef = userRef.collection("favorite")
            // onResult runs only when the query succeeds with a non-null result; a failure is only
            // logged, so the caller gets no callback.
            docRef.get().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val mangas = ArrayList<HTManga>()
                    val result = task.result
                    if (result != null) {
                        for (document in result) {
                            AppLogger.log("document : " + document.data)
                            // A missing field becomes null, and the other HTManga fields keep
                            // their defaults.
                            val title = document.data["Title"] as String?
                            val url = document.data["Url"] as String?
                            val imageUrl = document.data["ImageUrl"] as String?
                            val favorite = HTManga()
                            favorite.title = title
                            favorite.url = url
                            favorite.imageUrl = imageUrl
                            mangas.add(favorite)
                        }
                        onResult(mangas)
                    }
                } else {
                    AppLogger.log("error getFavorite")
                }
            }
        }
    }

    fun addFavorite(htManga: HTManga) {
        if (currentUser == null) return

        // The document id is the part of the url after its last slash
        var key = if (htManga.url != null) htManga.url!! else ""
        if (key.contains("/"))
            // For example, "manga/one-piece" gives the key "one-piece", and a url with no slash is
            // used whole.
            key = key.substring(key.lastIndexOf("/") + 1, key.length)

        val data = HashMap<String, String?>()
        data["Title"] = htManga.title
        data["Url"] = htManga.url
        data["ImageUrl"] = htManga.imageUrl

        val url = htManga.url
        if (url != null) {
            // set replaces the whole document, so adding the same manga twice overwrites the entry
            // instead of duplicating it.
            userRef.collection("favorite").document(key).set(data)
                .addOnSuccessListener { aVoid -> AppLogger.log("add Favorite $url") }
                .addOnFailureListener { e -> AppLogger.log("add favorite failed") }
        }
    }

    fun removeFavorite(htManga: HTManga) {
        if (currentUser == null) return

        var key = if (htManga.url != null) htManga.url!! else ""
        if (key.contains("/"))
            // The key is derived the same way as in addFavorite, so this deletes the document that
            // addFavorite created.
            key = key.substring(key.lastIndexOf("/") + 1, key.length)

        val url = htManga.url
        if (url != null) {
            userRef.collection("favorite").document(key).delete()
                .addOnSuccessListener { aVoid -> AppLogger.log("delete Favorite $url") }
                .addOnFailureListener { e -> AppLogger.log("delete favorite failed") }
        }
    }

    companion object {
        private var instance: FavoriteStore? = null

        fun obtain(): FavoriteStore {
            if (instance == null) {
                instance = FavoriteStore()
            }
            return instance!!
        }
    }

}
