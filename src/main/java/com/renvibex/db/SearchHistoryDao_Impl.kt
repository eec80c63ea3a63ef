package com.renvibex.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.HistoryDto
import javax.annotation.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SearchHistoryDao_Impl(
  __db: RoomDatabase,
) : SearchHistoryDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfHistoryDto: EntityUpsertAdapter<HistoryDto>

  init {
    this.__db = __db
    this.__upsertAdapterOfHistoryDto = EntityUpsertAdapter<HistoryDto>(
        object : EntityInsertAdapter<HistoryDto>() {
          protected override fun createQuery(): String =
              "INSERT INTO `HistoryDto` (`id`,`query`) VALUES (?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: HistoryDto) {
            if (entity.id == null) {
              statement.bindNull(1)
            } else {
              statement.bindLong(1, entity.id.toLong())
            }
            statement.bindText(2, entity.query)
          }
        },
        object : EntityDeleteOrUpdateAdapter<HistoryDto>() {
          protected override fun createQuery(): String =
              "UPDATE `HistoryDto` SET `id` = ?,`query` = ? WHERE `id` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: HistoryDto) {
            if (entity.id == null) {
              statement.bindNull(1)
            } else {
              statement.bindLong(1, entity.id.toLong())
            }
            statement.bindText(2, entity.query)
            if (entity.id == null) {
              statement.bindNull(3)
            } else {
              statement.bindLong(3, entity.id.toLong())
            }
          }
        },
    )
  }

  public override suspend fun upsert(historyDto: HistoryDto) {
    performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfHistoryDto.upsert(_connection, historyDto)
    }
  }

  public override fun getRecent(limit: Int): Flow<List<HistoryDto>> {
    val _sql: String = "SELECT * FROM HistoryDto ORDER BY `id` DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("HistoryDto")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfQuery: Int = getColumnIndexOrThrow(_stmt, "query")
        val _result: MutableList<HistoryDto> = mutableListOf()
        while (_stmt.step()) {
          val _item: HistoryDto
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpQuery: String
          _tmpQuery = _stmt.getText(_columnIndexOfQuery)
          _item = HistoryDto(
            id = _tmpId,
            query = _tmpQuery,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM HistoryDto"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
