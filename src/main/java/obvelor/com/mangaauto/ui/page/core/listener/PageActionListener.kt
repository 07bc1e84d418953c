package obvelor.com.mangaauto.ui.page.core.listener

import obvelor.com.mangaauto.data.db.entity.HTImage

/**
 * Asks for a page to be loaded again.
 */
interface PageActionListener {
    fun onPageAction(page: HTImage)
}
