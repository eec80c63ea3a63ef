/*
 * Implements FavoriteDao on a RoomDatabase. Each method prepares SQL on a connection, binds
 * arguments by 1-based index and maps each result row into a FavoriteDto by column index. Writes
 * and getById run through performSuspending. flowList runs inside createFlow, which re-runs the
 * query when the favorite table is reported changed. Every prepared statement is closed in a
 * finally block, so a failed step or mapping does not leave it open.
 */
package com.renvibex.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.FavoriteDto
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Takes the database in its constructor and keeps it for every query; converters are not needed.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  private val __db: RoomDatabase

  /**
   * The upsert adapter first runs the INSERT. If the insert hits a unique-constraint conflict, it
   * runs the UPDATE for the same entity instead.
   */
  private val __upsertAdapterOfFavoriteDto: EntityUpsertAdapter<FavoriteDto> = EntityUpsertAdapter<FavoriteDto>(object : EntityInsertAdapter<FavoriteDto>() {
    // The column order here fixes bind indexes 1 to 7 in bind below, so both must change together.
    protected override fun createQuery(): String = "INSERT INTO `favorite` (`id`,`title`,`genres`,`rating`,`poster`,`listId`,`timestamp`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: FavoriteDto) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.genres)
      val _tmpRating: String? = entity.rating
      // The nullable rating and poster columns get an explicit NULL bind, because bindText takes
      // only a non-null string.
      if (_tmpRating == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpRating)
      }
      val _tmpPoster: String? = entity.poster
      if (_tmpPoster == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpPoster)
      }
      // listId is an Int, widened to Long because SQLite integers bind as long.
      statement.bindLong(6, entity.listId.toLong())
      statement.bindLong(7, entity.timestamp)
    }
  }, object : EntityDeleteOrUpdateAdapter<FavoriteDto>() {
    // The eighth placeholder, in the WHERE clause, is bound to entity.id again, so the update
    // finds the existing row by its current id.
    protected override fun createQuery(): String = "UPDATE `favorite` SET `id` = ?,`title` = ?,`genres` = ?,`rating` = ?,`poster` = ?,`listId` = ?,`timestamp` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: FavoriteDto) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.title)
      statement.bindText(3, entity.genres)
      val _tmpRating: String? = entity.rating
      if (_tmpRating == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpRating)
      }
      val _tmpPoster: String? = entity.poster
      if (_tmpPoster == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpPoster)
      }
      statement.bindLong(6, entity.listId.toLong())
      statement.bindLong(7, entity.timestamp)
      statement.bindText(8, entity.id)
    }
  })

  init {
    this.__db = __db
  }

  /**
   * Runs as a writable transaction, so the insert attempt and any update fallback apply together.
   */
  public override suspend fun insert(favoriteDto: FavoriteDto): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFavoriteDto.upsert(_connection, favoriteDto)
  }

  public override fun flowList(): Flow<List<FavoriteDto>> {
    val _sql: String = "SELECT * FROM favorite ORDER BY `timestamp` DESC"
    // The table-name array is what ties re-querying to changes in favorite; a query that reads
    // another table would need that table listed here.
    return createFlow(__db, false, arrayOf("favorite")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved once per query, before the row loop. A missing column throws
        // instead of reading the wrong slot.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "listId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<FavoriteDto> = mutableListOf<FavoriteDto>()
        // step returns true once per row, so an empty table gives an empty list, not null.
        while (_stmt.step()) {
          val _item: FavoriteDto
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpGenres: String
          _tmpGenres = _stmt.getText(_columnIndexOfGenres)
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpListId: Int
          // The stored long is narrowed back to Int to match FavoriteDto.listId.
          _tmpListId = _stmt.getLong(_columnIndexOfListId).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = FavoriteDto(_tmpId,_tmpTitle,_tmpGenres,_tmpRating,_tmpPoster,_tmpListId,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): FavoriteDto? {
    val _sql: String = "SELECT * FROM favorite WHERE id = ?"
    // Opened read-only and outside a transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "listId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: FavoriteDto?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpGenres: String
          _tmpGenres = _stmt.getText(_columnIndexOfGenres)
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpListId: Int
          _tmpListId = _stmt.getLong(_columnIndexOfListId).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = FavoriteDto(_tmpId,_tmpTitle,_tmpGenres,_tmpRating,_tmpPoster,_tmpListId,_tmpTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun removeById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // A single step runs the DELETE. An id that matches no row deletes nothing and does not
      // throw.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favorite"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Removes every row in one statement, which also triggers a new emission from flowList.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns no converter classes, because every column here is bound and read as plain text or
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
