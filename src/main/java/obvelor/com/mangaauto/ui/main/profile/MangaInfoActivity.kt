/*
 * Shows an application-information screen. The toolbar becomes the action bar with a back arrow,
 * and its navigation click goes through BackClickListener to onBackPressed. The screen then shows
 * a fixed version label, and shows Config's newUpdate message in tv_update when that message is
 * not blank.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_app_info.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config

class MangaInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener(BackClickListener(this))

        toolbar.title = getString(R.string.application_information)
        supportActionBar?.setTitle(getString(R.string.application_information))

        val versionName = "1.10"
        tv_version.text = versionName

        // A blank or empty newUpdate leaves tv_update with the text the layout gives it.
        if (!Config.getInstance().newUpdate.isBlank()) {
            tv_update.text = Config.getInstance().newUpdate
        }

    }


    class BackClickListener(private val activity: MangaInfoActivity) : View.OnClickListener {

        override fun onClick(v: View?) {
            activity.onBackPressed()
        }
    }
}
