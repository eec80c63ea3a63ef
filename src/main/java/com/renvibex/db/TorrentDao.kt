package com.renvibex.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renvibex.dto.TorrentMetadata
import kotlinx.coroutines.flow.Flow

@Dao
interface TorrentDao {

    /**
     * REPLACE overwrites an existing row with the same key instead of failing; the row keeps its
     * hasAnythingOnDisk and selectedFiles.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(metadata: TorrentMetadata)

    /**
     * Matches the row by primary key; an unmatched key deletes nothing.
     */
    @Delete
    suspend fun delete(metadata: TorrentMetadata)

    /**
     * Null when no row has this hash.
     */
    @Query("SELECT * FROM torrentmetadata WHERE hash = :hash")
    suspend fun get(hash: String): TorrentMetadata?

    @Query("SELECT * FROM torrentmetadata")
    suspend fun getAll(): List<TorrentMetadata>

    /**
     * Reactive list of torrents bound to a movie.
     */
    @Transaction
    @Query("SELECT * FROM torrentmetadata WHERE movieId = :movieId")
    fun flowForMovieId(movieId: String): Flow<List<TorrentMetadata>>

    /**
     * Torrents together with their movies.
     */
    @Transaction
    @Query("SELECT * FROM torrentmetadata")
    suspend fun getDownloaded(): List<TorrentMetadata.WithMovie>

    /**
     * Persist which files of a torrent are selected for download.
     */
    @Query("UPDATE torrentmetadata SET selectedFiles = :selectedFiles WHERE hash = :hash")
    suspend fun updateSelectedFiles(hash: String, selectedFiles: List<Int>)
}
