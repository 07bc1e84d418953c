/*
 * Checks where a cold start lands, driven by server config set before launch(). It can reach the
 * main screen, or the sign-in screen on a fresh start with IsDataOn false. A robot-code dialog
 * shows on the splash when IsShowRobotDialog is set, and the splash's offline view shows when the
 * server is down. The last test checks that each bottom tab leaves exactly its own fragment
 * visible.
 */
package obvelor.com.mangaauto.start

import android.app.Dialog
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.fake.signIn.SignInFakeActivity
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.home.HomeFragment
import obvelor.com.mangaauto.ui.main.library.HomeFragment as LibraryHomeFragment
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import obvelor.com.mangaauto.ui.main.search.SearchFragment
import obvelor.com.mangaauto.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import site.SiteServer

class StartTest : AppHost() {

    private fun robotDialog(): AlertDialog {
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun dataOnGoesToMain() {
        assertTrue(launch() is MainActivity)
    }

    @Test
    fun dataOffAndNeverOnGoesToSignIn() {
        server.setConfig("IsDataOn", false)
        assertTrue(launch() is SignInFakeActivity)
    }

    @Test
    fun robotCodeIsAskedUntilRightOrCancelled() {
        server.setConfig("IsShowRobotDialog", true)
        server.setConfig("KeyRobot", "abc123")
        launch()
        var dialog = robotDialog()
        dialog.findViewById<EditText>(R.id.edt_adult_code)!!.setText("wrong")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(500)
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())
        val again = robotDialog()
        // A wrong code keeps the splash and shows a new dialog instance, not the old one again.
        assertTrue(again !== dialog && again.isShowing)
        assertTrue(current is SplashActivity)

        // " ABC123 " passes for the key "abc123", so the entry is trimmed and compared ignoring
        // case.
        again.findViewById<EditText>(R.id.edt_adult_code)!!.setText(" ABC123 ")
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(settle { current is MainActivity })

        // The code is asked once: the next start goes straight on; Cancel on a fresh install ends.
        assertTrue(launch() is MainActivity)
        // Clearing the default shared preferences forgets the accepted code, so the dialog is
        // asked again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        val splash = launch()
        dialog = robotDialog()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(300)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun offlineShowsRetryThatLoadsOnceServerIsBack() {
        // The port is kept so the server restarted below listens on the same port.
        val port = server.port()
        server.stop()
        val splash = launch()
        assertTrue(splash is SplashActivity)
        val offline = splash.findViewById<View>(R.id.offline_view)
        assertEquals(View.VISIBLE, offline.visibility)

        server = SiteServer.start(port)
        splash.findViewById<View>(R.id.btn_try_again).performClick()
        assertTrue(settle { current is MainActivity })
    }

    @Test
    fun offlineStartsMainWhenDataWasOnBefore() {
        assertTrue(launch() is MainActivity)
        server.stop()
        // Once a start has seen data on, a later offline start still reaches main.
        assertTrue(launch() is MainActivity)
    }

    @Test
    fun mainShowsHomeAndSwitchesTabs() {
        val main = launch() as AppCompatActivity
        assertTrue(visibleTexts().containsAll(listOf("Top", "Popular", "Latest", "Genres")))
        // mapOf keeps this order, so the loop ends on home; library and home are two classes both
        // named HomeFragment, told apart by their full class-name tags.
        val tabs = mapOf(R.id.nav_library to LibraryHomeFragment::class.java, R.id.nav_search to SearchFragment::class.java,
                R.id.nav_profile to ProfileFragment::class.java, R.id.nav_home to HomeFragment::class.java)
        for ((id, shown) in tabs) {
            main.findViewById<View>(id).performClick()
            settle(300)
            for (clazz in tabs.values) {
                val fragment = main.supportFragmentManager.findFragmentByTag(clazz.name)
                // A fragment never added counts as not visible, so each tab passes only if it
                // alone is visible.
                assertEquals(clazz.simpleName, clazz == shown, fragment?.isVisible == true)
            }
        }
    }
}
