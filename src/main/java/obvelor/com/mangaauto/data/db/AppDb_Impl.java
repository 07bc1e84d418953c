/*
 * Implements AppDb for Room. createOpenHelper supplies the version 1 schema: table creation,
 * dropping, open and create callbacks, and a check that existing tables match the expected columns
 * and indices. createInvalidationTracker registers the four tables for change tracking, and the
 * DAO getters build each DAO once, on first request. The open-helper delegate stores the opened
 * database in mDatabase before the invalidation tracker and registered callbacks run.
 * clearAllTables empties all four tables in one transaction and then compacts the file.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import obvelor.com.mangaauto.data.db.dao.ChapDao;
import obvelor.com.mangaauto.data.db.dao.ChapDaoImpl;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.ImageDaoImpl;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.db.dao.MangaDaoImpl;

public final class AppDb_Impl extends AppDb {
  /**
   * These fields are volatile, so a DAO assigned inside the synchronized block is seen fully built
   * by threads that take the unsynchronized fast path in the getters.
   */
  private volatile MangaDao mangaDaoImpl;

  private volatile ChapDao chapDaoImpl;

  private volatile ImageDao imageDaoImpl;

  /**
   * Room calls this with its configuration; the returned helper opens the named database and
   * routes lifecycle events to the delegate below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first hash string passed at the end of this call
    // must equal the identity hash inserted into room_master_table, which Room compares when it
    // opens the database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // creates the tables
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS leaves an existing table untouched. Every column declared here must match
        // the expected TableInfo entries in validateMigration, or opening throws IllegalStateException.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_sever` TEXT NOT NULL, `language` TEXT NOT NULL, `title` TEXT NOT NULL, `link1` TEXT NOT NULL, `link2` TEXT NOT NULL, `link3` TEXT NOT NULL, `cover` TEXT NOT NULL, `top` TEXT NOT NULL, `author` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL)");
        // Unlike manga_table, several columns here are nullable. validateMigration mirrors this
        // with notNull set to false for Title, Url, ImageUrl, Time, Vote, Info1 to Info3, Genres
        // and Summary.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htmanga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `Url` TEXT, `ImageUrl` TEXT, `Time` TEXT, `Rate` REAL NOT NULL, `Vote` TEXT, `Info1` TEXT, `Info2` TEXT, `Info3` TEXT, `Details` TEXT NOT NULL, `Genres` TEXT, `Summary` TEXT, `IsFavorite` INTEGER NOT NULL, `IsRecent` INTEGER NOT NULL, `ChapReading` INTEGER NOT NULL, `ServerReading` INTEGER NOT NULL)");
        // Unique on Url, so inserting a second row with the same non-null Url violates the
        // constraint, while SQLite still allows several rows whose Url is NULL.
        _db.execSQL("CREATE UNIQUE INDEX `Url_index` ON `htmanga_table` (`Url`)");
        // Group is backquoted because GROUP is an SQL keyword and would not parse as a bare column
        // name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htchap_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT NOT NULL, `Url` TEXT NOT NULL, `ImageUrl` TEXT, `IdManga` INTEGER NOT NULL, `Time` TEXT NOT NULL, `Group` INTEGER NOT NULL, `IndexOfGroup` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htimage_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Url` TEXT NOT NULL, `IdManga` INTEGER NOT NULL, `IdChap` INTEGER NOT NULL, `OffUrl` TEXT NOT NULL, `status` INTEGER NOT NULL, `progress` INTEGER NOT NULL)");
        // Room's bookkeeping table. INSERT OR REPLACE on a fixed id keeps a single row, so
        // rerunning creation overwrites the stored hash instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"80ec4d30039e7d9374b843d405ea275d\")");
      }

      // drops the tables
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `manga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htmanga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htchap_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htimage_table`");
      }

      // notifies the registered callbacks that the database was created
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so it is checked before the loop;
        // the callbacks then run in list order.
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // keeps the opened database and notifies the registered callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set first so that the invalidation tracker and the callbacks work on the database that
        // has just been opened.
        AppDb_Impl.this.mDatabase = _db;
        AppDb_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // checks the existing tables against the expected schema
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column holds a name, an SQL type, a not-null flag and a primary key position, where
        // 1 marks Id as the only key column and 0 means the column is not part of the key. The
        // map's initial size equals the column count, 12 here.
        final HashMap<String, TableInfo.Column> _columnsManga = new HashMap<String, TableInfo.Column>(12);
        _columnsManga.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsManga.put("id_sever", new TableInfo.Column("id_sever", "TEXT", true, 0));
        _columnsManga.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsManga.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsManga.put("link1", new TableInfo.Column("link1", "TEXT", true, 0));
        _columnsManga.put("link2", new TableInfo.Column("link2", "TEXT", true, 0));
        _columnsManga.put("link3", new TableInfo.Column("link3", "TEXT", true, 0));
        _columnsManga.put("cover", new TableInfo.Column("cover", "TEXT", true, 0));
        _columnsManga.put("top", new TableInfo.Column("top", "TEXT", true, 0));
        _columnsManga.put("author", new TableInfo.Column("author", "TEXT", true, 0));
        _columnsManga.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsManga.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManga = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManga = new TableInfo("manga_table", _columnsManga, _foreignKeysManga, _indicesManga);
        // TableInfo.read builds the same structure from the file's current schema. equals compares
        // columns, foreign keys and indices, so one differing not-null flag is enough to fail. For
        // example, if the file had title as nullable, this throws, and the message prints both
        // versions.
        final TableInfo _existingManga = TableInfo.read(_db, "manga_table");
        if (! _infoManga.equals(_existingManga)) {
          throw new IllegalStateException("Migration didn't properly handle manga_table(obvelor.com.mangaauto.data.db.entity.Manga).\n"
                  + " Expected:\n" + _infoManga + "\n"
                  + " Found:\n" + _existingManga);
        }
        final HashMap<String, TableInfo.Column> _columnsHtManga = new HashMap<String, TableInfo.Column>(17);
        _columnsHtManga.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsHtManga.put("Title", new TableInfo.Column("Title", "TEXT", false, 0));
        _columnsHtManga.put("Url", new TableInfo.Column("Url", "TEXT", false, 0));
        _columnsHtManga.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0));
        _columnsHtManga.put("Time", new TableInfo.Column("Time", "TEXT", false, 0));
        _columnsHtManga.put("Rate", new TableInfo.Column("Rate", "REAL", true, 0));
        _columnsHtManga.put("Vote", new TableInfo.Column("Vote", "TEXT", false, 0));
        _columnsHtManga.put("Info1", new TableInfo.Column("Info1", "TEXT", false, 0));
        _columnsHtManga.put("Info2", new TableInfo.Column("Info2", "TEXT", false, 0));
        _columnsHtManga.put("Info3", new TableInfo.Column("Info3", "TEXT", false, 0));
        _columnsHtManga.put("Details", new TableInfo.Column("Details", "TEXT", true, 0));
        _columnsHtManga.put("Genres", new TableInfo.Column("Genres", "TEXT", false, 0));
        _columnsHtManga.put("Summary", new TableInfo.Column("Summary", "TEXT", false, 0));
        _columnsHtManga.put("IsFavorite", new TableInfo.Column("IsFavorite", "INTEGER", true, 0));
        _columnsHtManga.put("IsRecent", new TableInfo.Column("IsRecent", "INTEGER", true, 0));
        _columnsHtManga.put("ChapReading", new TableInfo.Column("ChapReading", "INTEGER", true, 0));
        _columnsHtManga.put("ServerReading", new TableInfo.Column("ServerReading", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtManga = new HashSet<TableInfo.Index>(1);
        // Must match the index created in createAllTables by name, uniqueness and column list, or
        // htmanga_table fails validation.
        _indicesHtManga.add(new TableInfo.Index("Url_index", true, Arrays.asList("Url")));
        final TableInfo _infoHtManga = new TableInfo("htmanga_table", _columnsHtManga, _foreignKeysHtManga, _indicesHtManga);
        final TableInfo _existingHtManga = TableInfo.read(_db, "htmanga_table");
        if (! _infoHtManga.equals(_existingHtManga)) {
          throw new IllegalStateException("Migration didn't properly handle htmanga_table(obvelor.com.mangaauto.data.db.entity.HTManga).\n"
                  + " Expected:\n" + _infoHtManga + "\n"
                  + " Found:\n" + _existingHtManga);
        }
        final HashMap<String, TableInfo.Column> _columnsHtChap = new HashMap<String, TableInfo.Column>(10);
        _columnsHtChap.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsHtChap.put("Title", new TableInfo.Column("Title", "TEXT", true, 0));
        _columnsHtChap.put("Url", new TableInfo.Column("Url", "TEXT", true, 0));
        _columnsHtChap.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0));
        // No table declares foreign keys, so SQLite does not enforce the IdManga and IdChap links.
        _columnsHtChap.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0));
        _columnsHtChap.put("Time", new TableInfo.Column("Time", "TEXT", true, 0));
        _columnsHtChap.put("Group", new TableInfo.Column("Group", "INTEGER", true, 0));
        _columnsHtChap.put("IndexOfGroup", new TableInfo.Column("IndexOfGroup", "INTEGER", true, 0));
        _columnsHtChap.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsHtChap.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtChap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtChap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtChap = new TableInfo("htchap_table", _columnsHtChap, _foreignKeysHtChap, _indicesHtChap);
        final TableInfo _existingHtChap = TableInfo.read(_db, "htchap_table");
        if (! _infoHtChap.equals(_existingHtChap)) {
          throw new IllegalStateException("Migration didn't properly handle htchap_table(obvelor.com.mangaauto.data.db.entity.HTChap).\n"
                  + " Expected:\n" + _infoHtChap + "\n"
                  + " Found:\n" + _existingHtChap);
        }
        final HashMap<String, TableInfo.Column> _columnsHtImage = new HashMap<String, TableInfo.Column>(7);
        _columnsHtImage.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1));
        _columnsHtImage.put("Url", new TableInfo.Column("Url", "TEXT", true, 0));
        _columnsHtImage.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0));
        _columnsHtImage.put("IdChap", new TableInfo.Column("IdChap", "INTEGER", true, 0));
        _columnsHtImage.put("OffUrl", new TableInfo.Column("OffUrl", "TEXT", true, 0));
        _columnsHtImage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsHtImage.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtImage = new TableInfo("htimage_table", _columnsHtImage, _foreignKeysHtImage, _indicesHtImage);
        final TableInfo _existingHtImage = TableInfo.read(_db, "htimage_table");
        if (! _infoHtImage.equals(_existingHtImage)) {
          throw new IllegalStateException("Migration didn't properly handle htimage_table(obvelor.com.mangaauto.data.db.entity.HTImage).\n"
                  + " Expected:\n" + _infoHtImage + "\n"
                  + " Found:\n" + _existingHtImage);
        }
      }
    }, "80ec4d30039e7d9374b843d405ea275d", "6413e590ba4596dc8f5610adc6aa7fe3");
    // Passes the database name from Room's configuration and the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the configuration, so the SQLite open-helper implementation is
    // chosen by whoever built the database, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly the four tables created in createAllTables, and writes to them
    // are what it reports to observers.
    return new InvalidationTracker(this, "manga_table","htmanga_table","htchap_table","htimage_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `manga_table`");
      _db.execSQL("DELETE FROM `htmanga_table`");
      _db.execSQL("DELETE FROM `htchap_table`");
      _db.execSQL("DELETE FROM `htimage_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back if setTransactionSuccessful was not reached, for example when a
      // DELETE throws.
      super.endTransaction();
      // Checkpoints the write-ahead log into the main file before compaction. The cursor is closed
      // at once because no rows are needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call happened within an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MangaDao mangaDao() {
    // Fast path with no locking once the DAO exists.
    if (mangaDaoImpl != null) {
      return mangaDaoImpl;
    } else {
      // Locks on the database object, which all three getters share, so two threads that both saw
      // null create only one MangaDaoImpl.
      synchronized(this) {
        // Checked again under the lock because another thread may have assigned the field after
        // the first check.
        if(mangaDaoImpl == null) {
          mangaDaoImpl = new MangaDaoImpl(this);
        }
        return mangaDaoImpl;
      }
    }
  }

  @Override
  public ChapDao chapDao() {
    // Same double-checked pattern as mangaDao.
    if (chapDaoImpl != null) {
      return chapDaoImpl;
    } else {
      synchronized(this) {
        if(chapDaoImpl == null) {
          // The DAO is constructed with this AppDb_Impl, so it works through the database this
          // class opens and tracks.
          chapDaoImpl = new ChapDaoImpl(this);
        }
        return chapDaoImpl;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    // Same double-checked pattern as mangaDao.
    if (imageDaoImpl != null) {
      return imageDaoImpl;
    } else {
      synchronized(this) {
        if(imageDaoImpl == null) {
          imageDaoImpl = new ImageDaoImpl(this);
        }
        return imageDaoImpl;
      }
    }
  }
}
