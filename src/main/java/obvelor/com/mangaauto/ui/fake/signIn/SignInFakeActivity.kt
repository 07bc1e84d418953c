/*
 * Acts as an entry gate built on Firebase Auth. On create, an existing user is sent straight to
 * FakeHomeActivity and this screen finishes. With no user, the screen shows a guest avatar and a
 * sign-in label. Tapping the avatar launches the FirebaseUI sign-in flow with email, Google and
 * phone providers. The outcome comes back through onActivityResult, matched on requestCode, and
 * either moves on to home or shows a failure toast.
 */
package obvelor.com.mangaauto.ui.fake.signIn

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToast
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity

class SignInFakeActivity : AppCompatActivity() {

    /**
     * Links the startActivityForResult call to onActivityResult, and results carrying any other
     * code are ignored there.
     */
    private val requestCode = 1000
    private lateinit var requestOptions: RequestOptions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_fake)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.app_name)

        requestOptions = RequestOptions()
            .placeholder(R.drawable.avata_guest60)
            .transform(CircleCrop())

        checkSignInState()
    }

    private fun checkSignInState() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val currentUser = firebaseAuth.currentUser
        // finish() does not return from this method, so the avatar click listener below is still
        // attached even on this path.
        if (currentUser != null) {
            startActivity(Intent(this, FakeHomeActivity::class.java))
            finish()
        }

        if (currentUser == null) {
            findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.avata_guest60)
            findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.sign_in)
        }

        // currentUser is read again at tap time, so a tap while someone is already signed in does
        // nothing.
        findViewById<ImageView>(R.id.avatar).onClickDebounced {
            val firebaseAuth = FirebaseAuth.getInstance()
            if (firebaseAuth.currentUser == null) {
                val providers = listOf(
                    AuthUI.IdpConfig.EmailBuilder().build(),  // sign in with email
                    AuthUI.IdpConfig.GoogleBuilder().build(), // sign in with google play services
                    AuthUI.IdpConfig.PhoneBuilder().build() // sign in with phone number
                )

                this.startActivityForResult(
                    AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.mipmap.ic_launcher_round)
                        .setTheme(R.style.FireBaseSignIn)
                        .setTosAndPrivacyPolicyUrls(
                            "https://policy.example/page",
                            "https://policy.example/page"
                        ).build(),
                    requestCode
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            val response = IdpResponse.fromResultIntent(data)
            // RESULT_OK alone does not navigate: the user is read again, and only a non-null user
            // leads to home. A cancelled flow gives a non-OK code and ends in the failure toast.
            if (resultCode == RESULT_OK) {
                val firebaseAuth = FirebaseAuth.getInstance()
                val user: FirebaseUser? = firebaseAuth.currentUser
                // With no user, the safe call logs the text "null" in place of an email.
                AppLogger.log("Firebase SignIn Success + ${user?.email}")

                if (user != null) {
                    startActivity(Intent(this, FakeHomeActivity::class.java))
                    finish()
                }

            } else {
                // Sign in failed.
                AppLogger.log("Firebase SignIn Fail")
                getString(R.string.sign_in_fail).also { showToast(it) }
            }
        }
    }
}
