/*
 * Keeps three app-level values in a private SharedPreferences file: a don't-show-again flag, a
 * launch counter and whether the adult dialog was shown. Every read and every write goes straight
 * to that file, so the values outlive this object.
 */
package obvelor.com.mangaauto.data.manager

import android.content.Context
import android.content.SharedPreferences
import com.common.android.ui.extensions.edit

class AppPreferences(private val context: Context) {

    /**
     * The preferences are looked up again on every access, so this class holds no cached copy.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isDontShowAgain(): Boolean = this.prefs.getBoolean(DONT_SHOW_AGAIN, false)

    fun setDontShowAgain(dontShowAgain: Boolean) = this.prefs.edit { putBoolean(DONT_SHOW_AGAIN, dontShowAgain) }

    var launchCount: Int
        get() = this.prefs.getInt(LAUNCH_COUNT, 0)
        set(launchCount) = this.prefs.edit { putInt(LAUNCH_COUNT, launchCount) }

    /**
     * Reads the stored count and writes it back plus one, so the first call on a fresh file stores
     * 1.
     */
    fun incrementLaunchCount() {
        launchCount = launchCount + 1
    }

    var isShowedAdultDialog: Boolean
        get() = this.prefs.getBoolean(SHOWED_ADULT_DIALOG, false)
        set(showed) = this.prefs.edit { putBoolean(SHOWED_ADULT_DIALOG, showed) }

    companion object {
        private const val PREFERENCES_NAME = "HTManga_AppManager"
        private const val LAUNCH_COUNT = "launch_count"
        private const val DONT_SHOW_AGAIN = "dont_show_again"
        private const val SHOWED_ADULT_DIALOG = "showed_adult_dialog"
    }
}
