/*
 * Stores NotificationDto rows in the Room table `notification` and reads them back, mapping its
 * five text columns to the matching constructor arguments. insert, insertList and removeById run
 * through performSuspending as write transactions, while getById and getList run read-only.
 * flowList instead builds a Flow that re-runs its query whenever the `notification` table changes.
 * Every read prepares a statement, looks up column indexes by name, steps through the rows and
 * closes the statement in a finally block. The one insert adapter is built in init and shared by
 * both insert methods.
 */
package com.renvibex.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.NotificationDto
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and insertList, so the INSERT text and the binding
   * rules live in one place.
   */
  private val __insertAdapterOfNotificationDto: EntityInsertAdapter<NotificationDto>
  init {
    this.__db = __db
    this.__insertAdapterOfNotificationDto = object : EntityInsertAdapter<NotificationDto>() {
      // OR REPLACE means a row that conflicts on a unique constraint is removed and the new row is
      // written, so a conflicting insert overwrites instead of throwing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification` (`id`,`title`,`genres`,`rating`,`poster`) VALUES (?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list order: id, title, genres, rating,
      // poster. The first three are non-null Strings and are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationDto) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.genres)
        // Nullable fields need an explicit bindNull; a null rating is stored as SQL NULL, which
        // the readers below turn back into null.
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
      }
    }
  }

  /**
   * The arguments false, true ask for a writable connection inside a transaction, so the insert is
   * all-or-nothing.
   */
  public override suspend fun insert(item: NotificationDto): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationDto.insert(_connection, item)
  }

  /**
   * The whole list goes through the adapter inside one transaction. An empty list writes nothing,
   * and if any row fails, none of the list is kept.
   */
  public override suspend fun insertList(list: List<NotificationDto>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationDto.insert(_connection, list)
  }

  public override
      /**
       * The transaction flag is false and `notification` is the observed table; each change to
       * that table makes the Flow emit a freshly read list, and an empty table yields an empty
       * list.
       */
      fun flowList(): Flow<List<NotificationDto>> = createFlow(__db, false, arrayOf("notification")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM notification")
    try {
      // Indexes are looked up by name once, before stepping, because SELECT * returns columns in
      // table order; a missing column throws instead of reading the wrong one.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
      val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
      val _result: MutableList<NotificationDto> = mutableListOf()
      while (_stmt.step()) {
        val _item: NotificationDto
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpTitle: String
        _tmpTitle = _stmt.getText(_columnIndexOfTitle)
        val _tmpGenres: String
        _tmpGenres = _stmt.getText(_columnIndexOfGenres)
        // isNull is checked before getText so that a NULL rating or poster becomes Kotlin null
        // rather than being read as text.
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
        _item = NotificationDto(_tmpId, _tmpTitle, _tmpGenres, _tmpRating, _tmpPoster)
        _result.add(_item)
      }
      _result
    } finally {
      // Closing in finally releases the prepared statement even when a column lookup or a row read
      // throws.
      _stmt.close()
    }
  }

  /**
   * Read-only and with no transaction, since this is a single SELECT.
   */
  public override suspend fun getById(id: String): NotificationDto? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM notification WHERE id = ?")
    try {
      // The id is bound to the only placeholder, index 1.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
      val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
      val _result: NotificationDto?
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
        _result = NotificationDto(_tmpId, _tmpTitle, _tmpGenres, _tmpRating, _tmpPoster)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Uses the same query and row mapping as flowList but reads once, so the caller gets a snapshot
   * list that does not follow later changes.
   */
  public override suspend fun getList(): List<NotificationDto> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM notification")
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
      val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
      val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
      val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
      val _result: MutableList<NotificationDto> = mutableListOf()
      while (_stmt.step()) {
        val _item: NotificationDto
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
        _item = NotificationDto(_tmpId, _tmpTitle, _tmpGenres, _tmpRating, _tmpPoster)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writable and transactional, like insert.
   */
  public override suspend fun removeById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM notification WHERE id = ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // A single step runs the DELETE; an id with no matching row deletes nothing and raises no
      // error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column maps to String or String?, which Room stores without a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
