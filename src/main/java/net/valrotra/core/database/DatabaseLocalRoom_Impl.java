/*
 * Implements the Room database for a single `Data` table of TEXT key/value rows with `key` as
 * primary key. createOpenHelper wraps a version-1 delegate in a RoomOpenHelper. That delegate
 * creates, validates and drops the table and forwards lifecycle events to any registered
 * callbacks. The platform helper factory then opens it. dao() hands out one shared AppDao_Impl
 * bound to this database, and clearAllTables removes every row. The invalidation tracker watches
 * only `Data`, so writes there can notify observers.
 */
package net.valrotra.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import config.AppDao;
import config.AppDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseLocalRoom_Impl extends DatabaseLocalRoom {
    /**
     * Null until the first dao() call; after that every call returns this same instance.
     */
    private volatile AppDao dao;

    /**
     * Deletes all rows rather than dropping the table, so the schema stays valid for later use.
     */
    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room throws here when called on the main thread, because the work below blocks on disk.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through the RoomDatabase methods rather than the raw database
            // so Room's invalidation bookkeeping takes part.
            super.beginTransaction();
            database.execSQL("DELETE FROM `Data`");
            super.setTransactionSuccessful();
        } finally {
            // In finally, endTransaction rolls the delete back if setTransactionSuccessful was not
            // reached.
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file before VACUUM shrinks
            // it; the returned cursor is closed at once.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps the DAO class to the converter classes it needs, so Room can check they were supplied
     * when the database is built.
     */
    @Override // androidx.room.RoomDatabase
    protected Map getRequiredTypeConverters() {
        HashMap _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(AppDao.class, AppDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so `Data` is the only tracked table.
        HashMap _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Data");
    }

    @Override
    public AppDao dao() {
        AppDao dataDao;
        // This is double-checked lazy creation. The volatile field lets this unlocked read see a
        // fully built DAO, and at most one AppDao_Impl is created.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new AppDao_Impl(this);
            }
            dataDao = this.dao;
        }
        return dataDao;
    }

    /**
     * No automatic migrations; the map argument is ignored.
     */
    @Override
    public List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 1 is the schema version. The two strings after the delegate are hashes checked against
        // room_master_table to detect a schema change; the first equals the identity_hash written
        // in createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Used on destructive migration: the table is dropped, then each callback is told.
                // mCallbacks is null when none were registered.
                database.execSQL("DROP TABLE IF EXISTS `Data`");
                if (DatabaseLocalRoom_Impl.this.mCallbacks != null) {
                    Iterator it = DatabaseLocalRoom_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(database);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase database) {
                // Only notifies callbacks; creating the tables is left to createAllTables.
                if (DatabaseLocalRoom_Impl.this.mCallbacks != null) {
                    Iterator it = DatabaseLocalRoom_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(database);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                // Expected columns must mirror the CREATE TABLE in createAllTables(): both are TEXT
                // NOT NULL, and `key` is primary-key position 1.
                HashMap _columnsData = new HashMap(2);
                _columnsData.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
                _columnsData.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                HashSet _foreignKeysData = new HashSet(0);
                HashSet _indicesData = new HashSet(0);
                // The expected TableInfo is compared with what TableInfo.read finds on disk. Any
                // difference in columns, types, nullability, key position, foreign keys or indices
                // gives an invalid result carrying both descriptions.
                TableInfo _infoData = new TableInfo("Data", _columnsData, _foreignKeysData, _indicesData);
                TableInfo _existingData = TableInfo.read(database, "Data");
                if (!_infoData.equals(_existingData)) {
                    return new RoomOpenHelper.ValidationResult(false, "Data(net.valrotra.core.database.Data).\n Expected:\n" + _infoData + "\n Found:\n" + _existingData);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase database) {
                // IF NOT EXISTS lets this run on a database that already has the tables without
                // failing.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Data` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on fixed id 42 keeps one identity row, overwritten rather than
                // duplicated.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5488213fff925d51c6e51bcd9da938ab')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase database) {
                // The handle and invalidation tracker are set up before callbacks run, so a
                // callback that uses the database finds them ready.
                DatabaseLocalRoom_Impl.this.mDatabase = database;
                DatabaseLocalRoom_Impl.this.internalInitInvalidationTracker(database);
                if (DatabaseLocalRoom_Impl.this.mCallbacks != null) {
                    Iterator it = DatabaseLocalRoom_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(database);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase database) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase database) {
                // Clears FTS sync triggers before any migration steps run.
                DBUtil.dropFtsSyncTriggers(database);
            }
        }, "5488213fff925d51c6e51bcd9da938ab", "5b3b6e730de8babde6f0f9968151d9e8");
        // The RoomOpenHelper is the platform helper's callback, so create, upgrade and open events
        // from SQLite reach the delegate above.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(openHelper).build();
        return databaseConfiguration.sqliteOpenHelperFactory.create(config);
    }
}
