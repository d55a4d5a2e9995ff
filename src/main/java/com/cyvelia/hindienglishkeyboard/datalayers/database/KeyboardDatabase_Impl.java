/*
 * Defines the single-table Room database for speak_translate_table at schema version 1.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite helper factory. The
 * delegate creates the tables, drops them, checks an existing table's shape and forwards create
 * and open events to registered callbacks. clearAllTables empties the table and compacts the file.
 * keyboardDao hands out one lazily created KeyboardDao_Impl that every caller shares.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class KeyboardDatabase_Impl extends KeyboardDatabase {
  /**
   * volatile, so a DAO published under the lock is seen fully by threads taking the unlocked path
   * in keyboardDao.
   */
  private volatile KeyboardDao _keyboardDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version. The two hash strings after the delegate are the
    // identity hash and legacy hash, which RoomOpenHelper compares with room_master_table when the
    // database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speak_translate_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `translateFromText` TEXT NOT NULL, `translateToText` TEXT NOT NULL, `sourceLang` TEXT NOT NULL, `destinationLang` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isFavourite` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row key of 42 plus OR REPLACE keeps exactly one stored hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0f7d6bbd73d7351313be488d678020a1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `speak_translate_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and invalidation tracking starts before any user callback
        // runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected table: column types, NOT NULL flags, id as primary-key position
        // 1, and no foreign keys or indices. It is compared with the table read from the file, and
        // any difference throws with both descriptions printed.
        final HashMap<String, TableInfo.Column> _columnsSpeakTranslateTable = new HashMap<String, TableInfo.Column>(7);
        _columnsSpeakTranslateTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSpeakTranslateTable.put("translateFromText", new TableInfo.Column("translateFromText", "TEXT", true, 0));
        _columnsSpeakTranslateTable.put("translateToText", new TableInfo.Column("translateToText", "TEXT", true, 0));
        _columnsSpeakTranslateTable.put("sourceLang", new TableInfo.Column("sourceLang", "TEXT", true, 0));
        _columnsSpeakTranslateTable.put("destinationLang", new TableInfo.Column("destinationLang", "TEXT", true, 0));
        _columnsSpeakTranslateTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsSpeakTranslateTable.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeakTranslateTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeakTranslateTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeakTranslateTable = new TableInfo("speak_translate_table", _columnsSpeakTranslateTable, _foreignKeysSpeakTranslateTable, _indicesSpeakTranslateTable);
        final TableInfo _existingSpeakTranslateTable = TableInfo.read(_db, "speak_translate_table");
        if (! _infoSpeakTranslateTable.equals(_existingSpeakTranslateTable)) {
          throw new IllegalStateException("Migration didn't properly handle speak_translate_table(com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate).\n"
                  + " Expected:\n" + _infoSpeakTranslateTable + "\n"
                  + " Found:\n" + _existingSpeakTranslateTable);
        }
      }
    }, "0f7d6bbd73d7351313be488d678020a1", "4e499e88b54f783994ee948b61638f9d");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name)
    .callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to speak_translate_table notify observers.
    return new InvalidationTracker(this, "speak_translate_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `speak_translate_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs. VACUUM then shrinks the file only
      // when no outer transaction is still open, because VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyboardDao keyboardDao() {
    // Double-checked locking: the fast path needs no lock, and the lock ensures only one DAO is
    // ever created.
    if (_keyboardDao != null) {
      return _keyboardDao;
    } else {
      synchronized(this) {
        if(_keyboardDao == null) {
          _keyboardDao = new KeyboardDao_Impl(this);
        }
        return _keyboardDao;
      }
    }
  }
}
