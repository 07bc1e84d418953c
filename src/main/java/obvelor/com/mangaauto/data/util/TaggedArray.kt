/*
 * Pairs an arbitrary array object with an optional string tag.
 */
package obvelor.com.mangaauto.data.util

class TaggedArray(arr: Any, tag: String?) {
    var array: Any? = null
    var tag: String? = null

    init {
        this.array = arr
        this.tag = tag
    }
}
