/*
 * Room's implementation of ChapDao for a single RoomDatabase. The constructor prepares an
 * insertion adapter that uses INSERT OR REPLACE and a reusable DELETE statement. insert and
 * deleteByStoryId run inside an explicit transaction. getById builds a pooled query, maps the
 * first matching row into a new DbChap and returns null when nothing matches. Every method first
 * asserts that it is not inside a suspending transaction.
 */
package net.valrotra.story.database.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChapDao_Impl implements ChapDao {
  private final androidx.room.RoomDatabase __db;

  private final EntityInsertionAdapter<DbChap> __insertionAdapterOfDbChap;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByStoryId;

  public ChapDao_Impl(@NonNull final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbChap = new EntityInsertionAdapter<DbChap>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a chapter whose link (the primary key) already exists overwrites the
        // old row instead of failing.
        return "INSERT OR REPLACE INTO `DbChap` (`link`,`content`,`title`,`story_id`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DbChap value) {
        // Null fields are bound as SQL NULL, but the table declares all four columns NOT NULL with
        // no default, so such a row makes the insert fail.
        if (value.getLink() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLink());
        }
        if (value.getContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getContent());
        }
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getStory_id() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getStory_id());
        }
      }
    };
    this.__preparedStmtOfDeleteByStoryId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same SQL as the @Query on ChapDao, with :id replaced by a positional parameter.
        final String _query = "DELETE FROM DbChap WHERE story_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ArrayList<DbChap> array) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in as one transaction, so if any row throws, endTransaction runs without
    // setTransactionSuccessful and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbChap.insert(array);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByStoryId(final String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed out for reuse, and the outer finally returns it even when
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStoryId.acquire();
    // A null id binds NULL, and story_id = NULL matches no row in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByStoryId.release(_stmt);
    }
  }

  @Override
  public DbChap getById(final String link) {
    final String _sql = "SELECT * FROM DbChap WHERE link=?";
    // Pooled query with one argument slot; it is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, link);
    }
    __db.assertNotSuspendingTransaction();
    // The two extra arguments mean the cursor is not copied and there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the result lacks that column.
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final DbChap _result;
      // Only the first row is read; since link is the primary key, there is at most one anyway.
      if (_cursor.moveToFirst()) {
        _result = new DbChap();
        final String _tmpLink;
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        _result.setLink(_tmpLink);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpStory_id;
        if (_cursor.isNull(_cursorIndexOfStoryId)) {
          _tmpStory_id = null;
        } else {
          _tmpStory_id = _cursor.getString(_cursorIndexOfStoryId);
        }
        _result.setStory_id(_tmpStory_id);
      } else {
        // No matching link gives null rather than an empty DbChap.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // ChapDao uses no type converters.
    return Collections.emptyList();
  }
}
