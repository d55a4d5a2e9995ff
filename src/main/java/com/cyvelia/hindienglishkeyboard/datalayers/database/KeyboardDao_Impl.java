/*
 * Reads and writes speak_translate_table rows as TblSpeakTranslate entities through the
 * RoomDatabase passed to the constructor. The constructor builds three statement adapters once:
 * insert, delete by id, and full-row update. Each write method runs its adapter inside its own
 * transaction. The three read methods run SELECTs, look up column indexes by name and rebuild
 * entities row by row. Booleans are stored as the integers 0 and 1 and are decoded as non-zero
 * means true. Every call runs synchronously on the caller's thread.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class KeyboardDao_Impl implements KeyboardDao {
  /**
   * The shared database that every statement, query and transaction in this class runs against.
   * KeyboardDatabase_Impl passes itself in here.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TblSpeakTranslate> __insertionAdapterOfTblSpeakTranslate;

  private final EntityDeletionOrUpdateAdapter<TblSpeakTranslate> __deletionAdapterOfTblSpeakTranslate;

  private final EntityDeletionOrUpdateAdapter<TblSpeakTranslate> __updateAdapterOfTblSpeakTranslate;

  public KeyboardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With nullif(?, 0), an id of 0 is bound as NULL, so AUTOINCREMENT assigns a key larger than
    // any used before. A non-zero id is inserted as given, and if it already exists OR ABORT fails
    // the statement with a constraint error.
    this.__insertionAdapterOfTblSpeakTranslate = new EntityInsertionAdapter<TblSpeakTranslate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `speak_translate_table`(`id`,`translateFromText`,`translateToText`,`sourceLang`,`destinationLang`,`isSelected`,`isFavourite`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TblSpeakTranslate value) {
        stmt.bindLong(1, value.getId());
        // A null string is bound as NULL. The table declares these columns NOT NULL, so an entity
        // with a null text or language field fails to insert.
        if (value.getTranslateFromText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTranslateFromText());
        }
        if (value.getTranslateToText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTranslateToText());
        }
        if (value.getSourceLang() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceLang());
        }
        if (value.getDestinationLang() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDestinationLang());
        }
        // true is stored as 1 and false as 0. The readers below treat any non-zero value as true.
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFavourite() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    // Rows are matched on the primary key only, so the other fields of the entity are ignored. An
    // id with no matching row deletes nothing.
    this.__deletionAdapterOfTblSpeakTranslate = new EntityDeletionOrUpdateAdapter<TblSpeakTranslate>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `speak_translate_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TblSpeakTranslate value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites every column of the row whose id matches, so every field of the entity passed in
    // replaces what is stored. An unmatched id changes nothing.
    this.__updateAdapterOfTblSpeakTranslate = new EntityDeletionOrUpdateAdapter<TblSpeakTranslate>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `speak_translate_table` SET `id` = ?,`translateFromText` = ?,`translateToText` = ?,`sourceLang` = ?,`destinationLang` = ?,`isSelected` = ?,`isFavourite` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TblSpeakTranslate value) {
        stmt.bindLong(1, value.getId());
        if (value.getTranslateFromText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTranslateFromText());
        }
        if (value.getTranslateToText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTranslateToText());
        }
        if (value.getSourceLang() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSourceLang());
        }
        if (value.getDestinationLang() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDestinationLang());
        }
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFavourite() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // Parameter 8 fills the WHERE clause. It is the same id as parameter 1, so the key itself
        // never changes.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void insert(final TblSpeakTranslate tblSpeakTranslate) {
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTblSpeakTranslate.insert(tblSpeakTranslate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteHistory(final TblSpeakTranslate translateHistory) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTblSpeakTranslate.handle(translateHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Whatever the method name suggests, this runs the full-row update. Callers must pass the whole
   * entity with isFavourite and all other fields set as they should be saved.
   */
  @Override
  public void setFavouriteText(final TblSpeakTranslate translateHistory) {
    __db.beginTransaction();
    try {
      __updateAdapterOfTblSpeakTranslate.handle(translateHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TblSpeakTranslate> getAllHistory() {
    // Newest first, because auto-assigned ids only grow. An empty table gives an empty list, not
    // null.
    final String _sql = "select * from speak_translate_table ORDER BY speak_translate_table.id DESC";
    // The second argument is the number of bind parameters, here none. The query object is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by name once, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTranslateFromText = _cursor.getColumnIndexOrThrow("translateFromText");
      final int _cursorIndexOfTranslateToText = _cursor.getColumnIndexOrThrow("translateToText");
      final int _cursorIndexOfSourceLang = _cursor.getColumnIndexOrThrow("sourceLang");
      final int _cursorIndexOfDestinationLang = _cursor.getColumnIndexOrThrow("destinationLang");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
      // Sized to the row count up front, so adding rows never grows the list.
      final List<TblSpeakTranslate> _result = new ArrayList<TblSpeakTranslate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TblSpeakTranslate _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTranslateFromText;
        _tmpTranslateFromText = _cursor.getString(_cursorIndexOfTranslateFromText);
        final String _tmpTranslateToText;
        _tmpTranslateToText = _cursor.getString(_cursorIndexOfTranslateToText);
        final String _tmpSourceLang;
        _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
        final String _tmpDestinationLang;
        _tmpDestinationLang = _cursor.getString(_cursorIndexOfDestinationLang);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        final boolean _tmpIsFavourite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_1 != 0;
        // The arguments must follow the constructor's order: id, from text, to text, source,
        // destination, selected, favourite.
        _item = new TblSpeakTranslate(_tmpId,_tmpTranslateFromText,_tmpTranslateToText,_tmpSourceLang,_tmpDestinationLang,_tmpIsSelected,_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor and query are always freed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TblSpeakTranslate getLastRecord() {
    // The subquery picks the highest id. On an empty table MAX gives NULL, ID = NULL matches no
    // row, and the method returns null.
    final String _sql = "SELECT * FROM    speak_translate_table WHERE   ID = (SELECT MAX(ID)  FROM speak_translate_table)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTranslateFromText = _cursor.getColumnIndexOrThrow("translateFromText");
      final int _cursorIndexOfTranslateToText = _cursor.getColumnIndexOrThrow("translateToText");
      final int _cursorIndexOfSourceLang = _cursor.getColumnIndexOrThrow("sourceLang");
      final int _cursorIndexOfDestinationLang = _cursor.getColumnIndexOrThrow("destinationLang");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
      final TblSpeakTranslate _result;
      // At most one row can match, because id is the primary key. Only that first row is read.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTranslateFromText;
        _tmpTranslateFromText = _cursor.getString(_cursorIndexOfTranslateFromText);
        final String _tmpTranslateToText;
        _tmpTranslateToText = _cursor.getString(_cursorIndexOfTranslateToText);
        final String _tmpSourceLang;
        _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
        final String _tmpDestinationLang;
        _tmpDestinationLang = _cursor.getString(_cursorIndexOfDestinationLang);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        final boolean _tmpIsFavourite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_1 != 0;
        _result = new TblSpeakTranslate(_tmpId,_tmpTranslateFromText,_tmpTranslateToText,_tmpSourceLang,_tmpDestinationLang,_tmpIsSelected,_tmpIsFavourite);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TblSpeakTranslate> getAllFavouriteHistory(final boolean isFavourite) {
    // Returns favourite rows for true or non-favourite rows for false, newest first.
    final String _sql = "select * from speak_translate_table WHERE speak_translate_table.isFavourite =?  ORDER BY speak_translate_table.id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indexes start at 1. For example, true binds 1 and matches rows stored with isFavourite
    // = 1.
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavourite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTranslateFromText = _cursor.getColumnIndexOrThrow("translateFromText");
      final int _cursorIndexOfTranslateToText = _cursor.getColumnIndexOrThrow("translateToText");
      final int _cursorIndexOfSourceLang = _cursor.getColumnIndexOrThrow("sourceLang");
      final int _cursorIndexOfDestinationLang = _cursor.getColumnIndexOrThrow("destinationLang");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
      final List<TblSpeakTranslate> _result = new ArrayList<TblSpeakTranslate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TblSpeakTranslate _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTranslateFromText;
        _tmpTranslateFromText = _cursor.getString(_cursorIndexOfTranslateFromText);
        final String _tmpTranslateToText;
        _tmpTranslateToText = _cursor.getString(_cursorIndexOfTranslateToText);
        final String _tmpSourceLang;
        _tmpSourceLang = _cursor.getString(_cursorIndexOfSourceLang);
        final String _tmpDestinationLang;
        _tmpDestinationLang = _cursor.getString(_cursorIndexOfDestinationLang);
        final boolean _tmpIsSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_1 != 0;
        final boolean _tmpIsFavourite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp_2 != 0;
        _item = new TblSpeakTranslate(_tmpId,_tmpTranslateFromText,_tmpTranslateToText,_tmpSourceLang,_tmpDestinationLang,_tmpIsSelected,_tmpIsFavourite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
