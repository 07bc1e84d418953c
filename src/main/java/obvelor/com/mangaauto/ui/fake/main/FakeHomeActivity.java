/*
 * Activity that shows a FakeHomeFragment in the activity_chapter layout and obtains
 * FakeMainViewModel. When the Config singleton has ads turned on, it starts AdsManager 2000 ms
 * later.
 */
package obvelor.com.mangaauto.ui.fake.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import obvelor.com.mangaauto.R;
import obvelor.com.mangaauto.data.ads.AdsManager;
import obvelor.com.mangaauto.data.db.entity.Config;
import com.common.android.ui.extensions.ActivityExtensionsKt;

public final class FakeHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chapter);
        ActivityExtensionsKt.replaceFragment(this, new FakeHomeFragment(), R.id.content_view);
        this.initDependencies();

        if (Config.Companion.getInstance().isShowAds()) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AdsManager.Companion.get(null).initialize(FakeHomeActivity.this);
                }
            }, 2000L);
        }

    }

    private final void initDependencies() {
        // The returned view model is discarded; the call is made only for its effect.
        ActivityExtensionsKt.obtainViewModel(this, FakeMainViewModel.class);
    }
}
