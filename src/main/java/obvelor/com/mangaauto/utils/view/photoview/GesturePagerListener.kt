package obvelor.com.mangaauto.utils.view.photoview

/**
 * Single taps on a page, by the third of the view they land in.
 */
interface GesturePagerListener {
    fun onSingleTapLeft()

    fun onSingleTapRight()

    fun onSingleTapMiddle()
}
