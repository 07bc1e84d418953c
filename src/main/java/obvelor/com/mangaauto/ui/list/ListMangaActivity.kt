/*
 * Hosts a MangaListFragment built from three intent extras and sets a toolbar with that title and
 * a back arrow that acts like the back button.
 */
package obvelor.com.mangaauto.ui.list

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.common.android.ui.extensions.replaceFragment
import obvelor.com.mangaauto.R

class ListMangaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_manga)

        // The activity must be started with extras holding url_rank and title, or these !! calls
        // throw. A missing "type" reads as 0.
        val url = intent.extras!!.getString("url_rank")!!
        val title = intent.extras!!.getString("title")!!
        val rankType = intent.extras!!.getInt("type")
        val fragment = MangaListFragment.newInstance(url, title, rankType)

        replaceFragment(fragment, findViewById<FrameLayout>(R.id.content_view).id)

        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = title
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back)
            // The navigation icon routes to onBackPressed, so it leaves the screen the same way
            // the system back button does.
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        }
    }
}
