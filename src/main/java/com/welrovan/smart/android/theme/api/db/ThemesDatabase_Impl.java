/*
 * Opens the themes database for ThemesDatabase at schema version 1. On first open it creates the
 * themes and sources tables. On every open it checks that the live tables match the entity fields
 * column by column. It also lazily builds one ThemesDao_Impl and one SourceDao_Impl per database.
 * The column lists in createAllTables and onValidateSchema must change together with ThemeEntity
 * and Source.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation, in the form Room generates it: found by Room.databaseBuilder by
 * name, creates and checks both tables and builds the two DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemesDatabase_Impl extends ThemesDatabase {
  // Written into Room's master table when the tables are created and passed to RoomOpenHelper as
  // both hashes it checks on open.
  private static final String IDENTITY_HASH = "db9f27155c4b28819896d46f1a6ee274";

  // volatile so the double-checked locking in themesDao sees a fully built DAO.
  private volatile ThemesDao _themesDao;

  private volatile SourceDao _sourceDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 must equal the version in the @Database annotation on ThemesDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // List columns are nullable TEXT holding JSON arrays. Booleans and counts are NOT NULL
        // INTEGER, and package_name is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `themes` (`package_name` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT, `thumb` TEXT, `downloads` INTEGER NOT NULL, `rating` REAL NOT NULL, `ratio` REAL NOT NULL, `time` INTEGER NOT NULL, `url` TEXT, `icon` TEXT, `promo` TEXT, `source` TEXT, `lastOpenTime` INTEGER NOT NULL, `launchCount` INTEGER NOT NULL, `fav` INTEGER NOT NULL, `tags` TEXT, `screens` TEXT, `target` TEXT, `colors` TEXT, PRIMARY KEY(`package_name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sources` (`url` TEXT NOT NULL, `time` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Records the identity hash so later opens can compare against it.
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Room drops and recreates the tables through these methods when it migrates
        // destructively, as ThemesDatabase asks with fallbackToDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `themes`");
        db.execSQL("DROP TABLE IF EXISTS `sources`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // RoomDatabase keeps this handle for its own use before the invalidation tracker starts on
        // it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each spec follows the format of table(). For example, "package_name TEXT 1 1" is NOT
        // NULL and first in the primary key, while "name TEXT 0 0" is nullable and not a key.
        final TableInfo _infoThemes = table("themes", "package_name TEXT 1 1", "version INTEGER 1 0",
            "name TEXT 0 0", "thumb TEXT 0 0", "downloads INTEGER 1 0", "rating REAL 1 0",
            "ratio REAL 1 0", "time INTEGER 1 0", "url TEXT 0 0", "icon TEXT 0 0", "promo TEXT 0 0",
            "source TEXT 0 0", "lastOpenTime INTEGER 1 0", "launchCount INTEGER 1 0",
            "fav INTEGER 1 0", "tags TEXT 0 0", "screens TEXT 0 0", "target TEXT 0 0",
            "colors TEXT 0 0");
        final TableInfo _existingThemes = TableInfo.read(db, "themes");
        // Any difference in a column's name, type, nullability or key position fails validation,
        // and the message lists the expected and found tables.
        if (!_infoThemes.equals(_existingThemes)) {
          return new RoomOpenHelper.ValidationResult(false, "themes(com.welrovan.smart.android.theme.api.db.ThemeEntity).\n"
              + " Expected:\n" + _infoThemes + "\n" + " Found:\n" + _existingThemes);
        }
        // The url column is the primary key of sources, matching the @PrimaryKey on Source.
        final TableInfo _infoSources = table("sources", "url TEXT 1 1", "time INTEGER 1 0", "deleted INTEGER 1 0");
        final TableInfo _existingSources = TableInfo.read(db, "sources");
        if (!_infoSources.equals(_existingSources)) {
          return new RoomOpenHelper.ValidationResult(false, "sources(com.welrovan.smart.android.theme.api.db.Source).\n"
              + " Expected:\n" + _infoSources + "\n" + " Found:\n" + _existingSources);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Each column is "name type notNull primaryKeyPosition".
   */
  private static TableInfo table(final String name, final String... columns) {
    // Each spec must split into exactly four space-separated parts. The third part "1" means NOT
    // NULL, and the fourth is parsed as the primary-key position.
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
    for (String column : columns) {
      final String[] _parts = column.split(" ");
      _columns.put(_parts[0], new TableInfo.Column(_parts[0], _parts[1], _parts[2].equals("1"), Integer.parseInt(_parts[3]), null, TableInfo.CREATED_FROM_ENTITY));
    }
    // The expected tables have no foreign keys or indices, so an existing table that has any fails
    // validation.
    return new TableInfo(name, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are tracked, so writes to either notify Room observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "themes", "sources");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both tables are emptied in one transaction, so a failure leaves neither half-cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `themes`");
      _db.execSQL("DELETE FROM `sources`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends. VACUUM runs only if no outer
      // transaction remains open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Converters has static methods only, so no converter instance has to be provided.
   */
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters has only static methods, so neither DAO needs a converter instance.
    _typeConvertersMap.put(ThemesDao.class, new ArrayList<Class<?>>());
    _typeConvertersMap.put(SourceDao.class, new ArrayList<Class<?>>());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist. A version change falls back to the destructive path.
    return new ArrayList<Migration>();
  }

  @Override
  public ThemesDao themesDao() {
    // Double-checked locking makes one DAO per database instance, even when several threads call
    // this at once.
    if (_themesDao != null) {
      return _themesDao;
    } else {
      synchronized(this) {
        if(_themesDao == null) {
          _themesDao = new ThemesDao_Impl(this);
        }
        return _themesDao;
      }
    }
  }

  @Override
  public SourceDao sourceDao() {
    if (_sourceDao != null) {
      return _sourceDao;
    } else {
      synchronized(this) {
        if(_sourceDao == null) {
          _sourceDao = new SourceDao_Impl(this);
        }
        return _sourceDao;
      }
    }
  }
}
