package obvelor.com.mangaauto.ui.fake.addchapter

import com.google.android.gms.tasks.OnFailureListener

/**
 * This listener only logs, so a failed save ends the chain.
 */
object AddImageFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        b.a.a.a("add to FireStore fail")
    }
}
