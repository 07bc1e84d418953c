/*
 * Runs the sign-in ("fake") mode against Firebase Auth and Firestore, reached through getInstance,
 * with the server config's IsDataOn set to false. It covers signing in, the Library and My Manga
 * tabs, creating a manga with a cropped cover, adding chapters and images, reporting a manga, and
 * failed uploads. Activities live in the controllers list from AppHost. close imitates the system
 * finishing the top activity and returning to the one below it, with a result when asked, and
 * cropPicture answers the cropper's pick intent with a PNG it writes. Data is seeded straight into
 * the mangas, chapters and images collections, and results are read back from them and from
 * reports.
 */
package obvelor.com.mangaauto.fake

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.firebase.ui.auth.SignInStandInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBImage
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.addmanga.AddMangaActivity
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import obvelor.com.mangaauto.ui.fake.main.FakePagerAdapter
import obvelor.com.mangaauto.ui.fake.signIn.SignInFakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The sign-in ("fake") mode, from a config whose IsDataOn is false and was never true. */
@Config(shadows = [ShadowFileImageDecoder::class])
class FakeModeTest : AppHost() {

    /**
     * The getter fetches the instance on every use.
     */
    private val firestore get() = FirebaseFirestore.getInstance()

    private fun launchFake(): Activity {
        // The config is set before launch so that the launched app sees IsDataOn as false.
        server.setConfig("IsDataOn", false)
        return launch()
    }

    private fun click(id: Int) {
        current.findViewById<View>(id).performClick()
        settle(500)
    }

