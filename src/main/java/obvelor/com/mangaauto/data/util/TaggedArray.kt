package obvelor.com.mangaauto.data.util

/**
 * Holds any value as Any, paired with a tag that may be null.
 */
class TaggedArray(arr: Any, tag: String?) {
    private var array: Any? = null
    private var tag: String? = null

    init {
        this.array = arr
        this.tag = tag
    }

    fun getArray(): Any? {
        return array
    }

    fun getTag(): String? {
        return tag
    }
}
