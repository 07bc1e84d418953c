/*
 * Stores and reads rows of the htmanga_table table through Room, mapping each row to and from an
 * HTManga entity. Writes go through two prepared-statement adapters built in the constructor, each
 * wrapped in its own transaction. Reads bind their arguments once, then hand a Callable to RxJava:
 * Flowable results re-run the query whenever Room reports htmanga_table as changed, while the
 * Maybe result runs once per subscription. Every read and write sends the Details value through
 * one shared QueryStringCodec, so the stored text form and the entity form stay consistent. Each
 * read walks the cursor by column name, so every column listed here must exist in the table.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.converter.QueryStringCodec;
import obvelor.com.mangaauto.data.db.entity.HTManga;

/**
 * Implements MangaDao over the RoomDatabase passed to the constructor; all adapters and queries
 * share that one database and the one codec below.
 */
public final class MangaDaoImpl implements MangaDao {
  private final RoomDatabase database;

  /**
   * Writes a whole HTManga row with INSERT OR REPLACE; its bind order must match the column list
   * in its SQL.
   */
  private final EntityInsertionAdapter<HTManga> insertionAdapter;

  /**
   * Turns the entity's details value into the text stored in the Details column and back again; it
   * is used by both adapters and by every read method.
   */
  private final QueryStringCodec detailsConverter = new QueryStringCodec();

  /**
   * Rewrites every column of the row whose Id equals the entity's Id.
   */
  private final EntityDeletionOrUpdateAdapter<HTManga> updateAdapter;

