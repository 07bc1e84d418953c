/*
 * Holds one sort option: a label, a url and a mutable selected flag. Equality and hashing cover
 * all three fields, so the same option compares unequal to itself once its selection state
 * differs.
 */
package obvelor.com.mangaauto.ui.main.search.filter

class OrderFilter(val label: String,
                  val url: String,
                  var selected: Boolean = false) {
    /**
     * Because selected is a var and takes part in equals and hashCode, flipping it on an instance
     * stored as a hash set element or map key leaves it filed under its old hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderFilter) return false

        if (label != other.label) return false
        if (url != other.url) return false
        if (selected != other.selected) return false

        return true
    }
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }
    override fun toString(): String {
        return "OrderFilter(label=$label, url=$url, selected=$selected)"
    }
}
