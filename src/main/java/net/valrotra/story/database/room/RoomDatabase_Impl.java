/*
 * Room database implementation with one table, DbChap, at schema version 1. createOpenHelper wires
 * a RoomOpenHelper delegate that creates, drops and checks that table, and passes create, open and
 * destructive-migration events to the registered callbacks. On open, the database is stored in
 * mDatabase and the invalidation tracker is set up for DbChap. clearAllTables empties the table,
 * then checkpoints and vacuums. chapDao creates a single ChapDao_Impl lazily with double-checked
 * locking.
 */
package net.valrotra.story.database.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends RoomDatabase {
  // volatile so that a DAO stored under the lock is seen whole by threads that read it without the
  // lock.
  private volatile ChapDao _chapDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(
      @NonNull final DatabaseConfiguration configuration) {
    // The first hash must equal the one createAllTables writes to room_master_table. Both change
    // whenever the schema changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // link is the primary key and every column is NOT NULL; onValidateSchema expects exactly
        // these columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DbChap` (`link` TEXT NOT NULL, `content` TEXT NOT NULL, `title` TEXT NOT NULL, `story_id` TEXT NOT NULL, PRIMARY KEY(`link`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 means INSERT OR REPLACE always keeps a single hash row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c9ad611cbd4fbfeceb0a28f21de872b')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used on destructive migration: the table is dropped first, then callbacks are told
        // through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `DbChap`");
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = RoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = RoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker starts and before callbacks run, so both see the
        // open database.
        RoomDatabase_Impl.this.mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends androidx.room.RoomDatabase.Callback> _callbacks = RoomDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // FTS sync triggers are removed before any migration; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsDbChap = new HashMap<String, TableInfo.Column>(4);
        // Arguments: name, type, notNull, primary key position (1 for link, 0 for the rest), no
        // default, created from the entity.
        _columnsDbChap.put("link", new TableInfo.Column("link", "TEXT", true, 1, null, 1));
        _columnsDbChap.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsDbChap.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDbChap.put("story_id", new TableInfo.Column("story_id", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbChap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbChap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbChap = new TableInfo("DbChap", _columnsDbChap, _foreignKeysDbChap, _indicesDbChap);
        final TableInfo _existingDbChap = TableInfo.read(db, "DbChap");
        // Any difference between the expected and actual table returns false with both
        // descriptions, and Room fails the open with that text.
        if (!_infoDbChap.equals(_existingDbChap)) {
          return new RoomOpenHelper.ValidationResult(false, "DbChap(net.valrotra.story.database.room.DbChap).\n"
                  + " Expected:\n" + _infoDbChap + "\n"
                  + " Found:\n" + _existingDbChap);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9c9ad611cbd4fbfeceb0a28f21de872b", "6dfb975b279b658c0d120c67935aea23");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the real helper under the configured database name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only DbChap is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DbChap");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE empties the table but keeps its schema.
      _db.execSQL("DELETE FROM `DbChap`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and the VACUUM run after the transaction has ended, whether or not the
      // delete succeeded. VACUUM runs only when inTransaction() returns false.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The empty list from ChapDao_Impl records that ChapDao needs no converters.
    _typeConvertersMap.put(ChapDao.class, ChapDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty: schema changes come with no automatic migrations.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ChapDao chapDao() {
    // Fast path without locking once the DAO exists.
    if (_chapDao != null) {
      return _chapDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two racing threads cannot each create a DAO.
        if(_chapDao == null) {
          _chapDao = new ChapDao_Impl(this);
        }
        return _chapDao;
      }
    }
  }
}
