/*
 * Implements ChapDao on a RoomDatabase, reading and writing HTChap rows in htchap_table. The
 * constructor builds one insert adapter and one update adapter, each binding an HTChap's ten
 * fields to SQL parameters. The write methods run these adapters inside a database transaction.
 * The three read methods each bind their query once and pass a Callable to RxRoom.createFlowable,
 * which runs it again when htchap_table changes and maps the cursor rows into new HTChap objects
 * or ids. The bind order in the adapters and the column names read back must stay in step with the
 * htchap_table columns.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTChap;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapDaoImpl implements ChapDao {
  // Database that every adapter, transaction and query in this class runs on; set once in the
  // constructor.
  private final RoomDatabase __db;

  // Writes HTChap rows with INSERT OR REPLACE; used by insertChaps.
  private final EntityInsertionAdapter __insertionAdapterOfHTChap;

  // Writes HTChap rows with UPDATE OR REPLACE, matched on Id; used by updateChap and updateChaps.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHTChap;

  public ChapDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHTChap = new EntityInsertionAdapter<HTChap>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an Id of 0 as NULL, so a chapter with Id 0 is inserted without an
        // explicit Id, while an Id such as 7 is written as 7. OR REPLACE replaces a conflicting
        // existing row instead of failing the insert.
        return "INSERT OR REPLACE INTO `htchap_table`(`Id`,`Title`,`Url`,`ImageUrl`,`IdManga`,`Time`,`Group`,`IndexOfGroup`,`isRead`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTChap value) {
        // Parameter positions 1 to 10 follow the column list in createQuery, so changing the order
        // on one side without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        // Null strings go through bindNull. Title, Url,
        // ImageUrl and Time may be null; the numeric fields are bound directly.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        stmt.bindLong(5, value.getIdManga());
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        stmt.bindLong(7, value.getGroup());
        stmt.bindLong(8, value.getIndexOfGroup());
        final int _tmp;
        // Booleans are stored as 1 or 0, and the read methods turn any nonzero value back into
        // true.
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.__updateAdapterOfHTChap = new EntityDeletionOrUpdateAdapter<HTChap>(__db) {
      @Override
      public String createQuery() {
        // Takes eleven parameters: ten for SET, in the same order as the insert, and an eleventh
        // for the WHERE match on Id.
        return "UPDATE OR REPLACE `htchap_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`IdManga` = ?,`Time` = ?,`Group` = ?,`IndexOfGroup` = ?,`isRead` = ?,`isDownloaded` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTChap value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        stmt.bindLong(5, value.getIdManga());
        if (value.getTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTime());
        }
        stmt.bindLong(7, value.getGroup());
        stmt.bindLong(8, value.getIndexOfGroup());
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Position 11 repeats the Id bound at position 1, so the row is found by its current Id
        // and keeps it. An HTChap whose Id has no row updates nothing.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertChaps(List<HTChap> chaps) {
    // setTransactionSuccessful() runs only after the adapter call returned without throwing.
    // endTransaction() in finally runs on every path, including a throw, so each beginTransaction()
    // is paired with exactly one endTransaction().
    this.__db.beginTransaction();
    try {
      // Returns one row id per input chap, in list order; an empty list gives an empty result.
      List<Long> _result = __insertionAdapterOfHTChap.insertAndReturnIdsList(chaps);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int updateChap(HTChap chap) {
    int _total = 0;
    this.__db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has this chap's Id, so
      // the returned total is 0 or the count for this one chap.
      _total += __updateAdapterOfHTChap.handle(chap);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void updateChaps(List<HTChap> chaps) {
    this.__db.beginTransaction();
    try {
      // The whole list is handled between one beginTransaction() and one endTransaction(). A throw
      // part way through skips setTransactionSuccessful().
      __updateAdapterOfHTChap.handleMultiple(chaps);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Flowable<List<HTChap>> getChapsOfManga(long idManga) {
    // IdManga is matched with LIKE against the bound number, which contains no % or _ wildcards,
    // so 12 matches an IdManga of 12 but not 112. There is no ORDER BY, so rows come back in
    // whatever order the database returns.
    final String _sql = "SELECT * FROM htchap_table WHERE IdManga LIKE ?";
    // Acquires a pooled statement with one argument slot. It is kept until the Callable is
    // finalized, because every new run of call() queries with it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idManga);
    // Listing htchap_table makes the Flowable run call() again and emit a fresh list after each
    // change to that table.
    return RxRoom.createFlowable(__db, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
      @Override
      protected void finalize() {
        // Returns the statement to the shared pool once the Callable can no longer be reached.
        _statement.release();
      }

      @Override
      public List<HTChap> call() throws Exception {
        // The query runs again for every emission, and the finally block closes the cursor even if
        // the mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws when a column is missing, so renaming a column in
          // htchap_table breaks this mapping at run time.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfIdManga = _cursor.getColumnIndexOrThrow("IdManga");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("Group");
          final int _cursorIndexOfIndexOfGroup = _cursor.getColumnIndexOrThrow("IndexOfGroup");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
          final int _cursorIndexOfIsDownloaded = _cursor.getColumnIndexOrThrow("isDownloaded");
          // The list is sized by the row count; an empty result gives an empty list, not null.
          final List<HTChap> _result = new ArrayList<HTChap>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTChap _item;
            // Each row builds a new HTChap through the no-argument constructor and setters, so the
            // items in one emission are not reused in later emissions.
            _item = new HTChap();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final long _tmpIdManga;
            _tmpIdManga = _cursor.getLong(_cursorIndexOfIdManga);
            _item.setIdManga(_tmpIdManga);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final int _tmpGroup;
            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
            _item.setGroup(_tmpGroup);
            final int _tmpIndexOfGroup;
            _tmpIndexOfGroup = _cursor.getInt(_cursorIndexOfIndexOfGroup);
            _item.setIndexOfGroup(_tmpIndexOfGroup);
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            // Any nonzero stored value reads as true, the reverse of the 1 or 0 written by the
            // adapters.
            _tmpIsRead = _tmp != 0;
            _item.setRead(_tmpIsRead);
            final boolean _tmpIsDownloaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_1 != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<List<Long>> getDownloadedMangaIds() {
    // DISTINCT lists each manga id once, even if it has several downloaded chapters, sorted in
    // ascending order. For example, downloaded chapters of manga 3, 3 and 1 give [1, 3].
    final String _sql = "SELECT DISTINCT IdManga FROM htchap_table WHERE isDownloaded = 1 ORDER BY IdManga";
    // Acquires the statement with zero argument slots, because the query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, new String[]{"htchap_table"}, new Callable<List<Long>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // Column 0 is the only selected column. A NULL IdManga is added as a null Long rather
            // than as 0.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<List<HTChap>> getDownloadedChaps(long idManga) {
    // idManga matches the IdManga column because SQLite column names are case-insensitive. Unlike
    // getChapsOfManga, this query uses equality and sorts by Id.
    final String _sql = "SELECT * FROM htchap_table WHERE idManga = ? AND isDownloaded = 1 ORDER BY Id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idManga);
    return RxRoom.createFlowable(__db, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<HTChap> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfIdManga = _cursor.getColumnIndexOrThrow("IdManga");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("Group");
          final int _cursorIndexOfIndexOfGroup = _cursor.getColumnIndexOrThrow("IndexOfGroup");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
          final int _cursorIndexOfIsDownloaded = _cursor.getColumnIndexOrThrow("isDownloaded");
          // Uses the same row mapping as getChapsOfManga, so a change to HTChap's columns needs
          // both mappings updated.
          final List<HTChap> _result = new ArrayList<HTChap>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTChap _item;
            _item = new HTChap();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final long _tmpIdManga;
            _tmpIdManga = _cursor.getLong(_cursorIndexOfIdManga);
            _item.setIdManga(_tmpIdManga);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final int _tmpGroup;
            _tmpGroup = _cursor.getInt(_cursorIndexOfGroup);
            _item.setGroup(_tmpGroup);
            final int _tmpIndexOfGroup;
            _tmpIndexOfGroup = _cursor.getInt(_cursorIndexOfIndexOfGroup);
            _item.setIndexOfGroup(_tmpIndexOfGroup);
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp != 0;
            _item.setRead(_tmpIsRead);
            final boolean _tmpIsDownloaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_1 != 0;
            _item.setDownloaded(_tmpIsDownloaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
