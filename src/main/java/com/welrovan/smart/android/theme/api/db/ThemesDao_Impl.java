/*
 * Stores, looks up and deletes theme records in the SQLite table `themes` through Room, converting
 * between table rows and ThemeEntity objects. The constructor builds two insert adapters, one
 * update adapter and one shared DELETE, all bound to the same RoomDatabase. The write methods run
 * those inside a transaction, so a failure partway through leaves the table as it was. Every read
 * method binds its arguments to a pooled RoomSQLiteQuery, walks the cursor, and closes the cursor
 * and releases the query in a finally block. All but the two single-column reads rebuild a full
 * ThemeEntity from each row. The four list properties are stored as strings: Converters.saveList
 * turns them into column text on write and Converters.restoreList turns that text back into lists
 * on read.
 */
package com.welrovan.smart.android.theme.api.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one RoomDatabase. All five fields are final and set once in the constructor,
 * so every call reuses the same adapters and the same delete statement rather than building new
 * ones.
 */
@SuppressWarnings("unchecked")
public final class ThemesDao_Impl implements ThemesDao {
  /**
   * Database that every adapter, transaction and query in this class uses. The write methods open
   * and close their transactions on it, and the read methods run their cursors against it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter used by insertTheme and insertOrUpdateThemes. Its INSERT OR REPLACE removes any stored
   * row that collides with the new one on a uniqueness constraint and then writes the new row in
   * its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfThemeEntity;

  /**
   * Adapter used only by insertThemes. It has the same nineteen columns and binding as the
   * replacing adapter, but INSERT OR IGNORE keeps a colliding stored row unchanged and quietly
   * drops the incoming one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfThemeEntity_1;

  /**
   * Adapter used by updateTheme. It rewrites all nineteen columns of the row whose package_name
   * equals the entity's own package name.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfThemeEntity;

  /**
   * DELETE for deleteOfSource. It must be acquired before each use and released afterwards so Room
   * can hand it out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOfSource;

  /**
   * Only wires the four statement holders to the database. Nothing is run against the table here;
   * each holder just supplies its SQL text and, where needed, how an entity fills its
   * placeholders.
   */
  public ThemesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in createQuery sets the placeholder numbers used in bind: package_name is
    // 1, version 2, and so on up to colors at 19. Adding or reordering a column means editing both
    // methods together, or values land in the wrong columns.
    this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        // The SQL has nineteen column names and nineteen question marks. The two counts have to
        // stay equal, and every slot needs a bind call below.
        return "INSERT OR REPLACE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`lastOpenTime`,`launchCount`,`fav`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills slots 1 to 19 for one entity. String properties are checked for null and written
      // with bindNull, because bindString does not take null. Primitive properties (the longs,
      // doubles and the boolean) can never be null and are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        // A null package name is written as NULL. Whether the table accepts that is decided by its
        // schema, not by this code.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        // version is a primitive long, so it has no null branch.
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        // rating and ratio are stored as SQLite REAL values through bindDouble and come back
        // through getDouble.
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        // time is the first sort key of every list query, so the value written here decides where
        // the theme appears in those lists.
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        // The usage counters are copied from the entity as they are. Through the replacing
        // adapter, an incoming entity therefore overwrites whatever counters the stored row had.
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        final int _tmp;
        // SQLite has no boolean type, so fav is stored as integer 1 or 0. Readers turn any
        // non-zero value back into true.
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final String _tmp_1;
        // Each list is flattened into one string by Converters.saveList. If that call returns
        // null, the column gets NULL rather than text.
        _tmp_1 = Converters.saveList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        // colors is the last slot, 19. It must stay aligned with the last column named in
        // createQuery.
        _tmp_4 = Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    // Second insertion adapter. Its binding mirrors the replacing adapter line for line; only the
    // conflict clause in createQuery differs.
    this.__insertionAdapterOfThemeEntity_1 = new EntityInsertionAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: when the new row would collide with a stored row on a unique constraint, the
        // statement changes nothing. Repeating an insert of the same theme therefore keeps the
        // stored lastOpenTime, launchCount and fav instead of resetting them.
        return "INSERT OR IGNORE INTO `themes`(`package_name`,`version`,`name`,`thumb`,`downloads`,`rating`,`ratio`,`time`,`url`,`icon`,`promo`,`source`,`lastOpenTime`,`launchCount`,`fav`,`tags`,`screens`,`target`,`colors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        final int _tmp;
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final String _tmp_1;
        // Tags are saved through the same converter whose output the tag queries later match with
        // GLOB. Patterns therefore run against the single text string saveList produced, not
        // against individual list items.
        _tmp_1 = Converters.saveList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    // Update adapter. Its bind fills the nineteen SET values first and then the WHERE key, twenty
    // placeholders in all.
    this.__updateAdapterOfThemeEntity = new EntityDeletionOrUpdateAdapter<ThemeEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR IGNORE skips a row whose new values would break a constraint instead of
        // failing the statement. The SET and the WHERE both take getPackageName, so updateTheme
        // cannot rename a row. An entity whose package name is not stored updates nothing.
        return "UPDATE OR IGNORE `themes` SET `package_name` = ?,`version` = ?,`name` = ?,`thumb` = ?,`downloads` = ?,`rating` = ?,`ratio` = ?,`time` = ?,`url` = ?,`icon` = ?,`promo` = ?,`source` = ?,`lastOpenTime` = ?,`launchCount` = ?,`fav` = ?,`tags` = ?,`screens` = ?,`target` = ?,`colors` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeEntity value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        stmt.bindLong(2, value.getVersion());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getThumb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumb());
        }
        stmt.bindLong(5, value.getDownloads());
        stmt.bindDouble(6, value.getRating());
        stmt.bindDouble(7, value.getRatio());
        stmt.bindLong(8, value.getTime());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIcon());
        }
        if (value.getPromo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPromo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSource());
        }
        stmt.bindLong(13, value.getLastOpenTime());
        stmt.bindLong(14, value.getLaunchCount());
        final int _tmp;
        _tmp = value.isFav() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final String _tmp_1;
        _tmp_1 = Converters.saveList(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.saveList(value.getScreens());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.saveList(value.getTarget());
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.saveList(value.getColors());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        // Slot 20 is the WHERE key. A null package name binds NULL, and package_name = NULL is
        // never true in SQL, so such an entity changes no row.
        if (value.getPackageName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPackageName());
        }
      }
    };
    // DELETE keyed on one source value, with a single placeholder. Room keeps it so repeated
    // deleteOfSource calls can reuse one prepared statement instead of preparing a new one each
    // time.
    this.__preparedStmtOfDeleteOfSource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM themes WHERE source=?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one theme inside its own transaction. setTransactionSuccessful is reached
   * only if insert returns normally. On an exception it is skipped, and endTransaction in the
   * finally block rolls the write back. endTransaction must run on every path, or the transaction
   * would stay open on this database.
   */
  @Override
  public void insertTheme(final ThemeEntity theme) {
    __db.beginTransaction();
    try {
      // This is the single-entity overload of insert. The batch methods below call the list
      // overload, which puts each element through the same bind.
      __insertionAdapterOfThemeEntity.insert(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds a batch through the ignoring adapter in one transaction. Themes that collide with stored
   * rows stay as stored, and the rest are added. Example: with rows A and B stored, the list [B',
   * C] leaves A and the old B untouched and adds C. Because the whole list shares one transaction,
   * an exception on any element also rolls back the elements before it.
   */
  @Override
  public void insertThemes(final List<ThemeEntity> themes) {
    __db.beginTransaction();
    try {
      // Elements are bound and executed one after another within the surrounding transaction. An
      // empty list runs no statement and the empty transaction still commits.
      __insertionAdapterOfThemeEntity_1.insert(themes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction shape as insertThemes, but through the replacing adapter, so colliding rows
   * are overwritten with every column of the incoming entity, counters and fav included. Example:
   * with rows A and B stored, the list [B', C] leaves A, replaces B with B' and adds C.
   */
  @Override
  public void insertOrUpdateThemes(final List<ThemeEntity> themes) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfThemeEntity.insert(themes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row that has the entity's package name, inside a transaction that
   * rolls back if handle throws. handle reports how many rows it changed, but that count is not
   * returned, so callers cannot tell an update from a miss.
   */
  @Override
  public void updateTheme(final ThemeEntity theme) {
    __db.beginTransaction();
    try {
      __updateAdapterOfThemeEntity.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose source equals the argument and returns how many rows were removed. The
   * statement is acquired before the transaction opens and released only after endTransaction,
   * both in the finally block, so it goes back to Room even when the delete or the commit throws.
   */
  @Override
  public int deleteOfSource(final String source) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfSource.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null source binds NULL. Because source = NULL never holds in SQL, the delete then
      // matches nothing and the method returns 0.
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, source);
      }
      // executeUpdateDelete gives the number of rows the DELETE removed. It is returned to the
      // caller only after the finally block has ended the transaction and released the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is handed back only once the
      // transaction has finished, whether it committed or rolled back.
      __preparedStmtOfDeleteOfSource.release(_stmt);
    }
  }

  /**
   * Reads the whole table, ordered by time with the largest first and ties broken by fewer
   * downloads first. Example: rows (time 5, downloads 10), (time 5, downloads 3) and (time 9,
   * downloads 1) come back as (9,1), (5,3), (5,10). No transaction is opened; the query runs
   * directly on the database.
   */
  @Override
  public List<ThemeEntity> getAllThemes() {
    // Rows equal on both time and downloads come back in an order SQLite does not fix, so callers
    // should not rely on it.
    final String _sql = "SELECT * from themes ORDER BY time DESC, downloads ASC";
    // The second argument is the number of bind slots. This query has no placeholders, so it is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is missing, so a schema change that drops or
      // renames a column fails here rather than silently filling the wrong field.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Sizing the list to the cursor's row count avoids regrowth. An empty table gives an empty
      // list, never null.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      // The cursor starts before the first row, so each pass of moveToNext reads exactly one row,
      // and the loop stops after the last.
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        // Numeric columns are read with the getter that fits their Java type: getLong for version,
        // downloads, time and lastOpenTime, getInt for launchCount, and getDouble for rating and
        // ratio.
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        // Any non-zero integer counts as true, which matches the 1 or 0 the adapters write.
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        // Each list column's stored text goes back through Converters.restoreList. What a NULL
        // column becomes is decided by that converter.
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      // A new list is built on every call, so changing it does not touch the table or other
      // callers' results.
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit, including when mapping throws.
      // release returns the RoomSQLiteQuery to Room's pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose tags text matches a GLOB pattern, or whose package name or name matches a
   * LIKE pattern, in the usual time and downloads order. Neither pattern gets wildcards here, so
   * callers must supply them. Example: tagQuery '*new*' becomes '*NEW*' through UPPER and matches
   * any tags text containing NEW. pkgQuery 'clock%' matches package names and names that begin
   * with clock. GLOB is case-sensitive, while LIKE ignores ASCII case by default in SQLite.
   */
  @Override
  public List<ThemeEntity> searchTheme(final String tagQuery, final String pkgQuery) {
    final String _sql = "SELECT * from themes WHERE tags GLOB UPPER(?) OR package_name LIKE ? OR name LIKE ? ORDER BY time DESC, downloads ASC";
    // Three slots: the tag pattern goes in 1, and pkgQuery fills both 2 and 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null tagQuery binds NULL. UPPER(NULL) and GLOB NULL both yield NULL, so the tag branch of
    // the OR matches no row, while the LIKE branches can still match.
    if (tagQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagQuery);
    }
    // pkgQuery is bound twice, once for the package_name LIKE and once for the name LIKE, with the
    // index set explicitly for each slot.
    _argIndex = 2;
    if (pkgQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgQuery);
    }
    _argIndex = 3;
    // A null pkgQuery likewise disables both LIKE branches. With both arguments null, the result
    // is an empty list.
    if (pkgQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgQuery);
    }
    // The query runs only after all three slots are filled, so the statement sees every argument.
    final Cursor _cursor = __db.query(_statement);
    try {
      // SELECT * means the column set follows the table schema, which is why positions are
      // resolved by name rather than assumed.
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Rows are appended in cursor order, so the ORDER BY in the SQL is the order the caller
      // sees.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite its parameter name, this compares pkgQuery with the name column using plain =, with no
   * wildcards. Several themes can share a name, so a list comes back, sorted like the other lists.
   * A null argument binds NULL, and name = NULL never holds, so the result is then empty.
   */
  @Override
  public List<ThemeEntity> searchThemeByName(final String pkgQuery) {
    final String _sql = "SELECT * from themes WHERE name = ? ORDER BY time DESC, downloads ASC";
    // One slot, matching the single question mark in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgQuery);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      // A name matching no row leaves the cursor empty, the loop never runs, and the empty list is
      // returned.
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like the tag half of searchTheme, but the pattern is bound exactly as given, with no
   * UPPER, so its case must match the stored tags text. Example: '*NEW*' finds the same rows as
   * getNewThemes, while '*new*' finds only tags text with lower-case new. A pattern without * must
   * equal the whole tags string.
   */
  @Override
  public List<ThemeEntity> getTagThemes(final String tagQuery) {
    final String _sql = "SELECT * from themes WHERE tags GLOB ? ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, and GLOB NULL never matches, so the method then returns an empty
    // list.
    if (tagQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tagQuery);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fixed-pattern form of getTagThemes. It returns themes whose tags text contains RECOM in upper
   * case anywhere, since GLOB's * matches any run of characters, including none.
   */
  @Override
  public List<ThemeEntity> getNotificationsThemes() {
    final String _sql = "SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC";
    // No bind slots, because the pattern is written into the SQL as a literal.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Apart from the WHERE clause, the mapping into ThemeEntity is identical to getAllThemes. A
      // column change has to be applied to every one of these loops.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose tags text contains PROMO in upper case. GLOB is case-sensitive, so
   * lower-case promo in the stored text does not match.
   */
  @Override
  public List<ThemeEntity> getPromoThemes() {
    final String _sql = "SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // An empty result still yields a non-null list, so callers can iterate without a check.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose tags text contains TOP. The match runs over the whole stored string, so
   * TOP inside a longer word in that text also counts.
   */
  @Override
  public List<ThemeEntity> getTopThemes() {
    final String _sql = "SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      // Each row becomes its own new ThemeEntity; no entity is shared between rows or between
      // calls.
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose tags text contains NEW in upper case, ordered by time with the largest
   * first, like the other lists.
   */
  @Override
  public List<ThemeEntity> getNewThemes() {
    final String _sql = "SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // The list capacity comes from the row count the cursor reports before iteration starts.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns themes whose tags text contains PRO in upper case, anywhere in the stored string,
   * using the same ordering as the other tag lists.
   */
  @Override
  public List<ThemeEntity> getPROThemes() {
    final String _sql = "SELECT * from themes WHERE tags GLOB '*PRO*' ORDER BY time DESC, downloads ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Mapping follows the same nineteen setters in the same order as every other full-row read.
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThemeEntity _item;
        _item = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _item.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _item.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _item.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _item.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _item.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _item.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _item.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _item.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _item.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _item.setColors(_tmpColors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one theme by exact package name. It uses moveToFirst instead of a loop, so if several
   * rows share the name, only the first row the cursor returns is mapped. With no match, or a null
   * argument (package_name = NULL never holds), it returns null, so callers must check the result.
   */
  @Override
  public ThemeEntity getThemeByPackage(final String packageName) {
    final String _sql = "SELECT * from themes where package_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
      final int _cursorIndexOfDownloads = _cursor.getColumnIndexOrThrow("downloads");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfRatio = _cursor.getColumnIndexOrThrow("ratio");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfPromo = _cursor.getColumnIndexOrThrow("promo");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
      final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
      final int _cursorIndexOfLaunchCount = _cursor.getColumnIndexOrThrow("launchCount");
      final int _cursorIndexOfFav = _cursor.getColumnIndexOrThrow("fav");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfScreens = _cursor.getColumnIndexOrThrow("screens");
      final int _cursorIndexOfTarget = _cursor.getColumnIndexOrThrow("target");
      final int _cursorIndexOfColors = _cursor.getColumnIndexOrThrow("colors");
      // Declared final and assigned on exactly one of the two branches below.
      final ThemeEntity _result;
      // moveToFirst returns false on an empty cursor, which selects the null branch.
      if(_cursor.moveToFirst()) {
        _result = new ThemeEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpThumb;
        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
        _result.setThumb(_tmpThumb);
        final long _tmpDownloads;
        _tmpDownloads = _cursor.getLong(_cursorIndexOfDownloads);
        _result.setDownloads(_tmpDownloads);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final double _tmpRatio;
        _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
        _result.setRatio(_tmpRatio);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.setIcon(_tmpIcon);
        final String _tmpPromo;
        _tmpPromo = _cursor.getString(_cursorIndexOfPromo);
        _result.setPromo(_tmpPromo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result.setSource(_tmpSource);
        final long _tmpLastOpenTime;
        _tmpLastOpenTime = _cursor.getLong(_cursorIndexOfLastOpenTime);
        _result.setLastOpenTime(_tmpLastOpenTime);
        final int _tmpLaunchCount;
        _tmpLaunchCount = _cursor.getInt(_cursorIndexOfLaunchCount);
        _result.setLaunchCount(_tmpLaunchCount);
        final boolean _tmpFav;
        _tmpFav = _cursor.getInt(_cursorIndexOfFav) != 0;
        _result.setFav(_tmpFav);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        final List<String> _tmpTags;
        _tmpTags = Converters.restoreList(_tmp);
        _result.setTags(_tmpTags);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScreens);
        final List<String> _tmpScreens;
        _tmpScreens = Converters.restoreList(_tmp_1);
        _result.setScreens(_tmpScreens);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfTarget);
        final List<String> _tmpTarget;
        _tmpTarget = Converters.restoreList(_tmp_2);
        _result.setTarget(_tmpTarget);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfColors);
        final List<String> _tmpColors;
        _tmpColors = Converters.restoreList(_tmp_3);
        _result.setColors(_tmpColors);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a single-row lookup returns null.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the raw tags column of every row, in whatever order SQLite yields, without sorting or
   * removing duplicates. The strings are the saveList form as stored, not lists restored through
   * Converters.restoreList, so callers that need tag items must split or convert them themselves.
   */
  @Override
  public List<String> getTags() {
    final String _sql = "SELECT tags from themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list size equals the table's row count, one entry per row.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is correct because the SELECT names a single column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Collects the name column of every row, unsorted and not de-duplicated. Two themes with the
   * same name give two entries, and the list length equals the number of rows.
   */
  @Override
  public List<String> getThemeNames() {
    final String _sql = "SELECT name from themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // As in getTags, the single selected column sits at index 0.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The same close-then-release cleanup as the other reads, run whether or not the loop
      // finishes normally.
      _cursor.close();
      _statement.release();
    }
  }
}
