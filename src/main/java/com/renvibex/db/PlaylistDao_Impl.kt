/*
 * Implements PlaylistDao over a Room database. Writes go through an insert-or-update adapter,
 * one-shot lookups and deletes run as suspending calls, and two flows re-query whenever their
 * tables change. All reads map columns to PlaylistItem by name. The joined flow also resolves each
 * row's movie through fetchRelationshipMovieDto, which loads MovieDto rows keyed by movieId.
 * Writes use performSuspending on the writer connection inside a transaction, while get uses a
 * read-only connection without one; statements are closed in finally blocks once their rows are
 * read.
 */
package com.renvibex.db

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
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
import com.renvibex.dto.PlaylistItem
import com.renvibex.dto.PlaylistItem.WithData
import com.renvibex.dto.SequelDto
import com.renvibex.dto.TorrentUrl

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Holds one RoomDatabase and one upsert adapter and keeps no other state. The public methods
 * obtain a connection from db on each call, or through createFlow for the flows.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class PlaylistDao_Impl(
  private val db: RoomDatabase,
) : PlaylistDao {
  /**
   * Pairs an INSERT adapter with an UPDATE adapter. Room's upsert first tries the insert; when
   * that fails on a unique-constraint conflict, it runs the update for the same entity instead, so
   * the caller need not know whether the row already exists.
   */
  private val upsertAdapterOfPlaylistItem: EntityUpsertAdapter<PlaylistItem> =
      EntityUpsertAdapter<PlaylistItem>(object : EntityInsertAdapter<PlaylistItem>() {
    // A plain INSERT with no OR clause, so a key conflict raises an error, which the upsert
    // wrapper turns into the update path below.
    protected override fun createQuery(): String =
        "INSERT INTO `PlaylistItem` (`id`,`movieId`,`url`,`season`,`episode`,`voice`) VALUES (?,?,?,?,?,?)"

    // Placeholders are 1-based and follow the column list above: id, movieId, url, season,
    // episode, voice. Nullable properties are bound as SQL NULL rather than skipped, so the six
    // positions always line up with the columns.
    protected override fun bind(statement: SQLiteStatement, entity: PlaylistItem) {
      val _tmpid: Int? = entity.id
      if (_tmpid == null) {
        statement.bindNull(1)
      } else {
        statement.bindLong(1, _tmpid.toLong())
      }
      // movieId and url are non-null String properties, so they are bound directly without a null
      // check.
      statement.bindText(2, entity.movieId)
      statement.bindText(3, entity.url)
      val _tmpseason: String? = entity.season
      if (_tmpseason == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpseason)
      }
      val _tmpepisode: String? = entity.episode
      if (_tmpepisode == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpepisode)
      }
      val _tmpvoice: String? = entity.voice
      if (_tmpvoice == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpvoice)
      }
    }
  }, object : EntityDeleteOrUpdateAdapter<PlaylistItem>() {
    // Rewrites all six columns, id included, for the row whose current id equals the entity's id.
    // Room's upsert only reaches this after the insert above has failed.
    protected override fun createQuery(): String =
        "UPDATE `PlaylistItem` SET `id` = ?,`movieId` = ?,`url` = ?,`season` = ?,`episode` = ?,`voice` = ? WHERE `id` = ?"

    // Positions 1 to 6 fill the SET list in the same order as the insert, and position 7 fills the
    // WHERE clause, so the id is bound twice.
    protected override fun bind(statement: SQLiteStatement, entity: PlaylistItem) {
      val _tmpid: Int? = entity.id
      if (_tmpid == null) {
        statement.bindNull(1)
      } else {
        statement.bindLong(1, _tmpid.toLong())
      }
      statement.bindText(2, entity.movieId)
      statement.bindText(3, entity.url)
      val _tmpseason: String? = entity.season
      if (_tmpseason == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpseason)
      }
      val _tmpepisode: String? = entity.episode
      if (_tmpepisode == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpepisode)
      }
      val _tmpvoice: String? = entity.voice
      if (_tmpvoice == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpvoice)
      }
      // When id is null, the WHERE clause becomes id = NULL, which is never true in SQL, so the
      // update touches no row.
      val _tmpid_1: Int? = entity.id
      if (_tmpid_1 == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpid_1.toLong())
      }
    }
  })

  /**
   * Runs on the writer connection (read-only false) inside a transaction (true), so the insert
   * attempt and any fallback update happen as one unit.
   */
  public override suspend fun upsert(playlistItem: PlaylistItem): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfPlaylistItem.upsert(_connection, playlistItem)
  }

  /**
   * Emits the whole PlaylistItem table as a list and re-runs the query each time Room reports a
   * change to PlaylistItem; an empty table yields an empty list, not null.
   */
  public override fun flow(): Flow<List<PlaylistItem>> {
    val _sql: String = "SELECT * FROM PlaylistItem"
    // false means the query block runs without a transaction. The array names the tables whose
    // invalidation makes the flow run the block again and emit a new list.
    return createFlow(db, false, arrayOf("PlaylistItem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name once per run, not once per row. getColumnIndexOrThrow fails
        // the query if a column is absent, so the positional reads below cannot silently read the
        // wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfVoice: Int = getColumnIndexOrThrow(_stmt, "voice")
        val _result: MutableList<PlaylistItem> = mutableListOf()
        // step() advances one row and returns false after the last one, so one PlaylistItem is
        // built per row. The order is whatever SQLite returns, since SELECT * has no ORDER BY.
        while (_stmt.step()) {
          val _item: PlaylistItem
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            // SQLite integers come back as Long; toInt keeps the low 32 bits to fit PlaylistItem's
            // Int id.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpSeason: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          }
          val _tmpEpisode: String?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          }
          val _tmpVoice: String?
          if (_stmt.isNull(_columnIndexOfVoice)) {
            _tmpVoice = null
          } else {
            _tmpVoice = _stmt.getText(_columnIndexOfVoice)
          }
          _item = PlaylistItem(_tmpId, _tmpMovieId, _tmpUrl, _tmpSeason, _tmpEpisode, _tmpVoice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits each playlist entry with its MovieDto and the id of a matching WatchedPart row, if one
   * exists.
   */
  public override fun flowWithData(): Flow<List<WithData>> {
    // Both joins are LEFT JOINs, so a playlist row is kept even when it has no watched part. The
    // WatchedPart join uses IS, which treats two NULLs as equal: an item with season NULL and
    // episode NULL matches a watched part whose season and episode are both NULL, where = would
    // match nothing. Each matching WatchedPart row produces its own result row.
    val _sql: String =
        "SELECT p.*, m.*, wp.id watchedPartId FROM PlaylistItem p LEFT JOIN MovieDto m ON p.movieId = m.id LEFT JOIN WatchedPart wp ON p.movieId IS wp.movieId AND p.season IS wp.season AND p.episode IS wp.episode"
    // Observes MovieDto and WatchedPart as well as PlaylistItem, because all three feed each
    // emitted item; editing a movie or recording a watched part also triggers a new emission.
    return createFlow(db, false, arrayOf("MovieDto", "PlaylistItem", "WatchedPart")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfVoice: Int = getColumnIndexOrThrow(_stmt, "voice")
        val _columnIndexOfWatchedPartId: Int = getColumnIndexOrThrow(_stmt, "watchedPartId")
        // Keys are the distinct movieIds of the result. ArrayMap collapses duplicates, so three
        // playlist rows for the same movie cause a single MovieDto lookup. Values start as null
        // and are filled in by fetchRelationshipMovieDto.
        val _collectionMovie: ArrayMap<String, MovieDto?> = ArrayMap()
        // The first pass over the rows only gathers keys. The movie columns that the join returns
        // are not used to build MovieDto.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfMovieId)
          _collectionMovie.put(_tmpKey, null)
        }
        // reset rewinds the statement to before its first row, so the second pass reads the same
        // results again without preparing the query anew.
        _stmt.reset()
        // Loads every collected movie through IN queries on the same connection and writes each
        // MovieDto back into the map under its id.
        fetchRelationshipMovieDto(_connection, _collectionMovie)
        val _result: MutableList<WithData> = mutableListOf()
        while (_stmt.step()) {
          val _item: WithData
          val _tmpParent: PlaylistItem
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpSeason: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          }
          val _tmpEpisode: String?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          }
          val _tmpVoice: String?
          if (_stmt.isNull(_columnIndexOfVoice)) {
            _tmpVoice = null
          } else {
            _tmpVoice = _stmt.getText(_columnIndexOfVoice)
          }
          _tmpParent = PlaylistItem(_tmpId, _tmpMovieId, _tmpUrl, _tmpSeason, _tmpEpisode, _tmpVoice)
          val _tmpMovieCollectionKey: String
          // The movieId column is read again here to serve as the lookup key into the map filled
          // above.
          _tmpMovieCollectionKey = _stmt.getText(_columnIndexOfMovieId)
          val _tmpChildMovieDto: MovieDto? = _collectionMovie.get(_tmpMovieCollectionKey)
          // A movieId with no MovieDto row leaves its map value null. error then throws
          // IllegalStateException, which fails this run of the flow instead of yielding an item
          // without a movie.
          if (_tmpChildMovieDto == null) {
            error("Relationship item 'movie' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'movieId' and entityColumn named 'id'.")
          }
          // watchedPartId is null when the LEFT JOIN found no WatchedPart row. A non-null value
          // means a part with the same movie, season and episode exists.
          val _tmpWatchedPartId: Int?
          if (_stmt.isNull(_columnIndexOfWatchedPartId)) {
            _tmpWatchedPartId = null
          } else {
            _tmpWatchedPartId = _stmt.getLong(_columnIndexOfWatchedPartId).toInt()
          }
          _item = WithData(_tmpParent,_tmpChildMovieDto,_tmpWatchedPartId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up the first playlist row for one movie part and voice, and returns null when no row
   * matches.
   */
  public override suspend fun get(
    movieId: String,
    season: String?,
    episode: String?,
    voice: String?,
  ): PlaylistItem? {
    // movieId is compared with =, but season, episode and voice with IS, so a null argument finds
    // rows whose column is NULL. For example, get("m1", null, null, null) matches a row with
    // movieId m1 and all three columns NULL. LIMIT 1 keeps only the first match when several
    // exist.
    val _sql: String =
        "SELECT * FROM PlaylistItem WHERE movieId = ? AND season IS ? AND episode IS ? AND voice IS ? LIMIT 1"
    // Uses a read-only connection (true) and no transaction (false), since the call issues a
    // single SELECT.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in placeholder order, 1 to 4. A null argument is bound as NULL so
        // that IS ? can match NULL columns.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, movieId)
        _argIndex = 2
        if (season == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, season)
        }
        _argIndex = 3
        if (episode == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, episode)
        }
        _argIndex = 4
        if (voice == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, voice)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _columnIndexOfVoice: Int = getColumnIndexOrThrow(_stmt, "voice")
        val _result: PlaylistItem?
        if (_stmt.step()) {
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpSeason: String?
          if (_stmt.isNull(_columnIndexOfSeason)) {
            _tmpSeason = null
          } else {
            _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          }
          val _tmpEpisode: String?
          if (_stmt.isNull(_columnIndexOfEpisode)) {
            _tmpEpisode = null
          } else {
            _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          }
          val _tmpVoice: String?
          if (_stmt.isNull(_columnIndexOfVoice)) {
            _tmpVoice = null
          } else {
            _tmpVoice = _stmt.getText(_columnIndexOfVoice)
          }
          _result = PlaylistItem(_tmpId, _tmpMovieId, _tmpUrl, _tmpSeason, _tmpEpisode, _tmpVoice)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this id. An id that matches nothing deletes nothing and raises no error.
   * Runs on the writer connection in a transaction.
   */
  public override suspend fun delete(itemId: Int): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PlaylistItem WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, itemId.toLong())
      // A DELETE returns no rows, so one step executes it fully.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row that matches the movie part and voice, using the same = and IS comparisons
   * as get, so null arguments match NULL columns. Unlike get, it is not limited to one row.
   */
  public override suspend fun delete(
    movieId: String,
    season: String?,
    episode: String?,
    voice: String?,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PlaylistItem WHERE movieId = ? AND season IS ? AND episode IS ? AND voice IS ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, movieId)
      _argIndex = 2
      if (season == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, season)
      }
      _argIndex = 3
      if (episode == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, episode)
      }
      _argIndex = 4
      if (voice == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, voice)
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the PlaylistItem table in a transaction. Room's invalidation then makes flow and
   * flowWithData re-query, and both emit empty lists.
   */
  public override suspend fun clearAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PlaylistItem"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills the values of _map with the MovieDto rows whose id equals each key; keys without a
   * matching row keep their null value. The caller must put every wanted key into the map first,
   * because only keys already present are filled.
   */
  internal fun fetchRelationshipMovieDto(_connection: SQLiteConnection,
      _map: ArrayMap<String, MovieDto?>) {
    val _keySet: Set<String> = _map.keys
    // With no keys the method issues no query at all, so an empty IN () list is never built.
    if (_keySet.isEmpty()) {
      return
    }
    // Split large key sets to stay under SQLite's bind-variable limit.
    if (_map.size > 999) {
      // recursiveFetchArrayMap splits the map into smaller maps, calls this method on each of
      // them, and copies the filled values back into _map.
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        fetchRelationshipMovieDto(_connection, _tmpMap)
      }
      return
    }
    // The column list is fixed, so the read indices below are constants rather than lookups by
    // name.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`title`,`titleEnglish`,`year`,`genres`,`country`,`season`,`series`,`poster`,`age`,`duration`,`rating`,`ratingMdb`,`ratingKinopoisk`,`ratingImdb`,`ratingTmdb`,`collapseQuality`,`collapseId`,`player2Id`,`votesMdb`,`votesKinopoisk`,`votesImdb`,`votesTmdb`,`description`,`premiereRussia`,`premiereWorld`,`actors`,`actorsDubbing`,`directors`,`scenario`,`producer`,`operator`,`composer`,`sequels`,`canceled`,`finished`,`nextEpisode`,`lgbt`,`adver`,`seasons`,`watchedTimestamp`,`playerUrls`,`player2Urls`,`torrentUrls` FROM `MovieDto` WHERE `id` IN (")
    val _inputSize: Int = _keySet.size
    // Adds one placeholder per key, separated by commas; for three keys the query ends with IN
    // (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // Keys are bound from index 1 in the map's iteration order. That order does not matter,
    // because results are matched back by id, not by position.
    var _argIndex: Int = 1
    for (_item: String in _keySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // The id column is found by name to read each row's key. If it is missing (-1), the method
      // returns and every value stays null; the finally block still closes the statement.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      // Indices 0 to 43 follow the order of the SELECT list built above, so adding or reordering a
      // column there means shifting these values.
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
        // Only rows whose id is one of the requested keys are converted and stored.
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
          // A NULL column reaches the converter as null. If the converter returns null, error
          // throws IllegalStateException, because MovieDto needs a non-null list. The same pattern
          // repeats for the other cast lists, sequels and seasons.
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
          // Booleans are stored as integers: 0 reads as false and any other value as true, so 1
          // and 2 both give true.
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
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          // playerUrls is the only converted field that may stay null; the converter's result is
          // passed on as it is.
          val _tmpPlayerUrls: MoviePlayerUrls? = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          // player2Urls and torrentUrls are read with getText and no NULL check, and their
          // converters return non-null lists directly.
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _item_1 = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
          // Replaces the null placeholder for this key with the loaded movie, which is the value
          // the caller reads back.
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no converter instances have to be supplied to the database for
     * this DAO. The Converters calls above are made directly on Converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
