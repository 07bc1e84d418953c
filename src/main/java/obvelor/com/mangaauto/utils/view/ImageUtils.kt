package obvelor.com.mangaauto.utils.view

object ImageUtils {

    /**
     * The tile edge, in pixels, for SubsamplingScaleImageView: a size every GL texture limit allows.
     */
    @JvmStatic
    fun getMaxTileSize(): Int = 2048
}
