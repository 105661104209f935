/*
 * Generic Room DAO giving insert, update and delete for one entity or many; Room generates the SQL
 * for each entity type.
 */
package net.valrotra.story.database.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Update;

/**
 * Base data access object for Room.
 */
@Dao
public interface BaseDao<T> {

  @Insert void insert(T t);

  @Insert void insert(T... t);

  @Update void update(T t);

  @Update void update(T... t);

  @Delete void delete(T t);

  @Delete void delete(T[] t);
}
