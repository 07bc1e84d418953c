/*
 * Wraps a titled list of HTChap entries as one collapsible group for the expandable recycler view
 * library.
 */
package obvelor.com.mangaauto.ui.main.chapter.expandable

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import obvelor.com.mangaauto.data.db.entity.HTChap

class VersionGroup(title: String, items: List<HTChap>) : ExpandableGroup<HTChap>(title, items)
