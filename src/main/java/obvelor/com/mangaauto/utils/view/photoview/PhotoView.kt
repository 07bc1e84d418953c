package obvelor.com.mangaauto.utils.view.photoview

import android.content.Context
import android.util.AttributeSet

/**
 * A zoomable image view that reports single taps by zone: the left third, the right third or the
 * middle.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    uk.co.senab.photoview.PhotoView(context, attrs) {

    fun setGesturePagerListener(listener: GesturePagerListener?) {
        setOnViewTapListener { view, x, _ ->
            if (x > view.width * 2 / 3) listener?.onSingleTapRight()
            else if (x < view.width / 3) listener?.onSingleTapLeft()
            else listener?.onSingleTapMiddle()
        }
    }
}
