/*
 * Plain holder linking an image string to its chapter; every field defaults to empty.
 */
package obvelor.com.mangaauto.data.db.entity

data class FBImage(
        var id: String = "",
        var idChapter: String = "",
        var image: String = ""
)
