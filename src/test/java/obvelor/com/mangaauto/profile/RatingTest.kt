/*
 * Checks the rating prompt, a RatingDialog fragment tagged "RatingDialog", which opens two ways.
 * The profile's rate button puts it in the profile's child fragment manager; back on the main
 * screen puts it in the activity's manager, once the stored launch count allows. Stars are set on
 * the dialog's RatingBar and submitted. Ratings land in the top-level "rating" collection, and
 * after a stored rating the don't-show-again flag is set.
 */
package obvelor.com.mangaauto.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.FragmentManager
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.manager.AppPreferences
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.injection.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RatingTest : ProfileHost() {

    private fun dialogIn(fragments: FragmentManager): RatingDialog {
        // The nullable cast lets the wait go on while the fragment is not yet added.
        settle { (fragments.findFragmentByTag("RatingDialog") as RatingDialog?)?.dialog?.isShowing == true }
        return fragments.findFragmentByTag("RatingDialog") as RatingDialog
    }

    private fun RatingDialog.rate(stars: Float) {
        (view(R.id.rbFeedback) as RatingBar).rating = stars
        view(R.id.btnSubmit).performClick()
        settle(200)
    }

    private fun ratings() = FirebaseFirestore.getInstance().collection("rating").get().result!!.map { it.data }

    /** A main screen on the third launch, when the rate prompt may show. */
    private fun thirdLaunch(): MainActivity {
        // Preset before launch: with this count back shows the prompt, while the default count in
        // backShowsTheExitHintAndASecondBackExits gives the exit hint.
        AppPreferences(app).launchCount = 2
        return launchMain()
    }

    @Test
    fun rateUsStoresTheStarsAndFeedback() {
        val main = launchMain()
        val profile = openProfile(main)
        profile.view(R.id.btn_rate_us).performClick()
        val dialog = dialogIn(profile.childFragmentManager)

        // Two stars do not store a rating yet: they open the feedback field, and the second submit
        // below stores stars and text.
        dialog.rate(2f)
        assertEquals(View.VISIBLE, dialog.view(R.id.viewRatingMessage).visibility)
        (dialog.view(R.id.edtMessage) as EditText).setText("Pages load slowly")
        dialog.view(R.id.btnSubmit).performClick()
        settle(300)
        // The guest is stored as "anonymous" and the stars as a Double, 2.0.
        assertEquals(listOf(mapOf("user" to "anonymous", "rate" to 2.0, "feedback" to "Pages load slowly")), ratings())
        assertEquals(app.getString(R.string.string_thank_you), ShadowToast.getTextOfLatestToast())
        assertTrue(AppPreferences(app).isDontShowAgain())
    }

    @Test
    fun backAsksForARatingOnceTheLaunchCountAllowsAndLaterLeaves() {
        val main = thirdLaunch()
        main.onBackPressed()
        val dialog = dialogIn(main.supportFragmentManager)
        // Later on the back prompt both closes the dialog and finishes main, unlike Later from the
        // profile.
        dialog.view(R.id.btnLater).performClick()
        settle(300)
        assertNull(main.supportFragmentManager.findFragmentByTag("RatingDialog"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun backShowsTheExitHintAndASecondBackExits() {
        val main = launchMain()
        main.onBackPressed()
        // With the default launch count the first back only shows a toast; the second finishes
        // main, and no prompt appears.
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == app.getString(R.string.press_back_again_to_exit) })
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(settle { main.isFinishing })
        assertNull(main.supportFragmentManager.findFragmentByTag("RatingDialog"))
    }

    @Test
    fun zeroStarsAreRejectedAndLaterFromProfileOnlyClosesTheDialog() {
        val main = launchMain()
        val profile = openProfile(main)
        profile.view(R.id.btn_rate_us).performClick()
        val dialog = dialogIn(profile.childFragmentManager)
        // Zero stars give an error toast and show neither the feedback nor the store section.
        dialog.rate(0f)
        assertEquals(app.getString(R.string.rating_not_provided_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, dialog.view(R.id.viewRatingMessage).visibility)
        assertEquals(View.GONE, dialog.view(R.id.viewPlayStoreRating).visibility)

        dialog.view(R.id.btnLater).performClick()
        settle(300)
        assertNull(profile.childFragmentManager.findFragmentByTag("RatingDialog"))
        assertFalse(main.isFinishing)
        assertTrue(ratings().isEmpty())
    }

    @Test
    fun highRatingOpensTheStoreAndThePromptIsNotShownAgain() {
        val main = thirdLaunch()
        main.onBackPressed()
        val dialog = dialogIn(main.supportFragmentManager)
        dialog.rate(5f)
        // Five stars show the store section and hide submit; the store tap below stores no rating.
        assertEquals(View.VISIBLE, dialog.view(R.id.viewPlayStoreRating).visibility)
        assertEquals(View.GONE, dialog.view(R.id.btnSubmit).visibility)

        dialog.view(R.id.btnPlayStoreRate).performClick()
        settle { implicitIntents.isNotEmpty() }
        assertEquals(Intent.ACTION_VIEW, implicitIntents.single().action)
        assertEquals("market://details?id=obvelor.com.mangaauto", implicitIntents.single().dataString)
        assertTrue(ratings().isEmpty())

        // After the store tap the prompt is not offered again, and back falls through to the exit
        // hint.
        main.onBackPressed()
        assertTrue(settle { ShadowToast.getTextOfLatestToast() == app.getString(R.string.press_back_again_to_exit) })
        assertNull(main.supportFragmentManager.findFragmentByTag("RatingDialog"))
        assertFalse(main.isFinishing)
    }
}
