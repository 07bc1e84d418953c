/*
 * Checks that favourites follow a signed-in user's copy in Firestore under user, then the uid,
 * then favorite. Toggling the favourite button adds or removes a document there. Signing in merges
 * the cloud documents into the local store and uploads the favourites that exist only locally.
 * openManga waits for the chapter screen and for the manga to appear among the stored recents
 * before the test uses the screen, and localMangas reads only mangas returned by getRecents.
 */
package obvelor.com.mangaauto.profile

import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CloudFavoritesTest : ProfileHost() {

    private fun url(slug: String) = server.baseUrl() + "/manga/" + slug

    /** Opens a manga from the home list and waits for its page to be stored. */
    private fun openManga(title: String): ChapterActivity {
        tapRow(title)
        settle { current is ChapterActivity }
        val page = current as ChapterActivity
        // The manga is stored asynchronously after the screen opens, so the test waits for it
        // before toggling anything.
        settle { localMangas().any { it.first == title } }
        settle(300)
        return page
    }

    /** (title, isFavorite) of each stored manga. */
    private fun localMangas(): List<Pair<String?, Boolean>> =
        store.mangaRepository.getRecents().blockingFirst().map { it.title to it.isFavorite }

    @Test
    fun favouriteAddedOrRemovedWhileSignedInChangesTheCloudCopy() {
        val main = launchMain()
        signIn(main, openProfile(main), "Mia")
        main.findViewById<android.view.View>(R.id.nav_home).performClick()
        val page = openManga("Blade of Dawn")

        page.findViewById<android.view.View>(R.id.btn_favorite).performClick()
        assertTrue(settle { cloudFavorites(uid()).isNotEmpty() })
        // The document holds the manga's Title and the same Url the site serves it at.
        assertEquals(listOf("Blade of Dawn" to url("blade-of-dawn")), cloudFavorites(uid()).map { it["Title"] to it["Url"] })
        // one document, named without the url's slashes
        assertEquals(listOf("blade-of-dawn"), FirebaseFirestore.getInstance().collection("user").document(uid())
                .collection("favorite").get().result!!.map { it.id })

        settle(600)
        page.findViewById<android.view.View>(R.id.btn_favorite).performClick()
        // A second click removes the cloud document again.
        assertTrue(settle { cloudFavorites(uid()).isEmpty() })
    }

    @Test
    fun signInMergesTheCloudFavouritesIntoTheLocalOnes() {
        val main = launchMain()
        openManga("Blade of Dawn")
        leave()
        openManga("Star Garden").findViewById<android.view.View>(R.id.btn_favorite).performClick()
        settle { localMangas().contains("Star Garden" to true) }
        leave()

        signIn(main, openProfile(main), "Mia") {
            // what another device stored for this user
            val cloud = FirebaseFirestore.getInstance().collection("user").document(uid()).collection("favorite")
            for ((key, title) in listOf("paper-moon-cafe" to "Paper Moon Cafe", "blade-of-dawn" to "Blade of Dawn")) {
                // Each document is keyed by slug and holds Title, Url and ImageUrl, with ImageUrl
                // null here.
                cloud.document(key).set(mapOf("Title" to title, "Url" to url(key), "ImageUrl" to null))
            }
        }
        // Three favourites result: Paper Moon Cafe, new from the cloud; Blade of Dawn, opened
        // locally but favourite only in the cloud; and Star Garden, favourite only locally.
        assertTrue(settle { localMangas().filter { it.second }.size == 3 })
        assertEquals(setOf("Paper Moon Cafe" to true, "Blade of Dawn" to true, "Star Garden" to true), localMangas().toSet())
        // The local-only favourite Star Garden is uploaded to the cloud during the merge.
        assertTrue(settle { cloudFavorites(uid()).any { it["Title"] == "Star Garden" } })
    }
}
