package com.renvibex.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.CastBaseDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieDto.Season
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.SequelDto
import com.renvibex.dto.TorrentMetadata
import com.renvibex.dto.TorrentMetadata.WithMovie
import com.renvibex.dto.TorrentUrl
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
        fetchRelationshipMovieDto(_connection, _collectionMovie)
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

  /**
   * Loads MovieDto rows for all keys in the map and stores each under its id; keys with no
   * matching row keep a null value.
   */
  private fun fetchRelationshipMovieDto(_connection: SQLiteConnection,
      _map: ArrayMap<String, MovieDto?>) {
    val _keySet: Set<String> = _map.keys
    // No keys means nothing to query, and an IN clause needs at least one placeholder.
    if (_keySet.isEmpty()) {
      return
    }
    // Split large key sets to stay under SQLite's bind-variable limit.
    if (_map.size > 999) {
      // The map is handed over in chunks of at most 999 keys, for example 2500 keys become 999,
      // 999 and 502.
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        fetchRelationshipMovieDto(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`title`,`titleEnglish`,`year`,`genres`,`country`,`season`,`series`,`poster`,`age`,`duration`,`rating`,`ratingMdb`,`ratingKinopoisk`,`ratingImdb`,`ratingTmdb`,`collapseQuality`,`collapseId`,`player2Id`,`votesMdb`,`votesKinopoisk`,`votesImdb`,`votesTmdb`,`description`,`premiereRussia`,`premiereWorld`,`actors`,`actorsDubbing`,`directors`,`scenario`,`producer`,`operator`,`composer`,`sequels`,`canceled`,`finished`,`nextEpisode`,`lgbt`,`adver`,`seasons`,`watchedTimestamp`,`playerUrls`,`player2Urls`,`torrentUrls` FROM `MovieDto` WHERE `id` IN (")
    val _inputSize: Int = _keySet.size
    // One placeholder per key, so three keys give "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Key-set order fixes the bind order; any order is fine because IN does not depend on it.
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      // Without an id column no row can be matched to a key, so the map is left all null and the
      // caller's null check will throw.
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed positions rely on the explicit SELECT column list above; reordering or adding
      // a column there means renumbering them.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTitle: Int = 1
      val _columnIndexOfTitleEnglish: Int = 2
      val _columnIndexOfYear: Int = 3
      val _columnIndexOfGenres: Int = 4
      val _columnIndexOfCountry: Int = 5
      val _columnIndexOfSeason: Int = 6
      val _columnIndexOfSeries: Int = 7
      val _columnIndexOfPoster: Int = 8
      val _columnIndexOfAge: Int = 9
      val _columnIndexOfDuration: Int = 10
      val _columnIndexOfRating: Int = 11
      val _columnIndexOfRatingMdb: Int = 12
      val _columnIndexOfRatingKinopoisk: Int = 13
      val _columnIndexOfRatingImdb: Int = 14
      val _columnIndexOfRatingTmdb: Int = 15
      val _columnIndexOfCollapseQuality: Int = 16
      val _columnIndexOfCollapseId: Int = 17
      val _columnIndexOfPlayer2Id: Int = 18
      val _columnIndexOfVotesMdb: Int = 19
      val _columnIndexOfVotesKinopoisk: Int = 20
      val _columnIndexOfVotesImdb: Int = 21
      val _columnIndexOfVotesTmdb: Int = 22
      val _columnIndexOfDescription: Int = 23
      val _columnIndexOfPremiereRussia: Int = 24
      val _columnIndexOfPremiereWorld: Int = 25
      val _columnIndexOfActors: Int = 26
      val _columnIndexOfActorsDubbing: Int = 27
      val _columnIndexOfDirectors: Int = 28
      val _columnIndexOfScenario: Int = 29
      val _columnIndexOfProducer: Int = 30
      val _columnIndexOfOperator: Int = 31
      val _columnIndexOfComposer: Int = 32
      val _columnIndexOfSequels: Int = 33
      val _columnIndexOfCanceled: Int = 34
      val _columnIndexOfFinished: Int = 35
      val _columnIndexOfNextEpisode: Int = 36
      val _columnIndexOfLgbt: Int = 37
      val _columnIndexOfAdver: Int = 38
      val _columnIndexOfSeasons: Int = 39
      val _columnIndexOfWatchedTimestamp: Int = 40
      val _columnIndexOfPlayerUrls: Int = 41
      val _columnIndexOfPlayer2Urls: Int = 42
      val _columnIndexOfTorrentUrls: Int = 43
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Skips rows whose id is not a requested key, so only entries already in the map are
        // filled.
        if (_map.containsKey(_tmpKey)) {
          val _item_1: MovieDto
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpTitleEnglish: String?
          if (_stmt.isNull(_columnIndexOfTitleEnglish)) {
            _tmpTitleEnglish = null
          } else {
            _tmpTitleEnglish = _stmt.getText(_columnIndexOfTitleEnglish)
          }
          val _tmpYear: String?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear)
          }
          val _tmpGenres: String
          _tmpGenres = _stmt.getText(_columnIndexOfGenres)
          val _tmpCountry: String?
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null
          } else {
            _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          }
          val _tmpSeason: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          }
          val _tmpSeries: String?
          if (_stmt.isNull(_columnIndexOfSeries)) {
            _tmpSeries = null
          } else {
            _tmpSeries = _stmt.getText(_columnIndexOfSeries)
          }
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpAge: String?
          if (_stmt.isNull(_columnIndexOfAge)) {
            _tmpAge = null
          } else {
            _tmpAge = _stmt.getText(_columnIndexOfAge)
          }
          val _tmpDuration: String?
          if (_stmt.isNull(_columnIndexOfDuration)) {
            _tmpDuration = null
          } else {
            _tmpDuration = _stmt.getText(_columnIndexOfDuration)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpRatingMdb: String?
          if (_stmt.isNull(_columnIndexOfRatingMdb)) {
            _tmpRatingMdb = null
          } else {
            _tmpRatingMdb = _stmt.getText(_columnIndexOfRatingMdb)
          }
          val _tmpRatingKinopoisk: String?
          if (_stmt.isNull(_columnIndexOfRatingKinopoisk)) {
            _tmpRatingKinopoisk = null
          } else {
            _tmpRatingKinopoisk = _stmt.getText(_columnIndexOfRatingKinopoisk)
          }
          val _tmpRatingImdb: String?
          if (_stmt.isNull(_columnIndexOfRatingImdb)) {
            _tmpRatingImdb = null
          } else {
            _tmpRatingImdb = _stmt.getText(_columnIndexOfRatingImdb)
          }
          val _tmpRatingTmdb: String?
          if (_stmt.isNull(_columnIndexOfRatingTmdb)) {
            _tmpRatingTmdb = null
          } else {
            _tmpRatingTmdb = _stmt.getText(_columnIndexOfRatingTmdb)
          }
          val _tmpCollapseQuality: String?
          if (_stmt.isNull(_columnIndexOfCollapseQuality)) {
            _tmpCollapseQuality = null
          } else {
            _tmpCollapseQuality = _stmt.getText(_columnIndexOfCollapseQuality)
          }
          val _tmpCollapseId: String?
          if (_stmt.isNull(_columnIndexOfCollapseId)) {
            _tmpCollapseId = null
          } else {
            _tmpCollapseId = _stmt.getText(_columnIndexOfCollapseId)
          }
          val _tmpPlayer2Id: String?
          if (_stmt.isNull(_columnIndexOfPlayer2Id)) {
            _tmpPlayer2Id = null
          } else {
            _tmpPlayer2Id = _stmt.getText(_columnIndexOfPlayer2Id)
          }
          val _tmpVotesMdb: String?
          if (_stmt.isNull(_columnIndexOfVotesMdb)) {
            _tmpVotesMdb = null
          } else {
            _tmpVotesMdb = _stmt.getText(_columnIndexOfVotesMdb)
          }
          val _tmpVotesKinopoisk: String?
          if (_stmt.isNull(_columnIndexOfVotesKinopoisk)) {
            _tmpVotesKinopoisk = null
          } else {
            _tmpVotesKinopoisk = _stmt.getText(_columnIndexOfVotesKinopoisk)
          }
          val _tmpVotesImdb: String?
          if (_stmt.isNull(_columnIndexOfVotesImdb)) {
            _tmpVotesImdb = null
          } else {
            _tmpVotesImdb = _stmt.getText(_columnIndexOfVotesImdb)
          }
          val _tmpVotesTmdb: String?
          if (_stmt.isNull(_columnIndexOfVotesTmdb)) {
            _tmpVotesTmdb = null
          } else {
            _tmpVotesTmdb = _stmt.getText(_columnIndexOfVotesTmdb)
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpPremiereRussia: String
          _tmpPremiereRussia = _stmt.getText(_columnIndexOfPremiereRussia)
          val _tmpPremiereWorld: String
          _tmpPremiereWorld = _stmt.getText(_columnIndexOfPremiereWorld)
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfActors)
          }
          // A converter that returns null for a required list column makes this row throw instead
          // of building a partial MovieDto.
          val _tmpActors: List<CastBaseDto> = Converters.toListHumanDto(_tmp)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfActorsDubbing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActorsDubbing)
          }
          val _tmpActorsDubbing: List<CastBaseDto> = Converters.toListHumanDto(_tmp_1)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDirectors)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDirectors)
          }
          val _tmpDirectors: List<CastBaseDto> = Converters.toListHumanDto(_tmp_2)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfScenario)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfScenario)
          }
          val _tmpScenario: List<CastBaseDto> = Converters.toListHumanDto(_tmp_3)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfProducer)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfProducer)
          }
          val _tmpProducer: List<CastBaseDto> = Converters.toListHumanDto(_tmp_4)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfOperator)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfOperator)
          }
          val _tmpOperator: List<CastBaseDto> = Converters.toListHumanDto(_tmp_5)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfComposer)
          }
          val _tmpComposer: List<CastBaseDto> = Converters.toListHumanDto(_tmp_6)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfSequels)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfSequels)
          }
          val _tmpSequels: List<SequelDto> = Converters.toListSequelDto(_tmp_7)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.SequelDto>', but it was NULL.")
          // Booleans are stored as integers; any non-zero value reads as true.
          val _tmpCanceled: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfCanceled).toInt()
          _tmpCanceled = _tmp_8 != 0
          val _tmpFinished: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfFinished).toInt()
          _tmpFinished = _tmp_9 != 0
          val _tmpNextEpisode: String
          _tmpNextEpisode = _stmt.getText(_columnIndexOfNextEpisode)
          val _tmpLgbt: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfLgbt).toInt()
          _tmpLgbt = _tmp_10 != 0
          val _tmpAdver: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfAdver).toInt()
          _tmpAdver = _tmp_11 != 0
          val _tmp_12: String?
          if (_stmt.isNull(_columnIndexOfSeasons)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfSeasons)
          }
          val _tmpSeasons: List<Season> = Converters.toListSeason(_tmp_12)
              ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.MovieDto.Season>', but it was NULL.")
          val _tmpWatchedTimestamp: Long
          // A NULL timestamp would read as 0 here, since the column is not checked for NULL.
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          // Unlike the list columns, a null result is kept, as playerUrls is nullable.
          val _tmpPlayerUrls: MoviePlayerUrls? = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _item_1 = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
          // Overwrites the null value put in by the caller with the loaded film.
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
