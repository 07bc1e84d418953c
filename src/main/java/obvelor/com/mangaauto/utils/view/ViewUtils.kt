/*
 * Screen metrics: the default display's size in pixels through WindowManager, and a dp-to-pixel
 * conversion using the system density.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

object ViewUtils {

    /**
     * The display size in pixels.
     */
    fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size
    }
}

/**
 * Truncates toward zero: 3 dp at density 1.5 gives 4 px, not 5.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
