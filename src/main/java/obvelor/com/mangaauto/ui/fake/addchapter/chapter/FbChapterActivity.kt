/*
 * Hosts a FbChapterFragment for the HTManga sent in the intent under the key fbManga, shown in
 * content_view.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.common.android.ui.extensions.replaceFragment
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class FbChapterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)

        // getParcelableExtra returns null when the intent carries no fbManga extra.
        val manga = intent.getParcelableExtra<HTManga>("fbManga")

        val fragment = FbChapterFragment()
        fragment.setManga(manga)
        replaceFragment(fragment, R.id.content_view)
    }
}
