/*
 * Activity that shows an AddMangaFragment inside the content_view container of the
 * activity_chapter layout.
 */
package obvelor.com.mangaauto.ui.fake.addmanga;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import obvelor.com.mangaauto.R;
import com.common.android.ui.extensions.ActivityExtensionsKt;

public final class AddMangaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chapter);
        // Runs on every onCreate, including when savedInstanceState is non-null after a
        // recreation.
        ActivityExtensionsKt.replaceFragment(this, new AddMangaFragment(), R.id.content_view);
    }
}