    private fun clickDialogOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(500)
    }

    /** Closes [child] as the system would: the activity under it comes back, with the result if it asked for one. */
    private fun close(child: Activity, forResult: Boolean = false) {
        // The activity is matched by identity, so an equal but distinct instance would not match.
        val index = controllers.indexOfFirst { it.get() === child }
        // The caller is the nearest earlier activity that is not finishing, so screens that
        // already finished are skipped.
        val caller = controllers.subList(0, index).last { !it.get().isFinishing }
        // The order follows the platform: the child pauses, the caller stops, gets any result and
        // resumes, and only then is the child stopped and destroyed.
        controllers[index].pause()
        caller.pause().stop()
        if (forResult) {
            // The result code and intent are those the child set with setResult; the child's own
            // intent pairs the result with its request.
            shadowOf(caller.get()).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        }
        caller.restart().resume()
        controllers.removeAt(index).stop().destroy()
        settle(500)
    }

    /** Crops a picture chosen in the picker the cropper opens and hands the crop back to the screen that asked. */
    private fun cropPicture(name: String) {
        val crop = current as CropImageActivity
        val picture = File(app.cacheDir, "$name.png")
        // The picture is a blank 300 by 450 ARGB bitmap saved as a PNG at quality 100.
        picture.outputStream().use { Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The oldest recorded implicit intent is the picker the cropper opened, and it is answered
        // with RESULT_OK and the file's uri.
        shadowOf(crop).receiveResult(implicitIntents.removeAt(0), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        close(crop, forResult = true)
    }

    private fun texts(fragment: Fragment) = visibleTexts(fragment.view!!)

    private fun tab(position: Int): Fragment =
        (current.findViewById<ViewPager>(R.id.pager_fake_home).adapter as FakePagerAdapter).getItem(position)

    private fun signIn(): String = FirebaseAuth.getInstance().signInLocally("Ann", "ann@example.com").uid

    /**
     * result is read at once, so the add must already be complete when it returns; the new
     * document's id is returned.
     */
    private fun addManga(title: String, authorId: String) =
        firestore.collection("mangas").add(FBManga(title = title, authorName = "A", authorId = authorId, description = "$title text")).result!!.id

    private fun openFirstRow(list: View) {
        settle(300)
        (list as RecyclerView).getChildAt(0).performClick()
        settle(500)
    }

    private fun button(activity: Activity, text: String): Button {
        // Searches the view tree depth first for the first Button with exactly this text; the
        // caller's !! fails if there is none.
        fun find(v: View): Button? = when (v) {
            is Button -> v.takeIf { it.text == text }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    @Test
    fun signInLeadsToFakeHome() {
        // With IsDataOn false and no one signed in, the app opens on SignInFakeActivity.
        assertTrue(launchFake() is SignInFakeActivity)
        click(R.id.avatar)
        val signIn = current as SignInStandInActivity
        button(signIn, "Sign in").performClick()
        // Closing with forResult hands the sign-in result back to SignInFakeActivity, which then
        // moves on to the fake home.
        close(signIn, forResult = true)
        assertTrue(current is FakeHomeActivity)
        assertTrue(visibleTexts().containsAll(listOf("Library", "My Manga")))
    }

    @Test
    fun signInRules() {
        // Backing out of the sign-in screen stays here and says so.
        launchFake()
        click(R.id.avatar)
        val signIn = current
        signIn.onBackPressed()
        close(signIn, forResult = true)
        assertTrue(current is SignInFakeActivity)
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast())
        assertEquals(null, FirebaseAuth.getInstance().currentUser)

        // A user already signed in skips the sign-in screen.
        signIn()
        // Launching again with a user already signed in goes straight to FakeHomeActivity.
        launchFake()
        assertTrue(current is FakeHomeActivity)
    }

    @Test
    fun libraryListsEveryMangaMyMangaMineAndARowOpensItsChapters() {
        val me = signIn()
        addManga("Mine", me)
        addManga("Theirs", "someone-else")
        launchFake()
        settle(500)
        // Tab 0 lists every manga, while tab 1 filters by authorId, so only the signed-in user's
        // manga appears there.
        assertTrue(texts(tab(0)).containsAll(listOf("Mine", "Theirs")))
        val mine = texts(tab(1))
        assertTrue("Mine" in mine)
        assertFalse("Theirs" in mine)

        openFirstRow(tab(1).view!!.findViewById(R.id.rv_data))
        assertTrue(current is FbChapterActivity)
        assertTrue(visibleTexts().containsAll(listOf("Mine", "Mine text")))
        // Recreated by the system (a rotation), the screen still shows its manga.
        controllers.last().recreate()
        settle(500)
        assertTrue(visibleTexts().containsAll(listOf("Mine", "Mine text")))
    }

    @Test
    fun addMangaUploadsTheCoverAndShowsInMyManga() {
        val me = signIn()
        launchFake()
        tab(1).view!!.findViewById<View>(R.id.add_manga).performClick()
        settle(500)
        assertTrue(current is AddMangaActivity)
        click(R.id.img_manga_cover)
        cropPicture("cover")
        // The title's spaces are trimmed before saving, as the stored title later shows.
        current.findViewById<EditText>(R.id.tv_manga_title).setText(" New one ")
        current.findViewById<EditText>(R.id.tv_description).setText("About it")
        click(R.id.btn_create_manga)
        // Creating successfully finishes the screen, and close brings back the home screen.
        assertTrue(current.isFinishing)
        close(current)

        val saved = firestore.collection("mangas").get().result!!.single().toObject(FBManga::class.java)
        assertEquals(listOf("New one", "Ann", me, "About it"), listOf(saved.title, saved.authorName, saved.authorId, saved.description))
        // urlCover is a file uri whose file holds the uploaded cover bytes.
        assertTrue(File(Uri.parse(saved.urlCover).path!!).length() > 0)
        assertTrue("New one" in texts(tab(1)))
    }

    @Test
    fun createWithoutACoverSavesNothing() {
        signIn()
        launchFake()
        tab(1).view!!.findViewById<View>(R.id.add_manga).performClick()
        settle(500)
        current.findViewById<EditText>(R.id.tv_manga_title).setText("No cover")
        click(R.id.btn_create_manga)
        // Without a cover the screen stays open and nothing is written.
        assertTrue(current is AddMangaActivity)
        assertFalse(current.isFinishing)
        assertEquals(0, firestore.collection("mangas").get().result!!.size())

        // Leaving the screen before the cover is uploaded saves nothing, and nothing fails.
        click(R.id.img_manga_cover)
        cropPicture("cover")
        // The create click is followed at once by back, before the upload's result arrives.
        current.findViewById<View>(R.id.btn_create_manga).performClick()
        current.onBackPressed()
        close(current)
        assertTrue(current is FakeHomeActivity)
        assertEquals(0, firestore.collection("mangas").get().result!!.size())
    }

    @Test
    fun ownerAddsAChapterReportsTheMangaAndOpensAChapter() {
        val me = signIn()
        val mangaId = addManga("Mine", me)
        // One chapter with one image is seeded, so the chapter list shows one row and that chapter
        // shows one image.
        val first = firestore.collection("chapters").add(FBChapter(idManga = mangaId, title = "Chapter 1")).result!!.id
        firestore.collection("images").add(FBImage("", first, "file:///page1.jpg"))
        launchFake()
        openFirstRow(tab(1).view!!.findViewById(R.id.rv_data))
        val chapters = current

        click(R.id.btn_add_chapter)
        // The new chapter's title is typed into the dialog's field before OK is pressed.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_chapter_title).setText("Chapter 2")
        clickDialogOk()
        assertTrue(current is AddChapterActivity)
        assertEquals("Chapter 2", current.findViewById<Toolbar>(R.id.toolbar).title)
        // Exactly one chapter document with this title is stored under the manga's id.
        assertEquals(1, firestore.collection("chapters").whereEqualTo("title", "Chapter 2").whereEqualTo("idManga", mangaId).get().result!!.size())
        close(current)
        assertTrue(visibleTexts().containsAll(listOf("Chapter 1", "Chapter 2")))
        // chapters holds the FbChapterActivity captured before current moved on, so its list can
        // still be checked.
        assertEquals(2, chapters.findViewById<RecyclerView>(R.id.rv_chapter).adapter!!.itemCount)

        // The report action is run through the toolbar menu directly, without opening the
        // overflow.
        current.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.report_manga, 0)
        clickDialogOk()
        assertEquals("Reported, thank you", ShadowToast.getTextOfLatestToast())
        // The report document carries the manga's title.
        assertEquals("Mine", firestore.collection("reports").get().result!!.single().data["title"])

        openFirstRow(chapters.findViewById(R.id.rv_chapter))
        assertTrue(current is AddChapterActivity)
        assertEquals("Chapter 1", current.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(1, current.findViewById<RecyclerView>(R.id.rv_image).adapter!!.itemCount)
        // Recreated by the system (a rotation), the screen still shows its chapter.
        controllers.last().recreate()
        settle(500)
        assertEquals("Chapter 1", current.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun ownerAddsImagesThatShowInTheChapterAfterwards() {
        val me = signIn()
        val mangaId = addManga("Mine", me)
        firestore.collection("chapters").add(FBChapter(idManga = mangaId, title = "Chapter 1"))
        launchFake()
        openFirstRow(tab(1).view!!.findViewById(R.id.rv_data))
        val chapterList = current.findViewById<View>(R.id.rv_chapter)
        openFirstRow(chapterList)
        click(R.id.btn_add_image)
        cropPicture("page1")
        click(R.id.btn_add_image)
        cropPicture("page2")
        click(R.id.btn_right)
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        close(current)

        openFirstRow(chapterList)
        val images = firestore.collection("images").get().result!!.map { it.toObject(FBImage::class.java).image }
        // The two uploads are stored as two different image locations.
        assertEquals(2, images.toSet().size)
        assertTrue(images.all { File(Uri.parse(it).path!!).length() > 0 })
        assertEquals(2, current.findViewById<RecyclerView>(R.id.rv_image).adapter!!.itemCount)
    }

    /** Opens the user's own chapter and picks one picture to upload. */
    private fun pickAPictureInOwnChapter() {
        val me = signIn()
        firestore.collection("chapters").add(FBChapter(idManga = addManga("Mine", me), title = "Chapter 1"))
        launchFake()
        openFirstRow(tab(1).view!!.findViewById(R.id.rv_data))
        openFirstRow(current.findViewById(R.id.rv_chapter))
        click(R.id.btn_add_image)
        cropPicture("page1")
    }

    private fun assertUploadSaysFailedAndStops() {
        click(R.id.btn_right)
        assertEquals("Upload image failed", ShadowToast.getTextOfLatestToast())
        // Once the upload fails, the latest dialog is no longer showing and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(current.isFinishing)
    }

    @Test
    fun aFailedImageUploadSaysSoAndStops() {
        pickAPictureInOwnChapter()
        // Deleting the crop files in cacheDir, those named with the cropped- prefix, leaves the
        // upload no file to read.
        app.cacheDir.listFiles { f -> f.name.startsWith("cropped-") }!!.forEach { it.delete() }
        assertUploadSaysFailedAndStops()
        assertEquals(0, firestore.collection("images").get().result!!.size())
    }

    @Test
    fun aFailedImageSaveSaysSoAndStops() {
        pickAPictureInOwnChapter()
        // The store can't write its file, as on a full disk.
        File(app.filesDir, "firestore-stand-in.json.tmp").mkdirs()
        assertUploadSaysFailedAndStops()
    }
}
