package com.renvibex.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.MovieDto
import com.renvibex.dto.TorrentMetadata
import com.renvibex.dto.TorrentMetadata.WithMovie
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TorrentDao_Impl(
  __db: RoomDatabase,
) : TorrentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTorrentMetadata: EntityInsertAdapter<TorrentMetadata>

  private val __deleteAdapterOfTorrentMetadata: EntityDeleteOrUpdateAdapter<TorrentMetadata>
  init {
    this.__db = __db
    this.__insertAdapterOfTorrentMetadata = object : EntityInsertAdapter<TorrentMetadata>() {
      // A row already stored under the hash keeps its hasAnythingOnDisk and selectedFiles; movieId
      // and metadata are replaced.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `TorrentMetadata` (`hash`,`movieId`,`metadata`,`hasAnythingOnDisk`,`selectedFiles`) VALUES (?1,?2,?3,ifnull((SELECT `hasAnythingOnDisk` FROM `TorrentMetadata` WHERE `hash` = ?1),?4),ifnull((SELECT `selectedFiles` FROM `TorrentMetadata` WHERE `hash` = ?1),?5))"

      protected override fun bind(statement: SQLiteStatement, entity: TorrentMetadata) {
        statement.bindText(1, entity.hash)
        statement.bindText(2, entity.movieId)
        statement.bindBlob(3, entity.metadata)
        val _tmp: Int = if (entity.hasAnythingOnDisk) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: String = Converters.fromListOfInts(entity.selectedFiles)
        statement.bindText(5, _tmp_1)
      }
    }
    this.__deleteAdapterOfTorrentMetadata = object : EntityDeleteOrUpdateAdapter<TorrentMetadata>() {
      protected override fun createQuery(): String = "DELETE FROM `TorrentMetadata` WHERE `hash` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TorrentMetadata) {
        statement.bindText(1, entity.hash)
      }
    }
  }

  public override suspend fun insert(metadata: TorrentMetadata): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTorrentMetadata.insert(_connection, metadata)
  }

  public override suspend fun delete(metadata: TorrentMetadata): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTorrentMetadata.handle(_connection, metadata)
  }

  public override suspend fun get(hash: String): TorrentMetadata? {
    val _sql: String = "SELECT * FROM torrentmetadata WHERE hash = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, hash)
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfHasAnythingOnDisk: Int = getColumnIndexOrThrow(_stmt, "hasAnythingOnDisk")
        val _columnIndexOfSelectedFiles: Int = getColumnIndexOrThrow(_stmt, "selectedFiles")
        val _result: TorrentMetadata?
        if (_stmt.step()) {
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpMetadata: ByteArray
          _tmpMetadata = _stmt.getBlob(_columnIndexOfMetadata)
          val _tmpHasAnythingOnDisk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasAnythingOnDisk).toInt()
          _tmpHasAnythingOnDisk = _tmp != 0
          val _tmpSelectedFiles: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSelectedFiles)
          _tmpSelectedFiles = Converters.toListOfInts(_tmp_1)
          _result = TorrentMetadata(_tmpHash,_tmpMovieId,_tmpMetadata,_tmpHasAnythingOnDisk,_tmpSelectedFiles)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<TorrentMetadata> {
    val _sql: String = "SELECT * FROM torrentmetadata"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfHasAnythingOnDisk: Int = getColumnIndexOrThrow(_stmt, "hasAnythingOnDisk")
        val _columnIndexOfSelectedFiles: Int = getColumnIndexOrThrow(_stmt, "selectedFiles")
        val _result: MutableList<TorrentMetadata> = mutableListOf()
        while (_stmt.step()) {
          val _item: TorrentMetadata
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpMetadata: ByteArray
          _tmpMetadata = _stmt.getBlob(_columnIndexOfMetadata)
          val _tmpHasAnythingOnDisk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasAnythingOnDisk).toInt()
          _tmpHasAnythingOnDisk = _tmp != 0
          val _tmpSelectedFiles: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSelectedFiles)
          _tmpSelectedFiles = Converters.toListOfInts(_tmp_1)
          _item = TorrentMetadata(_tmpHash,_tmpMovieId,_tmpMetadata,_tmpHasAnythingOnDisk,_tmpSelectedFiles)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun flowForMovieId(movieId: String): Flow<List<TorrentMetadata>> {
    val _sql: String = "SELECT * FROM torrentmetadata WHERE movieId = ?"
    return createFlow(__db, true, arrayOf("TorrentMetadata")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, movieId)
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfHasAnythingOnDisk: Int = getColumnIndexOrThrow(_stmt, "hasAnythingOnDisk")
        val _columnIndexOfSelectedFiles: Int = getColumnIndexOrThrow(_stmt, "selectedFiles")
        val _result: MutableList<TorrentMetadata> = mutableListOf()
        while (_stmt.step()) {
          val _item: TorrentMetadata
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpMetadata: ByteArray
          _tmpMetadata = _stmt.getBlob(_columnIndexOfMetadata)
          val _tmpHasAnythingOnDisk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasAnythingOnDisk).toInt()
          _tmpHasAnythingOnDisk = _tmp != 0
          val _tmpSelectedFiles: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSelectedFiles)
          _tmpSelectedFiles = Converters.toListOfInts(_tmp_1)
          _item = TorrentMetadata(_tmpHash,_tmpMovieId,_tmpMetadata,_tmpHasAnythingOnDisk,_tmpSelectedFiles)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDownloaded(): List<WithMovie> {
    val _sql: String = "SELECT * FROM torrentmetadata"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfHasAnythingOnDisk: Int = getColumnIndexOrThrow(_stmt, "hasAnythingOnDisk")
        val _columnIndexOfSelectedFiles: Int = getColumnIndexOrThrow(_stmt, "selectedFiles")
        val _collectionMovie: ArrayMap<String, MovieDto?> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfMovieId)
          _collectionMovie.put(_tmpKey, null)
        }
        _stmt.reset()
        // the movie relation is filled the same way as the playlist's
        PlaylistDao_Impl(__db).fetchRelationshipMovieDto(_connection, _collectionMovie)
        val _result: MutableList<WithMovie> = mutableListOf()
        while (_stmt.step()) {
          val _item: WithMovie
          val _tmpItem: TorrentMetadata
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpMetadata: ByteArray
          _tmpMetadata = _stmt.getBlob(_columnIndexOfMetadata)
          val _tmpHasAnythingOnDisk: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfHasAnythingOnDisk).toInt()
          _tmpHasAnythingOnDisk = _tmp != 0
          val _tmpSelectedFiles: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSelectedFiles)
          _tmpSelectedFiles = Converters.toListOfInts(_tmp_1)
          _tmpItem = TorrentMetadata(_tmpHash,_tmpMovieId,_tmpMetadata,_tmpHasAnythingOnDisk,_tmpSelectedFiles)
          val _tmpMovieCollectionKey: String
          _tmpMovieCollectionKey = _stmt.getText(_columnIndexOfMovieId)
          val _tmpMovie: MovieDto? = _collectionMovie.get(_tmpMovieCollectionKey)
          if (_tmpMovie == null) {
            error("Relationship item 'movie' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'movieId' and entityColumn named 'id'.")
          }
          _item = WithMovie(_tmpItem,_tmpMovie)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateSelectedFiles(hash: String, selectedFiles: List<Int>): Unit {
    // Selected files are downloaded into the torrents directory, so from then on the torrent has
    // something on disk.
    val _sql: String = "UPDATE torrentmetadata SET selectedFiles = ?1, hasAnythingOnDisk = hasAnythingOnDisk OR ?1 != '' WHERE hash = ?2"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = Converters.fromListOfInts(selectedFiles)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, hash)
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
