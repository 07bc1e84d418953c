/*
 * Logs a fixed message on failure, ignoring the exception; here it is attached to Firestore image
 * document adds.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import com.google.android.gms.tasks.OnFailureListener
import obvelor.com.mangaauto.utils.AppLogger

object AddImageFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        AppLogger.log("add to FireStore fail")
    }
}