  /**
   * Only builds the two adapters; no SQL runs until a DAO method is called.
   */
  public MangaDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<HTManga>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an Id of 0 into NULL, which lets SQLite choose the key for a new row;
        // any other Id is written as given. OR REPLACE deletes an existing row that conflicts on a
        // key or unique constraint before inserting, so saving an existing Id overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `htmanga_table`(`Id`,`Title`,`Url`,`ImageUrl`,`Time`,`Rate`,`Vote`,`Info1`,`Info2`,`Info3`,`Details`,`Genres`,`Summary`,`IsFavorite`,`IsRecent`,`ChapReading`,`ServerReading`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTManga value) {
        // Index 1 is the Id placeholder inside nullif; the indexes that follow must keep the
        // column order of the INSERT list, where Title is 2 and ServerReading is 17.
        stmt.bindLong(1, value.getId());
        // Each nullable text field binds SQL NULL when null, because bindString does not take a
        // null value.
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
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        // Rate is a primitive double, so it is always bound and has no null branch.
        stmt.bindDouble(6, value.getRate());
        if (value.getVote() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVote());
        }
        if (value.getInfo1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getInfo1());
        }
        if (value.getInfo2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInfo2());
        }
        if (value.getInfo3() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getInfo3());
        }
        // Details is encoded first and the encoded text is what gets checked for null, so a null
        // or empty result from the codec decides whether NULL is stored.
        final String _tmp = detailsConverter.encode(value.getDetails());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (value.getGenres() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGenres());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSummary());
        }
        // SQLite has no boolean type, so the flags are stored as 1 or 0; getFavoriteMangas and
        // getRecentMangas filter on the value 1 written here.
        final int _tmp_1;
        _tmp_1 = value.getIsFavorite() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsRecent() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // ChapReading and ServerReading are both stored as integers; reads fetch ChapReading with
        // getLong and ServerReading with getInt.
        stmt.bindLong(16, value.getChapReading());
        stmt.bindLong(17, value.getServerReading());
      }
    };
    // Its binding repeats the insert adapter's first 17 indexes but adds an 18th, the Id used in
    // the WHERE clause.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HTManga>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE here means that if the new values clash with another row's unique or key
        // constraint, that other row is deleted so the update can proceed.
        return "UPDATE OR REPLACE `htmanga_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`Time` = ?,`Rate` = ?,`Vote` = ?,`Info1` = ?,`Info2` = ?,`Info3` = ?,`Details` = ?,`Genres` = ?,`Summary` = ?,`IsFavorite` = ?,`IsRecent` = ?,`ChapReading` = ?,`ServerReading` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTManga value) {
        // Id is bound as is here, with no nullif, so an entity with Id 0 only updates a row whose
        // Id is 0.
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
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        stmt.bindDouble(6, value.getRate());
        if (value.getVote() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVote());
        }
        if (value.getInfo1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getInfo1());
        }
        if (value.getInfo2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInfo2());
        }
        if (value.getInfo3() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getInfo3());
        }
        final String _tmp = detailsConverter.encode(value.getDetails());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (value.getGenres() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGenres());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSummary());
        }
        final int _tmp_1;
        _tmp_1 = value.getIsFavorite() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getIsRecent() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        stmt.bindLong(16, value.getChapReading());
        stmt.bindLong(17, value.getServerReading());
        // Parameter 18 fills the WHERE placeholder; the entity's own Id chooses the row to update,
        // so Id 42 rewrites only the row whose Id is 42.
        stmt.bindLong(18, value.getId());
      }
    };
  }

  @Override
  public long insertManga(HTManga manga) {
    // The insert runs inside a transaction; if insertAndReturnId throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the write back.
    database.beginTransaction();
    try {
      // Returns the row id SQLite assigns to the inserted row, which is the new key when Id was 0.
      long _result = insertionAdapter.insertAndReturnId(manga);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction must run on every path or the database stays inside an open transaction.
      database.endTransaction();
    }
  }

  @Override
  public int updateManga(HTManga manga) {
    database.beginTransaction();
    try {
      int _total = 0;
      // handle returns how many rows the UPDATE changed, so the result is 0 when no row has the
      // entity's Id and 1 when one does.
      _total += updateAdapter.handle(manga);
      // Marked successful only after the update returns; an exception skips this line and the
      // update is rolled back.
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flowable<HTManga> getMangaByUrl(String url) {
    // LIKE makes the match case-insensitive for ASCII letters and treats % and _ in the url as
    // wildcards, so a url containing _ can match other rows too.
    final String _sql = "SELECT * FROM htmanga_table WHERE Url LIKE ?";
    // A pooled statement with one argument slot is taken here; it is bound once and the same bound
    // statement serves every re-run of the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, and LIKE NULL is never true, so no row matches and the callable
    // returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Room re-runs the callable when any write touches htmanga_table, so subscribers get the row
    // again after each insertManga or updateManga.
    return RxRoom.createFlowable(database, new String[] {"htmanga_table"}, new Callable<HTManga>() {
      @Override
      public HTManga call() throws Exception {
        // The query runs inside call, on whatever thread subscribes, not when getMangaByUrl is
        // invoked.
        final Cursor _cursor = database.query(_statement);
        try {
          // Columns are found by name because the query uses SELECT *; getColumnIndexOrThrow
          // throws if the table lacks any of these columns.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("Rate");
          final int _cursorIndexOfVote = _cursor.getColumnIndexOrThrow("Vote");
          final int _cursorIndexOfInfo1 = _cursor.getColumnIndexOrThrow("Info1");
          final int _cursorIndexOfInfo2 = _cursor.getColumnIndexOrThrow("Info2");
          final int _cursorIndexOfInfo3 = _cursor.getColumnIndexOrThrow("Info3");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("Details");
          final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("Genres");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("Summary");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("IsFavorite");
          final int _cursorIndexOfIsRecent = _cursor.getColumnIndexOrThrow("IsRecent");
          final int _cursorIndexOfChapReading = _cursor.getColumnIndexOrThrow("ChapReading");
          final int _cursorIndexOfServerReading = _cursor.getColumnIndexOrThrow("ServerReading");
          final HTManga _result;
          // Only the first matching row is mapped; when several urls match the pattern, the rest
          // are ignored and the result depends on SQLite's row order.
          if(_cursor.moveToFirst()) {
            _result = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _result.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _result.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _result.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _result.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _result.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            // The stored text goes back through the same codec instance that encoded it in the
            // adapters.
            _result.setDetails(detailsConverter.decode(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _result.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _result.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            // Any nonzero integer reads as true, so 1 and other nonzero values both give true
            // while only 0 gives false.
            _tmpIsFavorite = _tmp_1 != 0;
            _result.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _result.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _result.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _result.setServerReading(_tmpServerReading);
          } else {
            // No match gives null; a null result is not emitted as an item, so subscribers see
            // nothing new until a match exists.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to the pool only when this Callable is finalized, since
        // the Flowable may re-run the query at any time until then.
        _statement.release();
      }
    });
  }

  /**
   * One-shot version of getMangaByUrl. It queries once per subscription and does not watch the
   * table.
   */
  @Override
  public Maybe<HTManga> findMangaByUrl(String url) {
    // Uses the same LIKE pattern rules and null-url behaviour as getMangaByUrl.
    final String _sql = "SELECT * FROM htmanga_table WHERE Url LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Maybe.fromCallable completes without a value when call returns null, so no match gives an
    // empty Maybe and not an error.
    return Maybe.fromCallable(new Callable<HTManga>() {
      @Override
      public HTManga call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("Rate");
          final int _cursorIndexOfVote = _cursor.getColumnIndexOrThrow("Vote");
          final int _cursorIndexOfInfo1 = _cursor.getColumnIndexOrThrow("Info1");
          final int _cursorIndexOfInfo2 = _cursor.getColumnIndexOrThrow("Info2");
          final int _cursorIndexOfInfo3 = _cursor.getColumnIndexOrThrow("Info3");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("Details");
          final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("Genres");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("Summary");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("IsFavorite");
          final int _cursorIndexOfIsRecent = _cursor.getColumnIndexOrThrow("IsRecent");
          final int _cursorIndexOfChapReading = _cursor.getColumnIndexOrThrow("ChapReading");
          final int _cursorIndexOfServerReading = _cursor.getColumnIndexOrThrow("ServerReading");
          final HTManga _result;
          // As in getMangaByUrl, only the first matching row is read.
          if(_cursor.moveToFirst()) {
            _result = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _result.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _result.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _result.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _result.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _result.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _result.setDetails(detailsConverter.decode(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _result.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _result.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _result.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _result.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _result.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _result.setServerReading(_tmpServerReading);
          } else {
            // This null is what turns into the empty completion of the Maybe.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the statement here lets a new subscription to the same Maybe rerun the bound
        // query until the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<HTManga>> getFavoriteMangas() {
    // Only rows whose IsFavorite is exactly 1 are returned, which matches the 1 the adapters write
    // for true. Ascending Title puts rows with a NULL Title first in SQLite.
    final String _sql = "SELECT * FROM htmanga_table WHERE IsFavorite = 1 ORDER BY Title ASC";
    // The query takes no arguments, so the statement is acquired with zero slots and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[] {"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("Rate");
          final int _cursorIndexOfVote = _cursor.getColumnIndexOrThrow("Vote");
          final int _cursorIndexOfInfo1 = _cursor.getColumnIndexOrThrow("Info1");
          final int _cursorIndexOfInfo2 = _cursor.getColumnIndexOrThrow("Info2");
          final int _cursorIndexOfInfo3 = _cursor.getColumnIndexOrThrow("Info3");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("Details");
          final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("Genres");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("Summary");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("IsFavorite");
          final int _cursorIndexOfIsRecent = _cursor.getColumnIndexOrThrow("IsRecent");
          final int _cursorIndexOfChapReading = _cursor.getColumnIndexOrThrow("ChapReading");
          final int _cursorIndexOfServerReading = _cursor.getColumnIndexOrThrow("ServerReading");
          // The list is sized from the cursor's row count, and an empty table gives an empty list,
          // not null.
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is mapped, each into a new
          // HTManga.
          while(_cursor.moveToNext()) {
            final HTManga _item;
            _item = new HTManga();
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
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _item.setDetails(detailsConverter.decode(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _item.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item.setServerReading(_tmpServerReading);
            // Items keep the cursor order, which is the ORDER BY Title order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<HTManga>> getRecentMangas() {
    // Higher Id values come first; for rows whose key came from nullif and SQLite, that means
    // newer inserts come first.
    final String _sql = "SELECT * FROM htmanga_table WHERE IsRecent = 1 ORDER BY Id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[] {"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("Rate");
          final int _cursorIndexOfVote = _cursor.getColumnIndexOrThrow("Vote");
          final int _cursorIndexOfInfo1 = _cursor.getColumnIndexOrThrow("Info1");
          final int _cursorIndexOfInfo2 = _cursor.getColumnIndexOrThrow("Info2");
          final int _cursorIndexOfInfo3 = _cursor.getColumnIndexOrThrow("Info3");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("Details");
          final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("Genres");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("Summary");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("IsFavorite");
          final int _cursorIndexOfIsRecent = _cursor.getColumnIndexOrThrow("IsRecent");
          final int _cursorIndexOfChapReading = _cursor.getColumnIndexOrThrow("ChapReading");
          final int _cursorIndexOfServerReading = _cursor.getColumnIndexOrThrow("ServerReading");
          // No recent rows give an empty list, which the Flowable emits like any other result.
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTManga _item;
            _item = new HTManga();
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
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _item.setDetails(detailsConverter.decode(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _item.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item.setServerReading(_tmpServerReading);
            // Items keep the descending Id order of the query.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<HTManga>> getMangasByIds(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM htmanga_table WHERE Id IN (");
    // A null ids list throws here, before any SQL is built.
    final int _inputSize = ids.size();
    // One ? per element, comma-separated: for ids [3, 7, 9] the SQL ends with IN (?,?,?). An empty
    // list gives IN (), which SQLite accepts and which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders appended above, or binding would
    // not fill the statement.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite argument indexes start at 1, so ids [3, 7, 9] bind 3 to slot 1, 7 to slot 2 and 9 to
    // slot 3.
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, which never equals any Id in an IN list, so it matches nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The ids are bound once here; later re-runs after table changes reuse the same ids and return
    // the current state of those rows.
    return RxRoom.createFlowable(database, new String[] {"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("ImageUrl");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("Time");
          final int _cursorIndexOfRate = _cursor.getColumnIndexOrThrow("Rate");
          final int _cursorIndexOfVote = _cursor.getColumnIndexOrThrow("Vote");
          final int _cursorIndexOfInfo1 = _cursor.getColumnIndexOrThrow("Info1");
          final int _cursorIndexOfInfo2 = _cursor.getColumnIndexOrThrow("Info2");
          final int _cursorIndexOfInfo3 = _cursor.getColumnIndexOrThrow("Info3");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("Details");
          final int _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("Genres");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("Summary");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("IsFavorite");
          final int _cursorIndexOfIsRecent = _cursor.getColumnIndexOrThrow("IsRecent");
          final int _cursorIndexOfChapReading = _cursor.getColumnIndexOrThrow("ChapReading");
          final int _cursorIndexOfServerReading = _cursor.getColumnIndexOrThrow("ServerReading");
          // Duplicate ids in the input still give each row once, since IN matches a row at most
          // once.
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          // No ORDER BY is given, so the list order follows SQLite's row order and not the order
          // of the ids argument.
          while(_cursor.moveToNext()) {
            final HTManga _item_1;
            _item_1 = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item_1.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item_1.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item_1.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item_1.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item_1.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item_1.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item_1.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item_1.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _item_1.setDetails(detailsConverter.decode(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item_1.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item_1.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item_1.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _item_1.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item_1.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item_1.setServerReading(_tmpServerReading);
            // Rows whose Id is not in the table simply do not appear, so the list can be shorter
            // than ids.
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the statement with its bound ids to the pool once the callable is collected.
        _statement.release();
      }
    });
  }
}
