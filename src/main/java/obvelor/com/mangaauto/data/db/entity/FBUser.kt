/*
 * Plain user record: id, name and photo, with generated equality and copy.
 */
package obvelor.com.mangaauto.data.db.entity

data class FBUser(
        var userId: String = "",
        var userName: String = "",
        var userPhoto: String = "")
