package obvelor.com.mangaauto.data.db.entity

/**
 * Title and url go through HTBaseModel setters. MangaCount stays a string and is empty by default.
 */
class HTGenre(title: String, url: String, var MangaCount: String = ""): HTBaseModel() {

    init {
        setTitle(title)
        setUrl(url)
    }
}
