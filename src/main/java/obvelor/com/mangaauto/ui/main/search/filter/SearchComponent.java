package obvelor.com.mangaauto.ui.main.search.filter;

import kotlin.text.StringsKt;

import obvelor.com.mangaauto.data.db.entity.Config;

/**
 * Holds the search filters and turns them into a search URL on the configured base URL.
 */
public final class SearchComponent {

    private String query;
    private String author;
    private String status;
    private String orderBy;
    private String genres;


    public final void setQuery(String query) {
        this.query = query;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public final void setGenres(String genres) {
        this.genres = genres;
    }

    /**
     * Parameters appear in a fixed order: q, autart, genres, status, orderby. They are joined by
     * "&", and null or blank fields are skipped. For example, query "abc" and genres
     * "x" give base + "/search?q=abc&genres=x". With nothing set, the result ends in "/search?".
     * Values are inserted exactly as set.
     */
    public final String buildUrl() {
        String baseUrl = Config.Companion.getInstance().getBaseUrl() + "/search?";

        StringBuilder params = new StringBuilder();

        if (!(query == null || StringsKt.isBlank(query))) {
            params.append("q=" + query);
        }

        if (!(author == null || StringsKt.isBlank(author))) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append("autart=" + author);
        }

        if (!(genres == null || StringsKt.isBlank(genres))) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append("genres=" + genres);
        }

        if (!(status == null || StringsKt.isBlank(status))) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append("status=" + status);
        }

        if (!(orderBy == null || StringsKt.isBlank(orderBy))) {
            if (params.length() > 0) {
                params.append("&");
            }
            params.append("orderby=" + orderBy);
        }

        baseUrl += params.toString();
        return baseUrl;
    }

}
