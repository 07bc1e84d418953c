/*
 * Implements ImageDao on a RoomDatabase for HTImage rows in htimage_table. An insert adapter and
 * an update adapter bind an image's seven fields, and insertImages and updateImages run them
 * inside a transaction. The two read methods run the same query by chapter id and rebuild HTImage
 * objects from the cursor. getImagesOfChap queries again through RxRoom whenever htimage_table
 * changes, while getImagesOfChapSingle queries once per subscription.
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
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTImage;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageDaoImpl implements ImageDao {
  // Database that all adapters, transactions and queries here use; set in the constructor.
  private final RoomDatabase __db;

  // INSERT OR REPLACE adapter, used by insertImages.
  private final EntityInsertionAdapter __insertionAdapterOfHTImage;

  // UPDATE OR REPLACE adapter matched on Id, used by updateImages.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHTImage;

  public ImageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHTImage = new EntityInsertionAdapter<HTImage>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an Id of 0 as NULL, so new images are inserted without an explicit Id. Any
        // nonzero Id is written as given, and OR REPLACE replaces a conflicting row.
        return "INSERT OR REPLACE INTO `htimage_table`(`Id`,`Url`,`IdManga`,`IdChap`,`OffUrl`,`status`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTImage value) {
        // Url and OffUrl may be null and take bindNull. IdManga, IdChap, status and
        // progress are bound directly.
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getIdManga());
        stmt.bindLong(4, value.getIdChap());
        if (value.getOffUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOffUrl());
        }
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getProgress());
      }
    };
    this.__updateAdapterOfHTImage = new EntityDeletionOrUpdateAdapter<HTImage>(__db) {
      @Override
      public String createQuery() {
        // Takes eight parameters: seven for SET, in insert order, and an eighth for the WHERE
        // match on Id.
        return "UPDATE OR REPLACE `htimage_table` SET `Id` = ?,`Url` = ?,`IdManga` = ?,`IdChap` = ?,`OffUrl` = ?,`status` = ?,`progress` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HTImage value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        stmt.bindLong(3, value.getIdManga());
        stmt.bindLong(4, value.getIdChap());
        if (value.getOffUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOffUrl());
        }
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getProgress());
        // Position 8 repeats the Id from position 1, so each image is matched and kept under its
        // own Id. An image with no stored row changes nothing.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public List<Long> insertImages(List<HTImage> images) {
    // setTransactionSuccessful() is reached only when the adapter call returned without a throw.
    // endTransaction() in finally runs on every path, so each beginTransaction() is paired with one
    // endTransaction().
    this.__db.beginTransaction();
    try {
      // Returns one row id per image, in list order; an empty list gives an empty result.
      List<Long> _result = __insertionAdapterOfHTImage.insertAndReturnIdsList(images);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void updateImages(List<HTImage> images) {
    this.__db.beginTransaction();
    try {
      // handleMultiple updates each image in the list inside this one transaction. If it throws,
      // setTransactionSuccessful is skipped, so none of the list's updates are committed.
      __updateAdapterOfHTImage.handleMultiple(images);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Flowable<List<HTImage>> getImagesOfChap(long idChap) {
    // LIKE against a bound number compares the number's text, so chapter 5 matches an IdChap of 5
    // but not 15. No ORDER BY is given.
    final String _sql = "SELECT * FROM htimage_table WHERE IdChap LIKE ?";
    // Pooled statement with one slot, bound once here and used again by every new run of call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idChap);
    // Naming htimage_table makes the Flowable query again and emit a new list after each change to
    // that table, for example when an image's status or progress is updated.
    return RxRoom.createFlowable(__db, new String[]{"htimage_table"}, new Callable<List<HTImage>>() {
      @Override
      protected void finalize() {
        // _statement is reused by every call() run; finalize is the only place it is passed to
        // release().
        _statement.release();
      }

      @Override
      public List<HTImage> call() throws Exception {
        // The query runs again for every emission, and the finally block closes the cursor even if
        // a column lookup or the mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws when a column is absent, so these names must match
          // htimage_table.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfIdManga = _cursor.getColumnIndexOrThrow("IdManga");
          final int _cursorIndexOfIdChap = _cursor.getColumnIndexOrThrow("IdChap");
          final int _cursorIndexOfOffUrl = _cursor.getColumnIndexOrThrow("OffUrl");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final List<HTImage> _result = new ArrayList<HTImage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTImage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final long _tmpIdManga;
            _tmpIdManga = _cursor.getLong(_cursorIndexOfIdManga);
            final long _tmpIdChap;
            _tmpIdChap = _cursor.getLong(_cursorIndexOfIdChap);
            final String _tmpOffUrl;
            _tmpOffUrl = _cursor.getString(_cursorIndexOfOffUrl);
            // The constructor takes five fields: Id, Url, IdManga, IdChap and OffUrl. Status and
            // progress are set after it through setters.
            _item = new HTImage(_tmpId,_tmpUrl,_tmpIdManga,_tmpIdChap,_tmpOffUrl);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            _result.add(_item);
          }
          // An empty result gives an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<List<HTImage>> getImagesOfChapSingle(long idChap) {
    final String _sql = "SELECT * FROM htimage_table WHERE IdChap LIKE ?";
    // One-slot pooled statement, released only in the finalize method below, after the Single's
    // Callable can no longer be reached.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idChap);
    // Same query and row mapping as getImagesOfChap, but Single.fromCallable is given only the Callable, with no
    // table list; keep both mappings in step with HTImage.
    return Single.fromCallable(new Callable<List<HTImage>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<HTImage> call() throws Exception {
        // Runs once for each subscription to the Single. Later changes to the table are not seen,
        // so a new subscription is needed for fresh data.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("Url");
          final int _cursorIndexOfIdManga = _cursor.getColumnIndexOrThrow("IdManga");
          final int _cursorIndexOfIdChap = _cursor.getColumnIndexOrThrow("IdChap");
          final int _cursorIndexOfOffUrl = _cursor.getColumnIndexOrThrow("OffUrl");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final List<HTImage> _result = new ArrayList<HTImage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTImage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final long _tmpIdManga;
            _tmpIdManga = _cursor.getLong(_cursorIndexOfIdManga);
            final long _tmpIdChap;
            _tmpIdChap = _cursor.getLong(_cursorIndexOfIdChap);
            final String _tmpOffUrl;
            _tmpOffUrl = _cursor.getString(_cursorIndexOfOffUrl);
            // Built the same way as in getImagesOfChap: the five-argument constructor first, then
            // status and progress set separately.
            _item = new HTImage(_tmpId,_tmpUrl,_tmpIdManga,_tmpIdChap,_tmpOffUrl);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            _result.add(_item);
          }
          // Returns the list even when it is empty, so the Single succeeds with an empty list when
          // the chapter has no images.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
