/*
 * Builds a title-less full-screen window, then inflates the chapter layout and places a new
 * PageFragment into it. The window calls must come before setContentView, and the fragment swap
 * must come after it.
 */
package obvelor.com.mangaauto.ui.page

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.common.android.ui.extensions.replaceFragment
import kotlinx.android.synthetic.main.activity_chapter.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTChap

/**
 * Full-screen activity that hosts PageFragment with the intent extras as its arguments.
 */
class PageImageActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before any content is set, because Android rejects it
        // once the decor has content, so it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Hide navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With sticky immersive mode, a swipe from the edge shows the navigation bar briefly
            // and it hides again on its own, without the app having to restore the flags.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        setContentView(R.layout.activity_chapter)
        val chap: HTChap = intent.getParcelableExtra("htchap")
        // content_view only resolves after setContentView has inflated the layout. The whole
        // extras bundle is passed on, so every extra the caller put in the intent reaches the
        // fragment, including htchap.
        replaceFragment(PageFragment().apply { arguments = intent.extras }, content_view.id)
    }
}
