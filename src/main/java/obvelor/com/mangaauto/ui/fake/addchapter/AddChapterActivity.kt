/*
 * Opens an AddChapterFragment in content_view, handing it the chapter and the isMyManga flag read
 * from the starting intent.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.common.android.ui.extensions.replaceFragment

import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class AddChapterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)

        val chapter: FBChapter? = intent.getParcelableExtra("fbChapter")
        val isMyManga = intent.getBooleanExtra("isMyManga", false)
        val fragment = AddChapterFragment()
        // The !! throws if the intent has no fbChapter extra; a missing isMyManga extra just means
        // false.
        fragment.setChapter(chapter!!, isMyManga)
        replaceFragment(fragment, R.id.content_view)
    }
}
