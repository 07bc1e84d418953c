/*
 * Shows a bare spinner in a dialog with no title and a transparent window background;
 * show(cancelable) sets whether the dialog can be cancelled, shows it and returns the same dialog.
 */
package obvelor.com.mangaauto.utils.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A modal busy dialog holding a spinner.
 */
class ProgressDialog(context: Context) : Dialog(context) {

    init {
        // The window feature has to be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(cancelable: Boolean): ProgressDialog {
        setCancelable(cancelable)
        show()
        return this
    }
}
