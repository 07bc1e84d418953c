/*
 * Describes one reader cell. The adapters draw cellType 1 as a chapter page from image and
 * cellType 2 as a Facebook native ad, where image can be null.
 */
package obvelor.com.mangaauto.ui.page

import obvelor.com.mangaauto.data.db.entity.HTImage

data class PageViewComponent(val cellType: Int = 1, val image: HTImage?) {

    companion object {}

    /**
     * Both fields are compared, so two ad cells of the same type with null images are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageViewComponent) return false

        if (cellType != other.cellType) return false
        if (image != other.image) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cellType
        // A null image adds 0, which keeps hashing consistent with equals for ad cells.
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PageViewComponent(cellType=$cellType, image=$image)"
    }
}
