package obvelor.com.mangaauto.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import obvelor.com.mangaauto.AppHost
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.page.PageFragment
import obvelor.com.mangaauto.ui.page.PageImageActivity
import obvelor.com.mangaauto.ui.page.core.PageView
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Ways into the detail screen and the reader, and a look at what the app stored. */
@Config(qualifiers = "w360dp-h1000dp")
abstract class DetailHost : AppHost() {
    private val worker = Executors.newSingleThreadExecutor()

    @After
    fun stopWorker() = worker.shutdown()

    /** Waits for what the app does in the background, on a machine that may be busy. */
    fun await(done: () -> Boolean) = settle(15000, done)

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    fun <T> io(block: () -> T): T = worker.submit(Callable { block() }).get()

    fun storedManga(url: String): HTManga = io { store.mangaRepository.findByUrl(url).blockingGet() }

    fun storedChapters(manga: HTManga): List<HTChap> = io { store.chapterRepository.getByMangaId(manga.id).blockingFirst() }

    fun mangaUrl(slug: String) = server.baseUrl() + "/manga/" + slug

    fun views(root: View = current.window.decorView): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** Taps the shown row (or button) that carries [text], as a finger would. */
    fun tapText(text: String, root: View = current.window.decorView) {
        var view: View? = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners() && !view.isClickable) view = view.parent as? View
        assertTrue("no tappable \"$text\"", view != null)
        view!!.performClick()
    }

    /** The chapter rows the detail screen shows, top to bottom. */
    fun chapterRows(): List<TextView> =
        views().filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.rv_data && it.isShown }?.let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_chapter_title) }
        } ?: emptyList()

    /** Starts the app and opens [title] from the Home screen's Top list. */
    fun openFromHome(title: String): ChapterActivity {
        launch()
        assertTrue(await { views().any { it is TextView && it.isShown && it.text == title } })
        tapText(title)
        assertTrue("${current.javaClass.simpleName}: ${visibleTexts()}", await { current is ChapterActivity && chapterRows().isNotEmpty() })
        return current as ChapterActivity
    }

    /** The reader the app opened, once it shows. */
    fun reader(): PageFragment {
        assertTrue(await { current is PageImageActivity })
        return (current as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.content_view) as PageFragment
    }

    /** The view showing page [index] of the chapter the reader shows, if it is on screen. */
    fun pageView(reader: PageFragment, index: Int): PageView? =
        views(reader.requireView()).filterIsInstance<PageView>().firstOrNull { it.isShown && it.page === reader.htChap.listImage[index] }

    /** Lets [pager] finish scrolling to its page, as the frames of a running screen would. */
    fun frames(pager: View) = repeat(40) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        pager.computeScroll()
    }

    /** Presses back on the top screen and lets the one below carry on. */
    fun back() {
        current.onBackPressed()
        if (current.isFinishing) controllers.removeAt(controllers.size - 1).pause().stop().destroy()
        settle(300)
    }

    /** A finger pulls across [view] by (dx, dy) and lets go. */
    fun drag(view: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            val move = MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x + dx * (i - 1) / 10, y + dy * (i - 1) / 10, 0)
            move.addBatch(t + 20L * i + 10, x + dx * i / 10, y + dy * i / 10, 1f, 1f, 0)
            view.dispatchTouchEvent(move)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        settle(300)
    }

    /** The alert dialog on screen. */
    fun alert(): AlertDialog {
        assertTrue(await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    fun confirm() = alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Picks the item of the pop-up menu on screen. */
    fun pickMenuItem(title: String) {
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup != null && popup.isShowing)
        val list = views(popup!!.contentView).filterIsInstance<ListView>().first()
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(null, position, list.adapter.getItemId(position))
        settle(300)
    }

    /** Opens the detail screen as the new-chapter notification does, with the manga in the intent. */
    fun openByIntent(manga: HTManga): ChapterActivity {
        app.startActivity(Intent(app, ChapterActivity::class.java).putExtra("manga", manga).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        assertTrue(await { current is ChapterActivity })
        return current as ChapterActivity
    }
}
