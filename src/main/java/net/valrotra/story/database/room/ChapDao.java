/*
 * Room DAO for DbChap rows: insert a list, delete all chapters of one story_id, and look up one
 * chapter by its link.
 */
package net.valrotra.story.database.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;

@Dao
public interface ChapDao {

  @Insert void insert(ArrayList<DbChap> array);

  @Query("DELETE FROM DbChap WHERE story_id=:id") void deleteByStoryId(String id);

  @Query("SELECT * FROM DbChap WHERE link=:link") DbChap getById(String link);
}
