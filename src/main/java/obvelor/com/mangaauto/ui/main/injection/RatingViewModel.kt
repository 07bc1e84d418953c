/*
 * Runs the two-step rating flow and reports each outcome through LiveData events the dialog
 * observes. promptShown splits submitRating into a first call that chooses the follow-up view and
 * a second that records the result and emits thank-you. The closing flag makes remind-later finish
 * the host as well. appManager is lateinit and must be set before submitRating or
 * onRateOnPlayStore records dont-show-again.
 */
package obvelor.com.mangaauto.ui.main.injection

import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.manager.AppPreferences
import obvelor.com.mangaauto.ui.base.BaseViewModel
import obvelor.com.mangaauto.utils.AppLogger

class RatingViewModel : BaseViewModel(),
    AppComponent.MembersInjectorBinder{

    /**
     * Becomes true only after a non-zero first submit and is never reset.
     */
    private var promptShown: Boolean = false
    private var closing: Boolean = false
    lateinit var appManager: AppPreferences
    val playStoreEvent: MutableLiveData<Boolean> = MutableLiveData()
    val feedbackEvent: MutableLiveData<Boolean> = MutableLiveData()
    val thankYouEvent: MutableLiveData<Boolean> = MutableLiveData()
    val closeEvent: MutableLiveData<Boolean> = MutableLiveData()
    val remindLaterEvent = MutableLiveData<Boolean>()
    val messageEvent = MutableLiveData<Int>()

    fun setClosing(isClosing: Boolean) {
        closing = isClosing
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun submitRating(rating: Float, message: String) {
        // Zero means no star chosen; promptShown stays false, so the next submit is still the
        // first step.
        if (rating == 0f) {
            messageEvent.setValue(R.string.rating_not_provided_error)
            return
        }

        // The first submit only picks the follow-up view; the second one is final
        if (!promptShown) {
            when {
                // For example, 4.0 or 4.5 leads to the store prompt, and 3.5 leads to the feedback
                // panel.
                rating >= 4 -> playStoreEvent.setValue(true)
                else -> feedbackEvent.setValue(true)
            }

            promptShown = true
        } else {
            // Second submit: dont-show-again is stored, then the toast and activity finish follow.
            appManager.setDontShowAgain(true)
            sendFeedback(rating, message)
            messageEvent.setValue(R.string.string_thank_you)
            thankYouEvent.setValue(true)
        }
    }

    // Only low ratings are stored as feedback
    private fun sendFeedback(rating: Float, message: String) {
        // Stores the user's email, or "anonymous" when nobody is signed in; only success is
        // logged.
        if (rating < 4) {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            val info = user?.email ?: "anonymous"
            val rateObj = hashMapOf(
                "user" to info,
                "rate" to rating,
                "feedback" to message
            )
            FirebaseFirestore.getInstance()
                .collection("rating")
                .add(rateObj)
                .addOnSuccessListener { AppLogger.log("rating success") }
        }
    }

    fun onRemindLater() {
        remindLaterEvent.setValue(true)
        // When closing, the dialog is dismissed and the host activity also finished.
        if (closing) {
            thankYouEvent.setValue(true)
        }
    }

    fun onRateOnPlayStore() {
        appManager.setDontShowAgain(true)
        closeEvent.setValue(true)
    }
}
