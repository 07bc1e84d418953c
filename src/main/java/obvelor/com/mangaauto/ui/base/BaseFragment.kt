package obvelor.com.mangaauto.ui.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import obvelor.com.mangaauto.utils.view.ProgressDialog

open class BaseFragment : Fragment() {
    lateinit var progress: ProgressDialog

    /**
     * progress exists only after this point. Earlier show or hide calls fail and the failure is
     * swallowed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view has been created, you can access views using findViewById
        val activity = requireActivity()
        progress = ProgressDialog(activity)

    }


    /**
     * The fragment library in use (1.0) has no requireView(). This throws when the fragment has no
     * view, before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    protected fun showLoading() {
        try {
            if (!progress.isShowing) {
                // show returns the dialog, which becomes the field used by hideLoading.
                progress = progress.show(false)
            }
        } catch (e: Throwable) {
        }

    }

    protected fun hideLoading() {
        try {
            if (progress.isShowing) {
                progress.dismiss()
            }
        } catch (e: Throwable) {
        }

    }


}
