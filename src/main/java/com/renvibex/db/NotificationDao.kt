/*
 * Declares NotificationDto database access: replacing inserts, reading all rows once or as a
 * stream, and lookup or deletion by id.
 */
package com.renvibex.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.renvibex.dto.NotificationDto

import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    /**
     * Inserting an existing primary key replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: NotificationDto)

    /**
     * Every list item follows the same replace rule, so an existing key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertList(list: List<NotificationDto>)

    /**
     * The Flow emits the whole table again after NotificationDto changes.
     */
    @Query("SELECT * FROM NotificationDto")
    fun flowList(): Flow<List<NotificationDto>>

    @Query("SELECT * FROM NotificationDto")
    suspend fun getList(): List<NotificationDto>

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM NotificationDto WHERE id = :id")
    suspend fun getById(id: String): NotificationDto?

    @Query("DELETE FROM NotificationDto WHERE id = :id")
    suspend fun removeById(id: String)
}
