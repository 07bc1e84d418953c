/*
 * Fetches manga documents from the Firestore collection "mangas" and publishes them as FBManga
 * lists through LiveData for list screens to observe. loadMangas reads the whole collection and
 * also drives loadingState and errorMessage. loadMangasByAuthor filters on the authorId field
 * using the signed-in user's uid and posts only to authorMangaLiveData. Both convert each snapshot
 * document to FBManga and copy the document id into its id field, because toObject maps only the
 * document's data.
 */
package obvelor.com.mangaauto.ui.fake.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.utils.SingleLiveEvent
import obvelor.com.mangaauto.utils.AppLogger.log

class FakeMainViewModel : ViewModel() {

    val mangaLiveData = MutableLiveData<List<FBManga>>()
    val authorMangaLiveData = MutableLiveData<List<FBManga>>()
    val loadingState = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    private val firestore = FirebaseFirestore.getInstance()
    private val mangaCollection = firestore.collection("mangas")

    fun loadMangas() {
        // Set before the asynchronous query starts. The completion listener runs on the main
        // thread, which is why the callbacks below can assign .value directly.
        loadingState.value = true
        mangaCollection
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    loadingState.value = false
                    // If the result is null, no list is posted, but loading has already been
                    // switched off.
                    task.result?.let {
                        log("Manga size = ${it.size()}")
                        val result: MutableList<FBManga> = mutableListOf()
                        for (document in it) {
                            log("${document.id} => ${document.data}")
                            val manga = document.toObject(FBManga::class.java)
                            // The Firestore document id is kept on the model so that later screens
                            // can refer back to this document.
                            manga.id = document.id
                            result.add(manga)
                        }
                        // The whole list is replaced in one assignment, so observers get every
                        // manga at once rather than one by one.
                        mangaLiveData.value = result
                    }
                } else {
                    log("Error get document ${task.exception}")
                    loadingState.value = false
                    errorMessage.value = "Error get Data from Server - Firebase's Quota exceeded"
                }
            }
    }

    fun loadMangasByAuthor() {
        val authorId = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        mangaCollection
            .whereEqualTo("authorId", authorId)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    task.result?.let {
                        log("Manga size = ${it.size()}")
                        val result: MutableList<FBManga> = mutableListOf()
                        for (document in it) {
                            log("${document.id} => ${document.data}")
                            val manga = document.toObject(FBManga::class.java)
                            manga.id = document.id
                            result.add(manga)
                        }
                        authorMangaLiveData.value = result
                    }
                } else {
                    log("Error get document")
                }
            }
    }
}
