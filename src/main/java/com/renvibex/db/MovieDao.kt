/*
 * Room DAO for MovieDto rows and per-episode WatchedPart rows. The Flow queries re-emit when their
 * table changes, and clearAll runs the two delete queries together.
 */
package com.renvibex.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.renvibex.dto.MovieDto
import com.renvibex.dto.WatchedPart
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieDao {
    @Upsert
    suspend fun upsert(movieDto: MovieDto)

    @Query("SELECT * FROM MovieDto WHERE id IN (:ids)")
    suspend fun getMoviesById(ids: List<String>): List<MovieDto>

    @Query("SELECT * FROM MovieDto WHERE id = :id")
    suspend fun getMovie(id: String): MovieDto?

    @Query("SELECT * FROM MovieDto WHERE translationId = :collapseId")
    suspend fun getMovieByCollapseId(collapseId: String): MovieDto?

    @Query("SELECT * FROM movieDto WHERE watchedTimestamp > 0 ORDER BY watchedTimestamp DESC")
    fun getWatched(): Flow<List<MovieDto>>

    /**
     * Only updates an existing row; if no row has this id, nothing changes. The default is the
     * call time in milliseconds, which is above 0, so getWatched will list the movie.
     */
    @Query("UPDATE movieDto SET watchedTimestamp = :timestamp WHERE id = :id")
    suspend fun updateWatchedTimestamp(id: String, timestamp: Long = System.currentTimeMillis())

    /**
     * Deletes entire movie rows marked with -1, not just their timestamps.
     */
    @Query("DELETE FROM movieDto WHERE watchedTimestamp = -1")
    suspend fun clearWatchedTimestamps()

    @Upsert
    suspend fun upsertWatchedPart(watchedPart: WatchedPart)

    @Query("SELECT * FROM watchedParts WHERE movieId = :movieId")
    fun getWatchedParts(movieId: String): Flow<List<WatchedPart>>

    @Query("SELECT * FROM watchedParts WHERE movieId = :movieId AND season = :season AND episode = :episode")
    suspend fun getWatchedPart(movieId: String, season: String, episode: String): WatchedPart?

    @Query("DELETE FROM watchedParts")
    suspend fun clearWatchedParts()

    /**
     * Runs both deletes in one transaction, so they commit or roll back together.
     */
    @Transaction
    suspend fun clearAll() {
        clearWatchedTimestamps()
        clearWatchedParts()
    }
}
