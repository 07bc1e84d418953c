/*
 * Room database type with one accessor per DAO; AppDb_Impl builds each DAO lazily and returns the
 * same instance on later calls.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.RoomDatabase;

import obvelor.com.mangaauto.data.db.dao.ChapDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

public abstract class AppDb extends RoomDatabase {
    public abstract MangaDao mangaDao();
    public abstract ChapDao chapDao();
    public abstract ImageDao imageDao();
}
