/*
 * Room DAO for the favorite table: an upsert, a live list sorted newest first by timestamp, lookup
 * and delete by id, and a full clear.
 */
package com.renvibex.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.renvibex.dto.FavoriteDto
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {

  @Upsert
  suspend fun insert(favoriteDto: FavoriteDto)

  /**
   * Being a Flow, the list is re-emitted when the table changes.
   */
  @Query("SELECT * FROM favorite ORDER BY `timestamp` DESC")
  fun flowList(): Flow<List<FavoriteDto>>

  @Query("SELECT * FROM favorite WHERE id = :id")
  suspend fun getById(id: String): FavoriteDto?

  @Query("DELETE FROM favorite WHERE id = :id")
  suspend fun removeById(id: String)

  @Query("DELETE FROM favorite")
  suspend fun clearAll()

}
