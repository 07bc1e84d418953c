package obvelor.com.mangaauto

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.bumptech.glide.Glide
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.ads.AdsManager
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.domain.GenreCatalog
import obvelor.com.mangaauto.domain.favorite.FavoriteStore
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel
import obvelor.com.mangaauto.ui.splash.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import site.SiteServer

/**
 * The host's part: starts the stand-in site server, points the app's config URL at it, launches
 * SplashActivity in the real MainApplication and follows the screens the app starts until it
 * settles. The tests build on it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    lateinit var server: SiteServer
    val app get() = RuntimeEnvironment.getApplication()
    val controllers = ArrayList<ActivityController<out Activity>>()
    val current: Activity get() = controllers.last().get()

    /** The app's own repositories, injected as the detail screen gets them. */
    val store by lazy { ChapterViewModel().apply { inject(MainApplication.instance.appComponent) } }

    @Before
    fun startServer() {
        server = SiteServer.start(0)
        System.setProperty("manga.config.url", server.baseUrl() + "/config.json")
    }

    @After
    fun stopServer() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        resetSingletons()
    }

    /** Runs the main looper while background work goes on, until [done] holds or time is up. */
    fun settle(millis: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            followStartedActivities()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Intents for other apps (no component, e.g. an image picker), kept for the test to answer. */
    val implicitIntents = ArrayList<Intent>()

    /** Creates each activity the app asked to start, as the system would. */
    fun followStartedActivities() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            if (intent.component == null) { implicitIntents.add(intent); continue }
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            controllers.add(Robolectric.buildActivity(cls, intent).setup())
        }
    }

    fun launch(): Activity {
        controllers.add(Robolectric.buildActivity(SplashActivity::class.java).setup())
        val splash = controllers.size
        settle { controllers.size > splash }
        settle(1000)
        return current
    }

    fun visibleTexts(view: View = current.window.decorView): List<String> =
        if (!view.isShown) emptyList()
        else if (view is ViewGroup) (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString())
        else emptyList()

}

/** `mvn test -Dtest=StartApp`: runs the app as its users start it and prints the screen it shows. */
class StartApp : AppHost() {
    @Test
    fun run() {
        val screen = launch()
        println("Screen: " + screen.javaClass.name)
        visibleTexts().forEach { println("  " + it) }
    }
}

/**
 * WorkManager keeps its instance in static fields, which outlive the test in Robolectric's sandbox:
 * every Robolectric test calls this after it, so that the next test's MainApplication initializes
 * WorkManager as a freshly started app does.
 */
fun resetWorkManager() {
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
}

/**
 * The other singletons a process makes once, which in the shared sandbox would carry one test's
 * application, config and ads state into the next: each test starts as a freshly started app.
 */
fun resetSingletons() {
    resetWorkManager()
    for (owner in listOf(Config::class.java to "cached", AdsManager::class.java to "instance",
            FavoriteStore::class.java to "instance", GenreCatalog::class.java to "instance")) {
        owner.first.getDeclaredField(owner.second).apply { isAccessible = true }.set(null, null)
    }
    Glide.tearDown()
}
