/*
 * Mutable base class holding an id, title, URL and image URL. Every accessor is final, so
 * subclasses can add fields but cannot change how these four are read or written.
 */
package obvelor.com.mangaauto.data.db.entity;

public class HTBaseModel {
    /**
     * Id is 0 until setId is called; the String fields start as null.
     */
    private long Id;
    private String Title;
    private String Url;
    private String ImageUrl;

    public final long getId() {
        return Id;
    }

    public final void setId(long id) {
        this.Id = id;
    }

    public final String getTitle() {
        return this.Title;
    }

    public final void setTitle(String title) {
        this.Title = title;
    }

    public final String getUrl() {
        return this.Url;
    }

    public final void setUrl(String url) {
        this.Url = url;
    }

    public final String getImageUrl() {
        return this.ImageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

}
