/*
 * Shows a rate-us dialog that collects a star rating and an optional message, passes each button
 * press to RatingViewModel and reacts to its LiveData events. A first valid submit reveals either
 * a Play Store prompt or a message panel, and a later submit ends the flow by finishing the host
 * activity. The "is_closing" argument set by newInstance is handed to the view model, so "later"
 * can also finish the activity. Other events dismiss the dialog, show toasts, or open the app's
 * store page.
 */
package obvelor.com.mangaauto.ui.main.injection

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToastRes
import kotlinx.android.synthetic.main.dialog_rate_us.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.ui.base.FullWidthDialogFragment

class RatingDialog : FullWidthDialogFragment() {

    private lateinit var viewModel: RatingViewModel

    companion object {

        fun newInstance(closing: Boolean): RatingDialog {
            val dialog = RatingDialog()
            val args = Bundle()
            args.putBoolean("is_closing", closing)
            dialog.arguments = args

            return dialog
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog framework adds the view itself.
        return inflater.inflate(R.layout.dialog_rate_us, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupRatingBar()
        btnSubmit.setOnClickListener({
            // An untouched bar reports 0, which the view model rejects with an error toast.
            val rating = rbFeedback.rating
            viewModel.submitRating(rating, edtMessage.text.toString())
        })
        btnLater.setOnClickListener({
            viewModel.onRemindLater()
        })
        btnPlayStoreRate.setOnClickListener({
            viewModel.onRateOnPlayStore()
        })

        viewModel = obtainViewModel(RatingViewModel::class.java, false)
        // Must run before any click, since onRemindLater reads this flag.
        viewModel.setClosing(arguments?.getBoolean("is_closing",false) ?: false)
        // Each observer uses the fragment as lifecycle owner, so events arrive only while it is
        // active.
        viewModel.playStoreEvent.observe(this, Observer {
            showPlayStoreRating()
        })
        viewModel.feedbackEvent.observe(this, Observer {
            showRatingMessage()
        })
        viewModel.remindLaterEvent.observe(this, Observer {
            closeDialog()
        })
        viewModel.thankYouEvent.observe(this, Observer {
            finishHostActivity()
        })
        // The store is launched first and the dialog then dismissed; the host activity stays open.
        viewModel.closeEvent.observe(this, Observer {
            openPlayStore()
            closeDialog()
        })
        viewModel.messageEvent.observe(this, Observer {
            // The value is a string resource ID, and a null value shows nothing.
            if (it != null) {
                showToastRes(it)
            }
        })

    }

    private fun setupRatingBar() {
        // Both follow-up panels start hidden and are revealed only by playStoreEvent or
        // feedbackEvent.
        viewRatingMessage.visibility = View.GONE
        viewPlayStoreRating.visibility = View.GONE
        // Tinting is skipped when no context is attached.
        context?.let {
            // Layers: 0 = background, 1 = secondary progress, 2 = filled stars
            val stars = rbFeedback
                .getProgressDrawable() as LayerDrawable
            // SRC_ATOP keeps each star's shape and replaces its colour: filled stars get the
            // accent colour, and empty and partial stars get white_transparent.
            stars.getDrawable(2).setColorFilter(
                ContextCompat.getColor(it, R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP
            )
            stars.getDrawable(0).setColorFilter(
                ContextCompat.getColor(it, R.color.white_transparent),
                PorterDuff.Mode.SRC_ATOP
            )
            stars.getDrawable(1).setColorFilter(
                ContextCompat.getColor(it, R.color.white_transparent),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun showPlayStoreRating() {
        viewPlayStoreRating.visibility = View.VISIBLE
        btnSubmit.visibility = View.GONE
        // Submit is hidden and the bar becomes indicator-only, so the shown rating can't change
        // and only the store or later buttons remain.
        rbFeedback.setIsIndicator(true)
    }

    private fun showRatingMessage() {
        viewRatingMessage.visibility = View.VISIBLE
    }


    private fun closeDialog() {
        dismiss()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        super.show(fragmentManager, "RatingDialog")
    }


    private fun finishHostActivity() {
        // Does nothing if the fragment is already detached.
        activity?.finish()
    }

    private fun openPlayStore() {
        try {
            // Tries the store app's market URI first; the catch below falls back to the web page
            // for the same package name.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context?.packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // No store app installed: open the store page in a browser instead
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
                )
            )
        }
    }

}
