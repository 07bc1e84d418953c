/*
 * Checks the profile tab as a user meets it. Tests sign in and out through SignInStandInActivity,
 * whose results each test hands back to main by hand. They also open the app-info screen fed by
 * server config and check the implicit intents of the link buttons. Config values are set on the
 * test server before launchMain, and every check reads the real views, dialogs and toasts.
 */
package obvelor.com.mangaauto.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.main.profile.MangaInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ProfileTest : ProfileHost() {

    @Test
    fun signInShowsTheUserAndSignOutAsksThenClears() {
        val main = launchMain()
        val profile = openProfile(main)
        // A guest sees "Sign in" as the name, with sign-out hidden; with the default config,
        // remove-ads is hidden too.
        assertEquals("Sign in", profile.text(R.id.tv_user_name))
        assertEquals(View.GONE, profile.view(R.id.btn_sign_out).visibility)
        assertEquals(View.GONE, profile.view(R.id.btn_remove_ads).visibility)

        signIn(main, profile, "Mia")
        assertEquals("Mia", profile.text(R.id.tv_user_name))
        assertEquals(View.VISIBLE, profile.view(R.id.btn_sign_out).visibility)

        // Backing out of a second sign-in leaves the user signed in, with the sign-out button.
        profile.view(R.id.avatar).performClick()
        settle { current !== main }
        val screen = current
        leave()
        // A cancelled result with no data, as back on SignInStandInActivity gives.
        shadowOf(main).receiveResult(screen.intent, android.app.Activity.RESULT_CANCELED, null)
        settle(300)
        assertEquals("Mia", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals(View.VISIBLE, profile.view(R.id.btn_sign_out).visibility)

        profile.view(R.id.btn_sign_out).performClick()
        settle(300)
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.are_you_sure_sign_out), shadowOf(ask).message)
        // Confirming with the positive button clears the user and brings back the guest view.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(300)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Sign in", profile.text(R.id.tv_user_name))
        assertEquals(View.GONE, profile.view(R.id.btn_sign_out).visibility)
    }

    @Test
    fun cancelledSignInShowsTheFailureAndStaysGuest() {
        val main = launchMain()
        val profile = openProfile(main)
        profile.view(R.id.avatar).performClick()
        settle { current !== main }
        // SignInStandInActivity is still on top here; main gets a cancelled result without the
        // screen being closed.
        shadowOf(main).receiveResult(current.intent, android.app.Activity.RESULT_CANCELED, null)
        settle(300)
        // A cancel with no data counts as a failed sign-in and is reported by a toast.
        assertEquals(app.getString(R.string.sign_in_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("Sign in", profile.text(R.id.tv_user_name))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun appInfoShowsTheVersionAndTheConfigReleaseNotes() {
        // Set before launch so the value is on the server when the app first reads its config.
        server.setConfig("NewUpdate", "Faster pages and a night mode")
        val main = launchMain()
        openProfile(main).view(R.id.btn_app_infor).performClick()
        settle { current is MangaInfoActivity }
        val info = current
        assertEquals("1.10", info.findViewById<TextView>(R.id.tv_version).text)
        assertEquals("Faster pages and a night mode", info.findViewById<TextView>(R.id.tv_update).text)
    }

    @Test
    fun linksSendTheirIntents() {
        server.setConfig("IsShowRemoveAds", true)
        server.setConfig("WebUrlRemoveAds", "https://shop.example/remove-ads")
        val main = launchMain()
        val profile = openProfile(main)
        // Clears the recorded intents first so single() sees only what this click sent; it fails
        // if the click sends none or more than one.
        fun sent(id: Int): Intent {
            implicitIntents.clear()
            profile.view(id).performClick()
            settle { implicitIntents.isNotEmpty() }
            return implicitIntents.single()
        }

        val share = sent(R.id.btn_share_app)
        // Sharing goes through a chooser that wraps the ACTION_SEND intent carrying the store
        // link.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val shared = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!
                .startsWith("https://play.google.com/store/apps/details?id=obvelor.com.mangaauto"))

        val mail = sent(R.id.btn_contact_us)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        // Visible here since IsShowRemoveAds was set before launch, unlike the default in the
        // sign-in test; its URL comes from WebUrlRemoveAds.
        assertEquals(View.VISIBLE, profile.view(R.id.btn_remove_ads).visibility)
        for ((id, url) in listOf(R.id.btn_fanpage to "https://fb.me/examplepage",
                R.id.btn_chat_admin to "https://m.me/examplepage",
                R.id.btn_privacy to "https://sites.google.com/view/example-privacy/home",
                R.id.btn_remove_ads to "https://shop.example/remove-ads")) {
            val view = sent(id)
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(url, view.dataString)
        }
    }
}
