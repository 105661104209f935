/*
 * Implements AppDao directly over a RoomDatabase. insert writes through an EntityInsertionAdapter
 * inside its own transaction. get runs a one-parameter query and maps the first row to a
 * KeyValuePair. Both methods first assert that they are not running inside a suspending
 * transaction.
 */
package config;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.config.KeyValuePair;
import java.util.Collections;
import java.util.List;

/**
 * AppDao over the table `Data`, written the way Room 2.6.1 generates it.
 */
public final class AppDao_Impl implements AppDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValuePair> __insertionAdapterOfKeyValuePair;

  public AppDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValuePair = new EntityInsertionAdapter<KeyValuePair>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a second insert of the same key replace the existing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `Data` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final KeyValuePair entity) {
        // Indexes start at 1 and follow the column order in createQuery: key first, then value.
        statement.bindString(1, entity.getKey());
        statement.bindString(2, entity.getValue());
      }
    };
  }

  @Override
  public void insert(final KeyValuePair data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValuePair.insert(data);
      // If setTransactionSuccessful is not reached, endTransaction in the finally block rolls the
      // insert back, so an exception from the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public KeyValuePair get(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Data WHERE `key` = ?", 1);
    _statement.bindString(1, key);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      return _cursor.moveToFirst() ? new KeyValuePair(_cursor.getString(_cursorIndexOfKey), _cursor.getString(_cursorIndexOfValue)) : null;
    } finally {
      // The cursor is closed and the pooled statement released on every path, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
