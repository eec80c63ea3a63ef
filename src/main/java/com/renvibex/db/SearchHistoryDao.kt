/*
 * Room data access for saved search queries: upsert one, stream the newest up to a limit by
 * descending id, or delete all.
 */
package com.renvibex.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.renvibex.dto.HistoryDto
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    @Upsert(entity = HistoryDto::class)
    suspend fun upsert(historyDto: HistoryDto)

    @Query("SELECT * FROM HistoryDto ORDER BY `id` DESC LIMIT :limit")
    fun getRecent(limit: Int): Flow<List<HistoryDto>>

    @Query("DELETE FROM HistoryDto")
    suspend fun clear()
}
