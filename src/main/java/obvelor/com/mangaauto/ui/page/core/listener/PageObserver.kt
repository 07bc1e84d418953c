/*
 * An empty marker interface; it declares no methods for implementers.
 */
package obvelor.com.mangaauto.ui.page.core.listener

interface PageObserver
