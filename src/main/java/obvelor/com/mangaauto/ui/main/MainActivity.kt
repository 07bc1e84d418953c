package obvelor.com.mangaauto.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.common.android.ui.extensions.attachFragment
import com.common.android.ui.extensions.findOrCreateFragmentByTag
import com.common.android.ui.extensions.obtainViewModel
import com.common.android.ui.extensions.showToast
import kotlinx.android.synthetic.main.activity_main.*
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.home.HomeFragment
import obvelor.com.mangaauto.ui.main.injection.RatingDialog
import obvelor.com.mangaauto.ui.main.library.HomeFragment as LibraryHomeFragment
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import obvelor.com.mangaauto.ui.main.search.SearchFragment

/**
 * Hosts the four top-level screens in one container. Each is added the first time its tab is
 * chosen and is then only shown or hidden, so its state survives tab switches.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var viewModel: MainViewModel

    private val tabs: Map<Int, Class<out Fragment>> = linkedMapOf(
            R.id.nav_home to HomeFragment::class.java,
            R.id.nav_library to LibraryHomeFragment::class.java,
            R.id.nav_search to SearchFragment::class.java,
            R.id.nav_profile to ProfileFragment::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Activity-scoped, so the fragments get this same instance with sharedWithActivity = true.
        viewModel = obtainViewModel(MainViewModel::class.java)

        if (Config.getInstance().isShowAds) {
            Handler().postDelayed({
                if (!AdsManager.get().isInitialized) {
                    AdsManager.get(MainApplication.getInstance()).initialize(this)
                }
            }, 200)
        }

        viewModel.rateAppEvent.observe(this, Observer {
            RatingDialog.newInstance(true).showDialog(supportFragmentManager)
        })
        // false is the first press (show the hint), true a second press within two seconds.
        viewModel.exitHintEvent.observe(this, Observer { exit ->
            if (exit == true) {
                finish()
            } else {
                showToast(getString(R.string.press_back_again_to_exit))
            }
        })
        viewModel.forceUpdateEvent.observe(this, Observer { force ->
            showUpdateDialog(force == true)
        })

        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // After recreation the fragment manager restores the tabs and their hidden state itself.
        if (savedInstanceState == null) {
            showTab(R.id.nav_home)
        }
        viewModel.checkForceUpdate()
    }

    private fun showTab(itemId: Int) {
        for ((id, clazz) in tabs) {
            val tag = clazz.name
            if (id == itemId) {
                attachFragment(findOrCreateFragmentByTag(tag, clazz), R.id.content_view, tag, true)
            } else {
                supportFragmentManager.findFragmentByTag(tag)?.let {
                    attachFragment(it, R.id.content_view, tag, false)
                }
            }
        }
    }

    /**
     * A forced update cannot be dismissed and closes the app once the store is opened.
     */
    private fun showUpdateDialog(force: Boolean) {
        val builder = AlertDialog.Builder(this, R.style.DialogLight)
                .setTitle(R.string.new_version_available)
                .setMessage(Config.getInstance().newUpdate)
                .setCancelable(!force)
                .setPositiveButton(R.string.update) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Config.getInstance().urlApp)))
                    if (force) {
                        finish()
                    }
                }
        if (!force) {
            builder.setNegativeButton(R.string.later, null)
        }
        builder.show()
    }

    override fun onBackPressed() {
        viewModel.checkRateApp()
    }
}
