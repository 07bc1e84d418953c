/*
 * Helpers that drive the app as a user does. Screens are reached by clicking real views, closed by
 * unwinding the top activity controller, and activity results are handed back by hand through
 * Robolectric. Lookups cast or use !!, so a missing view, fragment or signed-in user fails the
 * test at once.
 */
package obvelor.com.mangaauto.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.firebase.ui.auth.SignInStandInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import org.robolectric.Shadows.shadowOf

/** Steps the profile, rating, favourite and worker tests share. */
abstract class ProfileHost : AppHost() {

    fun launchMain(): MainActivity = launch() as MainActivity

    fun openProfile(main: MainActivity): ProfileFragment {
        main.findViewById<View>(R.id.nav_profile).performClick()
        settle(300)
        // The cast fails unless the app added the tab under its class name as tag.
        return main.supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.name) as ProfileFragment
    }

    fun Fragment.view(id: Int): View = view!!.findViewById(id)

    fun Fragment.text(id: Int): String = (view(id) as TextView).text.toString()

    /** Taps the avatar, signs in on the stand-in screen and hands its result back as the system does. */
    fun signIn(main: MainActivity, profile: ProfileFragment, name: String, beforeResult: () -> Unit = {}) {
        profile.view(R.id.avatar).performClick()
        settle { current is SignInStandInActivity }
        val screen = current
        // The first EditText is the name field; the second, email, is left empty.
        views(screen.window.decorView).filterIsInstance<EditText>().first().setText(name)
        views(screen.window.decorView).filterIsInstance<Button>().first { it.text == "Sign in" }.performClick()
        // Runs after the sign-in click but before main receives the result, so a test can act in
        // between.
        beforeResult()
        leave()
        // The finished screen's result code and data are read from its shadow and passed to main.
        shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle(500)
    }

    /** Taps the list row showing [title] in the current screen. */
    fun tapRow(title: String) {
        settle { visibleTexts().contains(title) }
        var view: View = views(current.window.decorView).first { it.isShown && it is TextView && it.text.toString() == title }
        // Climbs to the nearest parent with a click listener, such as the row; if none has one,
        // the cast fails at the top of the tree.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Closes the current screen, as back does, and returns to the one below. */
    fun leave() {
        // Drops the top controller, finishes its activity, then runs pause, stop and destroy in
        // lifecycle order.
        controllers.removeAt(controllers.size - 1).apply { get().finish() }.pause().stop().destroy()
        settle(300)
    }

    /**
     * Pre-order walk: the root first, then each child's subtree in child order.
     */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun uid(): String = FirebaseAuth.getInstance().currentUser!!.uid

    fun cloudFavorites(uid: String): List<Map<String, Any>> =
        FirebaseFirestore.getInstance().collection("user").document(uid).collection("favorite")
            .get().result!!.map { it.data }

    fun <T : Activity> T.settled(): T = also { settle(300) }
}
