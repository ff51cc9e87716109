/*
 * Implements SourceDao on the RoomDatabase it is built with. The constructor prepares an insert
 * adapter and a reusable delete statement. Writes run inside a database transaction, while
 * getSourceTime runs a one-off query and turns a missing row into 0.
 */
package com.welrovan.smart.android.theme.api.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data-access implementation for the sources table, in the form of ThemesDao_Impl.
 */
@SuppressWarnings("unchecked")
public final class SourceDao_Impl implements SourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSource;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOfUrl;

  public SourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the Source getters in the column order of the INSERT text. Changing one list without
    // the other shifts values into the wrong columns.
    this.__insertionAdapterOfSource = new EntityInsertionAdapter<Source>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sources`(`url`,`time`,`deleted`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Source value) {
        stmt.bindString(1, value.getUrl());
        stmt.bindLong(2, value.getTime());
        // The boolean is stored as INTEGER 1 or 0 because the deleted column is NOT NULL.
        stmt.bindLong(3, value.isDeleted() ? 1 : 0);
      }
    };
    // One compiled statement is shared across calls. Each use must acquire it and then release it.
    this.__preparedStmtOfDeleteOfUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM sources WHERE url = ?";
      }
    };
  }

  @Override
  public void insertSource(final Source source) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSource.insert(source);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOfUrl(final String url) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfUrl.acquire();
    __db.beginTransaction();
    try {
      // A null url binds NULL, and url = NULL matches no row in SQL, so the call deletes nothing
      // and returns 0.
      if (url == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, url);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so another caller cannot rebind
      // it while it is still in use.
      __preparedStmtOfDeleteOfUrl.release(_stmt);
    }
  }

  @Override
  public long getSourceTime(final String url) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT time FROM sources WHERE url = ?", 1);
    if (url == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // With no matching row the result is 0. An unknown url and a stored time of 0 therefore look
      // the same to callers.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
