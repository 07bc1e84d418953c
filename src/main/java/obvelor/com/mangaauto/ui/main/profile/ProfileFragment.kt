/*
 * Shows the signed-in Firebase user's name and avatar, plus the profile tab's actions.
 * onActivityCreated gets the shared MainViewModel and calls updateProfileUi, which builds the two
 * Glide option sets, fills the header from FirebaseAuth's current user or a guest state, and binds
 * the buttons. Tapping the avatar launches FirebaseUI sign-in; onActivityResult repaints the
 * header with the stored option sets and syncs favorites. Sign-out goes through a confirm dialog
 * and resets the header to the guest state once AuthUI finishes, while the remaining buttons fire
 * intents.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.fragment_profile.*
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.onClickDebounced
import com.common.android.ui.extensions.showToastRes
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.injection.RatingDialog
import obvelor.com.mangaauto.utils.AppLogger
import java.util.Arrays

class ProfileFragment : BaseFragment() {
    /**
     * Tags the sign-in launch so onActivityResult can tell its result apart from any other result
     * delivered to this fragment.
     */
    private val REQUEST_CODE_SIGN_IN = 2208
    private lateinit var viewModel: MainViewModel
    /**
     * Set in updateProfileUi and reused by onActivityResult, so updateProfileUi must have run
     * before a sign-in result arrives, or the lateinit read throws.
     */
    private lateinit var avatarRequestOptions: RequestOptions
    /**
     * Blurs with radius 25 on an image downscaled by a factor of 3, then center-crops it to fill
     * the backdrop view.
     */
    private lateinit var blurRequestOptions: RequestOptions


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(MainViewModel::class.java, true)
        updateProfileUi()
    }

    /**
     * Rebuilds the Glide options, paints the header from whoever FirebaseAuth reports as signed
     * in, and attaches the click listeners; the signed-in part mirrors the success branch of
     * onActivityResult.
     */
    private fun updateProfileUi() {
        avatarRequestOptions = RequestOptions()
                .placeholder(R.drawable.avata_guest60)
                .transform(CircleCrop())
        blurRequestOptions = RequestOptions()
                .transforms(BlurTransformation(25, 3), CenterCrop())
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) {
            tv_user_name.text = currentUser.displayName
            // The same photo string drives both the round avatar and the blurred backdrop behind
            // it.
            var urlPhoto = currentUser.photoUrl.toString()
            // Facebook photo links get a height=500 query appended, asking the Graph service for a
            // 500-pixel-high picture; other providers' URLs load unchanged.
            if (urlPhoto.contains("graph.facebook.com", true)) {
                urlPhoto += "?height=500"
            }
            Glide.with(requireContext())
                    .load(urlPhoto)
                    .apply(avatarRequestOptions)
                    .into(avatar)
            AppLogger.log("User photoUrl : ${currentUser.photoUrl}")
            btn_sign_out.visibility = View.VISIBLE
            Glide.with(requireContext())
                    .load(urlPhoto)
                    .apply(blurRequestOptions)
                    .into(avatar_blur)
        } else {
            // Guest state: a sign-in prompt in place of the name, the bundled placeholder avatar,
            // no backdrop and no sign-out button; confirmSignOut restores this same state.
            tv_user_name.text = getString(R.string.sign_in)
            avatar.setImageResource(R.drawable.avata_guest60)
            avatar_blur.setImageDrawable(null)
            btn_sign_out.visibility = View.GONE
        }


        // Tapping the avatar starts sign-in in both header states.
        avatar.onClickDebounced { startSignIn() }
        btn_sign_out.onClickDebounced { confirmSignOut() }
        btn_app_infor.onClickDebounced { openAppInfo() }
        btn_fanpage.onClickDebounced { openFacebookPage() }
        btn_chat_admin.onClickDebounced { openMessenger() }
        btn_rate_us.onClickDebounced {
            val comebackFromAllow = false
            val dialogRatingRequest = RatingDialog.newInstance(comebackFromAllow)
            dialogRatingRequest.showDialog(childFragmentManager)
        }
        btn_share_app.onClickDebounced { shareApp() }
        btn_contact_us.onClickDebounced { sendFeedbackEmail() }
        btn_privacy.onClickDebounced { openPrivacyPolicy() }
        val btnRemoveAds = btn_remove_ads

        btn_remove_ads.onClickDebounced { openRemoveAdsPage() }
        // Config decides at bind time whether the remove-ads button shows; its click listener is
        // attached either way.
        if (Config.getInstance().isShowRemoveAds) {
            btnRemoveAds.visibility = View.VISIBLE
        } else {
            btnRemoveAds.visibility = View.GONE
        }

    }

    private fun openRemoveAdsPage() {
        val urlWebPage = Config.getInstance().webUrlRemoveAds
        val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlWebPage))
        startActivity(launchIntent)
    }

    private fun openMessenger() {
        val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage"))
        startActivity(launchIntent)
    }

    private fun openPrivacyPolicy() {
        val siteUrl = "https://sites.google.com/view/example-privacy/home"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl))
        startActivity(intent)
    }


    /**
     * Composes a support email: seven blank lines leave room for the user's text, followed by
     * Android release and SDK level, app version, and device maker and model.
     */
    private fun sendFeedbackEmail() {
        val emailBuilder = StringBuilder()
                .append("\n")
                .append("\n")
                .append("\n")
                .append("\n")
                .append("\n")
                .append("\n")
                .append("\n")
        emailBuilder.append("Android version: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")").append("\n")
        emailBuilder.append("Version App: " + "1.10").append("\n")

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "acme" and model "X1" give "Send from my ACME X1".
        emailBuilder.append("Send from my " + manufacturer.toUpperCase() + " " + model)

        val appName = R.string.app_name
        // The subject is the report string, a space, then the app name and version in quotes, e.g.
        // Report "MyApp ver 1.10" when the two strings resolve to Report and MyApp.
        val titleEmail = getString(R.string.report) + " \"" + getString(appName) + " ver " + "1.10" + "\""

        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        intent.putExtra(Intent.EXTRA_TEXT, emailBuilder.toString())
        intent.putExtra(Intent.EXTRA_SUBJECT, titleEmail)
        // The message/rfc822 type narrows the ACTION_SEND targets toward email clients.
        intent.type = "message/rfc822"
        startActivity(intent)

    }


    private fun shareApp() {
        // The store link is built from this app's own package name, and the translated tagline
        // goes on the line after it.
        val link = "https://play.google.com/store/apps/details?id=" + requireContext().packageName
        var shareText = link
        shareText += "\n" + getString(R.string.very_nice_app)
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        sharingIntent.type = "text/plain"
        // Wrapping the intent in a chooser shows the app picker on each share rather than letting
        // a saved default handle it.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_app)))
    }


    private fun openFacebookPage() {
        val pageID = "examplepage"
        val facebookUrl = "https://fb.me/$pageID"
        val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
        startActivity(facebookIntent)
    }

    private fun openAppInfo() {
        val appInfoIntent = Intent(requireContext(), MangaInfoActivity::class.java)
        startActivity(appInfoIntent)
    }

    /**
     * A stateless singleton, so one instance serves as the cancel handler for every sign-out
     * dialog.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Sign-out runs only from the positive button; cancel just closes the dialog through
     * DismissListener.
     */
    private fun confirmSignOut() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(R.string.sign_out)
        alertDialog.setMessage(R.string.are_you_sure_sign_out)
        alertDialog.setNegativeButton(R.string.cancel, DismissListener)
        alertDialog.setPositiveButton(R.string.ok) { _, _ ->
            AuthUI.getInstance()
                    .signOut(requireContext())
                    .addOnCompleteListener {
                        AppLogger.log("Firebase Sign out")
                        tv_user_name.text = getString(R.string.sign_in)
                        avatar.setImageResource(R.drawable.avata_guest60)
                        avatar_blur.setImageDrawable(null)
                        btn_sign_out.visibility = View.GONE
                    }
        }
        alertDialog.create().show()
    }


    private fun startSignIn() {
        // Arrays.asList gives a fixed-size list, so a new provider has to be added as another
        // argument here, since calling add on this list throws.
        val providers: MutableList<AuthUI.IdpConfig> = Arrays.asList(
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.FacebookBuilder().build(),
                AuthUI.IdpConfig.EmailBuilder().build()
        )

        val signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.mipmap.ic_launcher_round)
                .setTheme(R.style.FireBaseSignIn)
                .setTosAndPrivacyPolicyUrls(
                        "https://sites.google.com/view/example-terms",
                        "https://sites.google.com/view/example-privacy/home")
                .build()
        startActivityForResult(signInIntent,
                REQUEST_CODE_SIGN_IN)
    }

    /**
     * Only results carrying REQUEST_CODE_SIGN_IN are handled; others stop after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            IdpResponse.fromResultIntent(data)

            // Every result code other than RESULT_OK, a cancelled flow included, lands in the
            // failure branch.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    AppLogger.log("Firebase SignIn Success + ${FirebaseAuth.getInstance().currentUser?.displayName}")
                    val user = FirebaseAuth.getInstance().currentUser
                    // If no user is found despite RESULT_OK, the header stays as it was and
                    // favorites are not synced.
                    if (user != null) {
                        tv_user_name.text = user.displayName
                        var urlPhoto = user.photoUrl.toString()
                        if (urlPhoto.contains("graph.facebook.com", true)) {
                            urlPhoto += "?height=500"
                        }
                        Glide.with(requireContext())
                                .load(urlPhoto)
                                .apply(avatarRequestOptions)
                                .into(avatar)
                        btn_sign_out.visibility = View.VISIBLE
                        Glide.with(requireContext())
                                .load(urlPhoto)
                                .apply(blurRequestOptions)
                                .into(avatar_blur)
                        // Favorites are synced only here, after a successful sign-in with a
                        // non-null user.
                        viewModel.syncFavorites()

                    }
                }
                else -> {
                    AppLogger.log("Firebase SignIn Fail")
                    // The toast appears for every non-OK result, cancellations included.
                    showToastRes(R.string.sign_in_fail)
                    // A user who was already signed in stays signed in and keeps the sign-out button.
                    if (FirebaseAuth.getInstance().currentUser == null) btn_sign_out.visibility = View.GONE
                    //sign in fail
                }
            }
        }


    }

    /**
     * Only delegates to the base class; no view references are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
