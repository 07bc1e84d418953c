/*
 * Holds app-wide codes: three sort types (1, 2, 3), three list item data types (manga 1, loading
 * 2, native ads 3) and two view types in ViewTypes. It also holds a set of label strings. All
 * values are assigned once, in the static initializer when the class loads. INSTANCE is the only
 * object, and its getters just read the static sort fields.
 */
package obvelor.com.mangaauto.ui.base;

public final class MangaConstants {
    /**
     * The private constructor makes this the only instance.
     */
    public static final MangaConstants INSTANCE;
    /**
     * The three sort fields are public and not final, so any code can reassign them, and the
     * getters return the current value.
     */
    public static int sortTypeOne;
    public static int sortTypeTwo;
    public static int sortTypeThree;
    public static final int dataTypeManga = 1;
    public static final int dataTypeLoading = 2;
    public static final int dataTypeNativeAds = 3;
    private static String emptyLabel;
    private static String ratingLabel;
    private static String rankLabel;
    private static String alternativeLabel;
    private static String authorsLabel;
    private static String artistsLabel;
    private static String genresLabel;
    private static String typeLabel;
    private static String releaseLabel;
    private static String statusLabel;
    private static String latestLabel;

    private MangaConstants() {
    }

    public static final class ViewTypes {
        public static final int chapter = 1;
        public static final int loading = 2;

        /**
         * Returns chapter, i.e. 1, the same number as dataTypeManga. getLoadingViewType returns 2,
         * matching dataTypeLoading.
         */
        public static int getMangaViewType() {
            return chapter;
        }

        public static int getLoadingViewType() {
            return loading;
        }
    }

    public final int getSortTypeOne() {
        return sortTypeOne;
    }

    public final int getSortTypeTwo() {
        return sortTypeTwo;
    }

    public final int getSortTypeThree() {
        return sortTypeThree;
    }

    static {
        // Runs once when the class is initialised, so INSTANCE and these values are set before any
        // getter can be called.
        INSTANCE = new MangaConstants();
        sortTypeOne = 1;
        sortTypeTwo = 2;
        sortTypeThree = 3;
        emptyLabel = "";
        ratingLabel = "Rating";
        rankLabel = "Rank";
        alternativeLabel = "Alternative";
        authorsLabel = "Author(s)";
        artistsLabel = "Artist(s)";
        genresLabel = "Genre(s)";
        typeLabel = "Type";
        releaseLabel = "Release";
        statusLabel = "Status";
        latestLabel = "Latest";
    }
}
