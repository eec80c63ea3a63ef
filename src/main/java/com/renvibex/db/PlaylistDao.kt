/*
 * Declares Room access to the `playlist` table: upsert writes an item, two Flows watch the table,
 * and get and delete find rows by movie id, season, episode and voice.
 */
package com.renvibex.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.renvibex.dto.PlaylistItem
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    @Upsert
    suspend fun upsert(playlistItem: PlaylistItem)

    @Transaction
    @Query("SELECT * FROM playlist")
    fun flowWithData(): Flow<List<PlaylistItem.WithData>>

    @Query("SELECT * FROM playlist")
    fun flow(): Flow<List<PlaylistItem>>

    /**
     * IS is used instead of = so that null arguments match NULL columns: with season = null,
     * `season IS NULL` is true for a row with no season, while `season = NULL` would match
     * nothing.
     */
    @Query("SELECT * FROM playlist WHERE id_movie = :movieId AND season IS :season AND episode IS :episode AND voice IS :voice LIMIT 1")
    suspend fun get(movieId: String, season: String?,episode: String?, voice: String?): PlaylistItem?

    @Query("DELETE FROM playlist WHERE id = :itemId")
    suspend fun delete(itemId: Int)

    /**
     * Uses the same IS matching as get but has no LIMIT, so every row with this movie, season,
     * episode and voice is deleted.
     */
    @Query("DELETE FROM playlist WHERE id_movie = :movieId AND season IS :season AND episode IS :episode AND voice IS :voice")
    suspend fun delete(movieId: String, season: String?,episode: String?, voice: String?)

    @Query("DELETE FROM playlist")
    suspend fun clearAll()
}
