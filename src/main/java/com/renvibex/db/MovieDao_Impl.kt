package com.renvibex.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.renvibex.dto.CastBaseDto
import com.renvibex.dto.MovieDto
import com.renvibex.dto.MoviePlayer2Urls
import com.renvibex.dto.MoviePlayerUrls
import com.renvibex.dto.SequelDto
import com.renvibex.dto.TorrentUrl
import com.renvibex.dto.WatchedPart
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MovieDao_Impl(
  __db: RoomDatabase,
) : MovieDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfMovieDto: EntityUpsertAdapter<MovieDto>

  private val __upsertAdapterOfWatchedPart: EntityUpsertAdapter<WatchedPart>
  init {
    this.__db = __db
    this.__upsertAdapterOfMovieDto = EntityUpsertAdapter<MovieDto>(object : EntityInsertAdapter<MovieDto>() {
      protected override fun createQuery(): String = "INSERT INTO `MovieDto` (`id`,`title`,`titleEnglish`,`year`,`genres`,`country`,`season`,`series`,`poster`,`age`,`duration`,`rating`,`ratingMdb`,`ratingKinopoisk`,`ratingImdb`,`ratingTmdb`,`collapseQuality`,`collapseId`,`player2Id`,`votesMdb`,`votesKinopoisk`,`votesImdb`,`votesTmdb`,`description`,`premiereRussia`,`premiereWorld`,`actors`,`actorsDubbing`,`directors`,`scenario`,`producer`,`operator`,`composer`,`sequels`,`canceled`,`finished`,`nextEpisode`,`lgbt`,`adver`,`seasons`,`watchedTimestamp`,`playerUrls`,`player2Urls`,`torrentUrls`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MovieDto) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        val _tmpTitleEnglish: String? = entity.titleEnglish
        if (_tmpTitleEnglish == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitleEnglish)
        }
        val _tmpYear: String? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpYear)
        }
        statement.bindText(5, entity.genres)
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCountry)
        }
        val _tmpSeason: String? = entity.season
        if (_tmpSeason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSeason)
        }
        val _tmpSeries: String? = entity.series
        if (_tmpSeries == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSeries)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPoster)
        }
        val _tmpAge: String? = entity.age
        if (_tmpAge == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAge)
        }
        val _tmpDuration: String? = entity.duration
        if (_tmpDuration == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDuration)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpRating)
        }
        val _tmpRatingMdb: String? = entity.ratingMdb
        if (_tmpRatingMdb == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpRatingMdb)
        }
        val _tmpRatingKinopoisk: String? = entity.ratingKinopoisk
        if (_tmpRatingKinopoisk == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpRatingKinopoisk)
        }
        val _tmpRatingImdb: String? = entity.ratingImdb
        if (_tmpRatingImdb == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpRatingImdb)
        }
        val _tmpRatingTmdb: String? = entity.ratingTmdb
        if (_tmpRatingTmdb == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpRatingTmdb)
        }
        val _tmpCollapseQuality: String? = entity.collapseQuality
        if (_tmpCollapseQuality == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCollapseQuality)
        }
        val _tmpCollapseId: String? = entity.collapseId
        if (_tmpCollapseId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpCollapseId)
        }
        val _tmpPlayer2Id: String? = entity.player2Id
        if (_tmpPlayer2Id == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpPlayer2Id)
        }
        val _tmpVotesMdb: String? = entity.votesMdb
        if (_tmpVotesMdb == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpVotesMdb)
        }
        val _tmpVotesKinopoisk: String? = entity.votesKinopoisk
        if (_tmpVotesKinopoisk == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpVotesKinopoisk)
        }
        val _tmpVotesImdb: String? = entity.votesImdb
        if (_tmpVotesImdb == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpVotesImdb)
        }
        val _tmpVotesTmdb: String? = entity.votesTmdb
        if (_tmpVotesTmdb == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpVotesTmdb)
        }
        statement.bindText(24, entity.description)
        statement.bindText(25, entity.premiereRussia)
        statement.bindText(26, entity.premiereWorld)
        val _tmp: String? = Converters.fromListHumanDto(entity.actors)
        if (_tmp == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmp)
        }
        val _tmp_1: String? = Converters.fromListHumanDto(entity.actorsDubbing)
        if (_tmp_1 == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmp_1)
        }
        val _tmp_2: String? = Converters.fromListHumanDto(entity.directors)
        if (_tmp_2 == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmp_2)
        }
        val _tmp_3: String? = Converters.fromListHumanDto(entity.scenario)
        if (_tmp_3 == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmp_3)
        }
        val _tmp_4: String? = Converters.fromListHumanDto(entity.producer)
        if (_tmp_4 == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmp_4)
        }
        val _tmp_5: String? = Converters.fromListHumanDto(entity.operator)
        if (_tmp_5 == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmp_5)
        }
        val _tmp_6: String? = Converters.fromListHumanDto(entity.composer)
        if (_tmp_6 == null) {
          statement.bindNull(33)
        } else {
          statement.bindText(33, _tmp_6)
        }
        val _tmp_7: String? = Converters.fromListSequelDto(entity.sequels)
        if (_tmp_7 == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmp_7)
        }
        val _tmp_8: Int = if (entity.canceled) 1 else 0
        statement.bindLong(35, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.finished) 1 else 0
        statement.bindLong(36, _tmp_9.toLong())
        statement.bindText(37, entity.nextEpisode)
        val _tmp_10: Int = if (entity.lgbt) 1 else 0
        statement.bindLong(38, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.adver) 1 else 0
        statement.bindLong(39, _tmp_11.toLong())
        val _tmp_12: String? = Converters.fromListSeason(entity.seasonsDescriptions)
        if (_tmp_12 == null) {
          statement.bindNull(40)
        } else {
          statement.bindText(40, _tmp_12)
        }
        statement.bindLong(41, entity.watchedTimestamp)
        val _tmp_13: String? = Converters.fromMoviePlayerUrls(entity.playerUrls)
        if (_tmp_13 == null) {
          statement.bindNull(42)
        } else {
          statement.bindText(42, _tmp_13)
        }
        statement.bindText(43, Converters.fromMoviePlayer2Urls(entity.player2Urls))
        statement.bindText(44, Converters.fromTorrentUrls(entity.torrentUrls))
      }
    }
    , object : EntityDeleteOrUpdateAdapter<MovieDto>() {
      protected override fun createQuery(): String =
          "UPDATE `MovieDto` SET `id` = ?,`title` = ?,`titleEnglish` = ?,`year` = ?,`genres` = ?,`country` = ?,`season` = ?,`series` = ?,`poster` = ?,`age` = ?,`duration` = ?,`rating` = ?,`ratingMdb` = ?,`ratingKinopoisk` = ?,`ratingImdb` = ?,`ratingTmdb` = ?,`collapseQuality` = ?,`collapseId` = ?,`player2Id` = ?,`votesMdb` = ?,`votesKinopoisk` = ?,`votesImdb` = ?,`votesTmdb` = ?,`description` = ?,`premiereRussia` = ?,`premiereWorld` = ?,`actors` = ?,`actorsDubbing` = ?,`directors` = ?,`scenario` = ?,`producer` = ?,`operator` = ?,`composer` = ?,`sequels` = ?,`canceled` = ?,`finished` = ?,`nextEpisode` = ?,`lgbt` = ?,`adver` = ?,`seasons` = ?,`watchedTimestamp` = ?,`playerUrls` = ?,`player2Urls` = ?,`torrentUrls` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MovieDto) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        val _tmpTitleEnglish: String? = entity.titleEnglish
        if (_tmpTitleEnglish == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpTitleEnglish)
        }
        val _tmpYear: String? = entity.year
        if (_tmpYear == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpYear)
        }
        statement.bindText(5, entity.genres)
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCountry)
        }
        val _tmpSeason: String? = entity.season
        if (_tmpSeason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSeason)
        }
        val _tmpSeries: String? = entity.series
        if (_tmpSeries == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSeries)
        }
        val _tmpPoster: String? = entity.poster
        if (_tmpPoster == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPoster)
        }
        val _tmpAge: String? = entity.age
        if (_tmpAge == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAge)
        }
        val _tmpDuration: String? = entity.duration
        if (_tmpDuration == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDuration)
        }
        val _tmpRating: String? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpRating)
        }
        val _tmpRatingMdb: String? = entity.ratingMdb
        if (_tmpRatingMdb == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpRatingMdb)
        }
        val _tmpRatingKinopoisk: String? = entity.ratingKinopoisk
        if (_tmpRatingKinopoisk == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpRatingKinopoisk)
        }
        val _tmpRatingImdb: String? = entity.ratingImdb
        if (_tmpRatingImdb == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpRatingImdb)
        }
        val _tmpRatingTmdb: String? = entity.ratingTmdb
        if (_tmpRatingTmdb == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpRatingTmdb)
        }
        val _tmpCollapseQuality: String? = entity.collapseQuality
        if (_tmpCollapseQuality == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCollapseQuality)
        }
        val _tmpCollapseId: String? = entity.collapseId
        if (_tmpCollapseId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpCollapseId)
        }
        val _tmpPlayer2Id: String? = entity.player2Id
        if (_tmpPlayer2Id == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpPlayer2Id)
        }
        val _tmpVotesMdb: String? = entity.votesMdb
        if (_tmpVotesMdb == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpVotesMdb)
        }
        val _tmpVotesKinopoisk: String? = entity.votesKinopoisk
        if (_tmpVotesKinopoisk == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpVotesKinopoisk)
        }
        val _tmpVotesImdb: String? = entity.votesImdb
        if (_tmpVotesImdb == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpVotesImdb)
        }
        val _tmpVotesTmdb: String? = entity.votesTmdb
        if (_tmpVotesTmdb == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpVotesTmdb)
        }
        statement.bindText(24, entity.description)
        statement.bindText(25, entity.premiereRussia)
        statement.bindText(26, entity.premiereWorld)
        val _tmp: String? = Converters.fromListHumanDto(entity.actors)
        if (_tmp == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmp)
        }
        val _tmp_1: String? = Converters.fromListHumanDto(entity.actorsDubbing)
        if (_tmp_1 == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmp_1)
        }
        val _tmp_2: String? = Converters.fromListHumanDto(entity.directors)
        if (_tmp_2 == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmp_2)
        }
        val _tmp_3: String? = Converters.fromListHumanDto(entity.scenario)
        if (_tmp_3 == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmp_3)
        }
        val _tmp_4: String? = Converters.fromListHumanDto(entity.producer)
        if (_tmp_4 == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmp_4)
        }
        val _tmp_5: String? = Converters.fromListHumanDto(entity.operator)
        if (_tmp_5 == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmp_5)
        }
        val _tmp_6: String? = Converters.fromListHumanDto(entity.composer)
        if (_tmp_6 == null) {
          statement.bindNull(33)
        } else {
          statement.bindText(33, _tmp_6)
        }
        val _tmp_7: String? = Converters.fromListSequelDto(entity.sequels)
        if (_tmp_7 == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, _tmp_7)
        }
        val _tmp_8: Int = if (entity.canceled) 1 else 0
        statement.bindLong(35, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.finished) 1 else 0
        statement.bindLong(36, _tmp_9.toLong())
        statement.bindText(37, entity.nextEpisode)
        val _tmp_10: Int = if (entity.lgbt) 1 else 0
        statement.bindLong(38, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.adver) 1 else 0
        statement.bindLong(39, _tmp_11.toLong())
        val _tmp_12: String? = Converters.fromListSeason(entity.seasonsDescriptions)
        if (_tmp_12 == null) {
          statement.bindNull(40)
        } else {
          statement.bindText(40, _tmp_12)
        }
        statement.bindLong(41, entity.watchedTimestamp)
        val _tmp_13: String? = Converters.fromMoviePlayerUrls(entity.playerUrls)
        if (_tmp_13 == null) {
          statement.bindNull(42)
        } else {
          statement.bindText(42, _tmp_13)
        }
        statement.bindText(43, Converters.fromMoviePlayer2Urls(entity.player2Urls))
        statement.bindText(44, Converters.fromTorrentUrls(entity.torrentUrls))
        statement.bindText(45, entity.id)
      }
    }
    )
    this.__upsertAdapterOfWatchedPart = EntityUpsertAdapter<WatchedPart>(object : EntityInsertAdapter<WatchedPart>() {
      protected override fun createQuery(): String = "INSERT INTO `WatchedPart` (`id`,`movieId`,`season`,`episode`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchedPart) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        statement.bindText(2, entity.movieId)
        statement.bindText(3, entity.season)
        statement.bindText(4, entity.episode)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<WatchedPart>() {
      protected override fun createQuery(): String = "UPDATE `WatchedPart` SET `id` = ?,`movieId` = ?,`season` = ?,`episode` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WatchedPart) {
        if (entity.id == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.id.toLong())
        }
        statement.bindText(2, entity.movieId)
        statement.bindText(3, entity.season)
        statement.bindText(4, entity.episode)
        if (entity.id == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, entity.id.toLong())
        }
      }
    }
    )
  }

  public override suspend fun upsert(movieDto: MovieDto): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMovieDto.upsert(_connection, movieDto)
  }

  public override suspend fun upsertWatchedPart(watchedPart: WatchedPart): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfWatchedPart.upsert(_connection, watchedPart)
  }

  public override suspend fun getMovie(id: String): MovieDto? {
    val _sql: String = "SELECT * FROM MovieDto WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTitleEnglish: Int = getColumnIndexOrThrow(_stmt, "titleEnglish")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfRatingMdb: Int = getColumnIndexOrThrow(_stmt, "ratingMdb")
        val _columnIndexOfRatingKinopoisk: Int = getColumnIndexOrThrow(_stmt, "ratingKinopoisk")
        val _columnIndexOfRatingImdb: Int = getColumnIndexOrThrow(_stmt, "ratingImdb")
        val _columnIndexOfRatingTmdb: Int = getColumnIndexOrThrow(_stmt, "ratingTmdb")
        val _columnIndexOfCollapseQuality: Int = getColumnIndexOrThrow(_stmt, "collapseQuality")
        val _columnIndexOfCollapseId: Int = getColumnIndexOrThrow(_stmt, "collapseId")
        val _columnIndexOfPlayer2Id: Int = getColumnIndexOrThrow(_stmt, "player2Id")
        val _columnIndexOfVotesMdb: Int = getColumnIndexOrThrow(_stmt, "votesMdb")
        val _columnIndexOfVotesKinopoisk: Int = getColumnIndexOrThrow(_stmt, "votesKinopoisk")
        val _columnIndexOfVotesImdb: Int = getColumnIndexOrThrow(_stmt, "votesImdb")
        val _columnIndexOfVotesTmdb: Int = getColumnIndexOrThrow(_stmt, "votesTmdb")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPremiereRussia: Int = getColumnIndexOrThrow(_stmt, "premiereRussia")
        val _columnIndexOfPremiereWorld: Int = getColumnIndexOrThrow(_stmt, "premiereWorld")
        val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
        val _columnIndexOfActorsDubbing: Int = getColumnIndexOrThrow(_stmt, "actorsDubbing")
        val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfProducer: Int = getColumnIndexOrThrow(_stmt, "producer")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfSequels: Int = getColumnIndexOrThrow(_stmt, "sequels")
        val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfNextEpisode: Int = getColumnIndexOrThrow(_stmt, "nextEpisode")
        val _columnIndexOfLgbt: Int = getColumnIndexOrThrow(_stmt, "lgbt")
        val _columnIndexOfAdver: Int = getColumnIndexOrThrow(_stmt, "adver")
        val _columnIndexOfSeasons: Int = getColumnIndexOrThrow(_stmt, "seasons")
        val _columnIndexOfWatchedTimestamp: Int = getColumnIndexOrThrow(_stmt, "watchedTimestamp")
        val _columnIndexOfPlayerUrls: Int = getColumnIndexOrThrow(_stmt, "playerUrls")
        val _columnIndexOfPlayer2Urls: Int = getColumnIndexOrThrow(_stmt, "player2Urls")
        val _columnIndexOfTorrentUrls: Int = getColumnIndexOrThrow(_stmt, "torrentUrls")
        val _result: MovieDto?
        if (_stmt.step()) {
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
          val _tmpActors: List<CastBaseDto>
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfActors)
          }
          _tmpActors = Converters.toListHumanDto(_tmp) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpActorsDubbing: List<CastBaseDto>
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfActorsDubbing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActorsDubbing)
          }
          _tmpActorsDubbing = Converters.toListHumanDto(_tmp_1) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpDirectors: List<CastBaseDto>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDirectors)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDirectors)
          }
          _tmpDirectors = Converters.toListHumanDto(_tmp_2) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpScenario: List<CastBaseDto>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfScenario)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfScenario)
          }
          _tmpScenario = Converters.toListHumanDto(_tmp_3) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpProducer: List<CastBaseDto>
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfProducer)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfProducer)
          }
          _tmpProducer = Converters.toListHumanDto(_tmp_4) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpOperator: List<CastBaseDto>
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfOperator)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfOperator)
          }
          _tmpOperator = Converters.toListHumanDto(_tmp_5) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpComposer: List<CastBaseDto>
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfComposer)
          }
          _tmpComposer = Converters.toListHumanDto(_tmp_6) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpSequels: List<SequelDto>
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfSequels)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfSequels)
          }
          _tmpSequels = Converters.toListSequelDto(_tmp_7) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.SequelDto>', but it was NULL.")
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
          val _tmpSeasons: List<MovieDto.Season>
          val _tmp_12: String?
          if (_stmt.isNull(_columnIndexOfSeasons)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfSeasons)
          }
          _tmpSeasons = Converters.toListSeason(_tmp_12) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.MovieDto.Season>', but it was NULL.")
          val _tmpWatchedTimestamp: Long
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmpPlayerUrls: MoviePlayerUrls?
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          _tmpPlayerUrls = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _result = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMovieByCollapseId(collapseId: String): MovieDto? {
    val _sql: String = "SELECT * FROM MovieDto WHERE collapseId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, collapseId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTitleEnglish: Int = getColumnIndexOrThrow(_stmt, "titleEnglish")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfRatingMdb: Int = getColumnIndexOrThrow(_stmt, "ratingMdb")
        val _columnIndexOfRatingKinopoisk: Int = getColumnIndexOrThrow(_stmt, "ratingKinopoisk")
        val _columnIndexOfRatingImdb: Int = getColumnIndexOrThrow(_stmt, "ratingImdb")
        val _columnIndexOfRatingTmdb: Int = getColumnIndexOrThrow(_stmt, "ratingTmdb")
        val _columnIndexOfCollapseQuality: Int = getColumnIndexOrThrow(_stmt, "collapseQuality")
        val _columnIndexOfCollapseId: Int = getColumnIndexOrThrow(_stmt, "collapseId")
        val _columnIndexOfPlayer2Id: Int = getColumnIndexOrThrow(_stmt, "player2Id")
        val _columnIndexOfVotesMdb: Int = getColumnIndexOrThrow(_stmt, "votesMdb")
        val _columnIndexOfVotesKinopoisk: Int = getColumnIndexOrThrow(_stmt, "votesKinopoisk")
        val _columnIndexOfVotesImdb: Int = getColumnIndexOrThrow(_stmt, "votesImdb")
        val _columnIndexOfVotesTmdb: Int = getColumnIndexOrThrow(_stmt, "votesTmdb")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPremiereRussia: Int = getColumnIndexOrThrow(_stmt, "premiereRussia")
        val _columnIndexOfPremiereWorld: Int = getColumnIndexOrThrow(_stmt, "premiereWorld")
        val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
        val _columnIndexOfActorsDubbing: Int = getColumnIndexOrThrow(_stmt, "actorsDubbing")
        val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfProducer: Int = getColumnIndexOrThrow(_stmt, "producer")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfSequels: Int = getColumnIndexOrThrow(_stmt, "sequels")
        val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfNextEpisode: Int = getColumnIndexOrThrow(_stmt, "nextEpisode")
        val _columnIndexOfLgbt: Int = getColumnIndexOrThrow(_stmt, "lgbt")
        val _columnIndexOfAdver: Int = getColumnIndexOrThrow(_stmt, "adver")
        val _columnIndexOfSeasons: Int = getColumnIndexOrThrow(_stmt, "seasons")
        val _columnIndexOfWatchedTimestamp: Int = getColumnIndexOrThrow(_stmt, "watchedTimestamp")
        val _columnIndexOfPlayerUrls: Int = getColumnIndexOrThrow(_stmt, "playerUrls")
        val _columnIndexOfPlayer2Urls: Int = getColumnIndexOrThrow(_stmt, "player2Urls")
        val _columnIndexOfTorrentUrls: Int = getColumnIndexOrThrow(_stmt, "torrentUrls")
        val _result: MovieDto?
        if (_stmt.step()) {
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
          val _tmpActors: List<CastBaseDto>
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfActors)
          }
          _tmpActors = Converters.toListHumanDto(_tmp) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpActorsDubbing: List<CastBaseDto>
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfActorsDubbing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActorsDubbing)
          }
          _tmpActorsDubbing = Converters.toListHumanDto(_tmp_1) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpDirectors: List<CastBaseDto>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDirectors)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDirectors)
          }
          _tmpDirectors = Converters.toListHumanDto(_tmp_2) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpScenario: List<CastBaseDto>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfScenario)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfScenario)
          }
          _tmpScenario = Converters.toListHumanDto(_tmp_3) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpProducer: List<CastBaseDto>
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfProducer)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfProducer)
          }
          _tmpProducer = Converters.toListHumanDto(_tmp_4) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpOperator: List<CastBaseDto>
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfOperator)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfOperator)
          }
          _tmpOperator = Converters.toListHumanDto(_tmp_5) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpComposer: List<CastBaseDto>
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfComposer)
          }
          _tmpComposer = Converters.toListHumanDto(_tmp_6) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpSequels: List<SequelDto>
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfSequels)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfSequels)
          }
          _tmpSequels = Converters.toListSequelDto(_tmp_7) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.SequelDto>', but it was NULL.")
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
          val _tmpSeasons: List<MovieDto.Season>
          val _tmp_12: String?
          if (_stmt.isNull(_columnIndexOfSeasons)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfSeasons)
          }
          _tmpSeasons = Converters.toListSeason(_tmp_12) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.MovieDto.Season>', but it was NULL.")
          val _tmpWatchedTimestamp: Long
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmpPlayerUrls: MoviePlayerUrls?
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          _tmpPlayerUrls = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _result = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMoviesById(ids: List<String>): List<MovieDto> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM MovieDto WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTitleEnglish: Int = getColumnIndexOrThrow(_stmt, "titleEnglish")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfRatingMdb: Int = getColumnIndexOrThrow(_stmt, "ratingMdb")
        val _columnIndexOfRatingKinopoisk: Int = getColumnIndexOrThrow(_stmt, "ratingKinopoisk")
        val _columnIndexOfRatingImdb: Int = getColumnIndexOrThrow(_stmt, "ratingImdb")
        val _columnIndexOfRatingTmdb: Int = getColumnIndexOrThrow(_stmt, "ratingTmdb")
        val _columnIndexOfCollapseQuality: Int = getColumnIndexOrThrow(_stmt, "collapseQuality")
        val _columnIndexOfCollapseId: Int = getColumnIndexOrThrow(_stmt, "collapseId")
        val _columnIndexOfPlayer2Id: Int = getColumnIndexOrThrow(_stmt, "player2Id")
        val _columnIndexOfVotesMdb: Int = getColumnIndexOrThrow(_stmt, "votesMdb")
        val _columnIndexOfVotesKinopoisk: Int = getColumnIndexOrThrow(_stmt, "votesKinopoisk")
        val _columnIndexOfVotesImdb: Int = getColumnIndexOrThrow(_stmt, "votesImdb")
        val _columnIndexOfVotesTmdb: Int = getColumnIndexOrThrow(_stmt, "votesTmdb")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPremiereRussia: Int = getColumnIndexOrThrow(_stmt, "premiereRussia")
        val _columnIndexOfPremiereWorld: Int = getColumnIndexOrThrow(_stmt, "premiereWorld")
        val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
        val _columnIndexOfActorsDubbing: Int = getColumnIndexOrThrow(_stmt, "actorsDubbing")
        val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfProducer: Int = getColumnIndexOrThrow(_stmt, "producer")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfSequels: Int = getColumnIndexOrThrow(_stmt, "sequels")
        val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfNextEpisode: Int = getColumnIndexOrThrow(_stmt, "nextEpisode")
        val _columnIndexOfLgbt: Int = getColumnIndexOrThrow(_stmt, "lgbt")
        val _columnIndexOfAdver: Int = getColumnIndexOrThrow(_stmt, "adver")
        val _columnIndexOfSeasons: Int = getColumnIndexOrThrow(_stmt, "seasons")
        val _columnIndexOfWatchedTimestamp: Int = getColumnIndexOrThrow(_stmt, "watchedTimestamp")
        val _columnIndexOfPlayerUrls: Int = getColumnIndexOrThrow(_stmt, "playerUrls")
        val _columnIndexOfPlayer2Urls: Int = getColumnIndexOrThrow(_stmt, "player2Urls")
        val _columnIndexOfTorrentUrls: Int = getColumnIndexOrThrow(_stmt, "torrentUrls")
        val _result: MutableList<MovieDto> = mutableListOf()
        while (_stmt.step()) {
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
          val _tmpActors: List<CastBaseDto>
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfActors)
          }
          _tmpActors = Converters.toListHumanDto(_tmp) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpActorsDubbing: List<CastBaseDto>
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfActorsDubbing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActorsDubbing)
          }
          _tmpActorsDubbing = Converters.toListHumanDto(_tmp_1) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpDirectors: List<CastBaseDto>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDirectors)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDirectors)
          }
          _tmpDirectors = Converters.toListHumanDto(_tmp_2) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpScenario: List<CastBaseDto>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfScenario)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfScenario)
          }
          _tmpScenario = Converters.toListHumanDto(_tmp_3) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpProducer: List<CastBaseDto>
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfProducer)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfProducer)
          }
          _tmpProducer = Converters.toListHumanDto(_tmp_4) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpOperator: List<CastBaseDto>
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfOperator)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfOperator)
          }
          _tmpOperator = Converters.toListHumanDto(_tmp_5) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpComposer: List<CastBaseDto>
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfComposer)
          }
          _tmpComposer = Converters.toListHumanDto(_tmp_6) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpSequels: List<SequelDto>
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfSequels)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfSequels)
          }
          _tmpSequels = Converters.toListSequelDto(_tmp_7) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.SequelDto>', but it was NULL.")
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
          val _tmpSeasons: List<MovieDto.Season>
          val _tmp_12: String?
          if (_stmt.isNull(_columnIndexOfSeasons)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfSeasons)
          }
          _tmpSeasons = Converters.toListSeason(_tmp_12) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.MovieDto.Season>', but it was NULL.")
          val _tmpWatchedTimestamp: Long
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmpPlayerUrls: MoviePlayerUrls?
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          _tmpPlayerUrls = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _item_1 = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getWatched(): Flow<List<MovieDto>> {
    val _sql: String = "SELECT * FROM MovieDto WHERE watchedTimestamp != 0 ORDER BY `watchedTimestamp` DESC"
    return createFlow(__db, false, arrayOf("MovieDto")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfTitleEnglish: Int = getColumnIndexOrThrow(_stmt, "titleEnglish")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfGenres: Int = getColumnIndexOrThrow(_stmt, "genres")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfAge: Int = getColumnIndexOrThrow(_stmt, "age")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfRatingMdb: Int = getColumnIndexOrThrow(_stmt, "ratingMdb")
        val _columnIndexOfRatingKinopoisk: Int = getColumnIndexOrThrow(_stmt, "ratingKinopoisk")
        val _columnIndexOfRatingImdb: Int = getColumnIndexOrThrow(_stmt, "ratingImdb")
        val _columnIndexOfRatingTmdb: Int = getColumnIndexOrThrow(_stmt, "ratingTmdb")
        val _columnIndexOfCollapseQuality: Int = getColumnIndexOrThrow(_stmt, "collapseQuality")
        val _columnIndexOfCollapseId: Int = getColumnIndexOrThrow(_stmt, "collapseId")
        val _columnIndexOfPlayer2Id: Int = getColumnIndexOrThrow(_stmt, "player2Id")
        val _columnIndexOfVotesMdb: Int = getColumnIndexOrThrow(_stmt, "votesMdb")
        val _columnIndexOfVotesKinopoisk: Int = getColumnIndexOrThrow(_stmt, "votesKinopoisk")
        val _columnIndexOfVotesImdb: Int = getColumnIndexOrThrow(_stmt, "votesImdb")
        val _columnIndexOfVotesTmdb: Int = getColumnIndexOrThrow(_stmt, "votesTmdb")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfPremiereRussia: Int = getColumnIndexOrThrow(_stmt, "premiereRussia")
        val _columnIndexOfPremiereWorld: Int = getColumnIndexOrThrow(_stmt, "premiereWorld")
        val _columnIndexOfActors: Int = getColumnIndexOrThrow(_stmt, "actors")
        val _columnIndexOfActorsDubbing: Int = getColumnIndexOrThrow(_stmt, "actorsDubbing")
        val _columnIndexOfDirectors: Int = getColumnIndexOrThrow(_stmt, "directors")
        val _columnIndexOfScenario: Int = getColumnIndexOrThrow(_stmt, "scenario")
        val _columnIndexOfProducer: Int = getColumnIndexOrThrow(_stmt, "producer")
        val _columnIndexOfOperator: Int = getColumnIndexOrThrow(_stmt, "operator")
        val _columnIndexOfComposer: Int = getColumnIndexOrThrow(_stmt, "composer")
        val _columnIndexOfSequels: Int = getColumnIndexOrThrow(_stmt, "sequels")
        val _columnIndexOfCanceled: Int = getColumnIndexOrThrow(_stmt, "canceled")
        val _columnIndexOfFinished: Int = getColumnIndexOrThrow(_stmt, "finished")
        val _columnIndexOfNextEpisode: Int = getColumnIndexOrThrow(_stmt, "nextEpisode")
        val _columnIndexOfLgbt: Int = getColumnIndexOrThrow(_stmt, "lgbt")
        val _columnIndexOfAdver: Int = getColumnIndexOrThrow(_stmt, "adver")
        val _columnIndexOfSeasons: Int = getColumnIndexOrThrow(_stmt, "seasons")
        val _columnIndexOfWatchedTimestamp: Int = getColumnIndexOrThrow(_stmt, "watchedTimestamp")
        val _columnIndexOfPlayerUrls: Int = getColumnIndexOrThrow(_stmt, "playerUrls")
        val _columnIndexOfPlayer2Urls: Int = getColumnIndexOrThrow(_stmt, "player2Urls")
        val _columnIndexOfTorrentUrls: Int = getColumnIndexOrThrow(_stmt, "torrentUrls")
        val _result: MutableList<MovieDto> = mutableListOf()
        while (_stmt.step()) {
          val _item: MovieDto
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
          val _tmpActors: List<CastBaseDto>
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfActors)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfActors)
          }
          _tmpActors = Converters.toListHumanDto(_tmp) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpActorsDubbing: List<CastBaseDto>
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfActorsDubbing)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfActorsDubbing)
          }
          _tmpActorsDubbing = Converters.toListHumanDto(_tmp_1) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpDirectors: List<CastBaseDto>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDirectors)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDirectors)
          }
          _tmpDirectors = Converters.toListHumanDto(_tmp_2) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpScenario: List<CastBaseDto>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfScenario)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfScenario)
          }
          _tmpScenario = Converters.toListHumanDto(_tmp_3) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpProducer: List<CastBaseDto>
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfProducer)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfProducer)
          }
          _tmpProducer = Converters.toListHumanDto(_tmp_4) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpOperator: List<CastBaseDto>
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfOperator)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfOperator)
          }
          _tmpOperator = Converters.toListHumanDto(_tmp_5) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpComposer: List<CastBaseDto>
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfComposer)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfComposer)
          }
          _tmpComposer = Converters.toListHumanDto(_tmp_6) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.CastBaseDto>', but it was NULL.")
          val _tmpSequels: List<SequelDto>
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfSequels)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfSequels)
          }
          _tmpSequels = Converters.toListSequelDto(_tmp_7) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.SequelDto>', but it was NULL.")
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
          val _tmpSeasons: List<MovieDto.Season>
          val _tmp_12: String?
          if (_stmt.isNull(_columnIndexOfSeasons)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getText(_columnIndexOfSeasons)
          }
          _tmpSeasons = Converters.toListSeason(_tmp_12) ?: error("Expected NON-NULL 'kotlin.collections.List<com.renvibex.dto.MovieDto.Season>', but it was NULL.")
          val _tmpWatchedTimestamp: Long
          _tmpWatchedTimestamp = _stmt.getLong(_columnIndexOfWatchedTimestamp)
          val _tmpPlayerUrls: MoviePlayerUrls?
          val _tmp_13: String?
          if (_stmt.isNull(_columnIndexOfPlayerUrls)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getText(_columnIndexOfPlayerUrls)
          }
          _tmpPlayerUrls = Converters.toMoviePlayerUrls(_tmp_13)
          val _tmpPlayer2Urls: List<MoviePlayer2Urls>
          val _tmp_14: String
          _tmp_14 = _stmt.getText(_columnIndexOfPlayer2Urls)
          _tmpPlayer2Urls = Converters.toMoviePlayer2Urls(_tmp_14)
          val _tmpTorrentUrls: List<TorrentUrl>
          val _tmp_15: String
          _tmp_15 = _stmt.getText(_columnIndexOfTorrentUrls)
          _tmpTorrentUrls = Converters.toTorrentUrls(_tmp_15)
          _item = MovieDto(_tmpId,_tmpTitle,_tmpTitleEnglish,_tmpYear,_tmpGenres,_tmpCountry,_tmpSeason,_tmpSeries,_tmpPoster,_tmpAge,_tmpDuration,_tmpRating,_tmpRatingMdb,_tmpRatingKinopoisk,_tmpRatingImdb,_tmpRatingTmdb,_tmpCollapseQuality,_tmpCollapseId,_tmpPlayer2Id,_tmpVotesMdb,_tmpVotesKinopoisk,_tmpVotesImdb,_tmpVotesTmdb,_tmpDescription,_tmpPremiereRussia,_tmpPremiereWorld,_tmpActors,_tmpActorsDubbing,_tmpDirectors,_tmpScenario,_tmpProducer,_tmpOperator,_tmpComposer,_tmpSequels,_tmpCanceled,_tmpFinished,_tmpNextEpisode,_tmpLgbt,_tmpAdver,_tmpSeasons,_tmpWatchedTimestamp,_tmpPlayerUrls,_tmpPlayer2Urls,_tmpTorrentUrls)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getWatchedPart(
    movieId: String,
    season: String,
    episode: String,
  ): WatchedPart? {
    val _sql: String = "SELECT * FROM WatchedPart WHERE movieId = ? AND season = ? AND episode = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, movieId)
        _argIndex = 2
        _stmt.bindText(_argIndex, season)
        _argIndex = 3
        _stmt.bindText(_argIndex, episode)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _result: WatchedPart?
        if (_stmt.step()) {
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpSeason: String
          _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          val _tmpEpisode: String
          _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          _result = WatchedPart(_tmpId,_tmpMovieId,_tmpSeason,_tmpEpisode)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getWatchedParts(movieId: String): Flow<List<WatchedPart>> {
    val _sql: String = "SELECT * FROM WatchedPart WHERE movieId = ?"
    return createFlow(__db, false, arrayOf("WatchedPart")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, movieId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(_stmt, "movieId")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfEpisode: Int = getColumnIndexOrThrow(_stmt, "episode")
        val _result: MutableList<WatchedPart> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchedPart
          val _tmpId: Int?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpMovieId: String
          _tmpMovieId = _stmt.getText(_columnIndexOfMovieId)
          val _tmpSeason: String
          _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          val _tmpEpisode: String
          _tmpEpisode = _stmt.getText(_columnIndexOfEpisode)
          _item = WatchedPart(_tmpId,_tmpMovieId,_tmpSeason,_tmpEpisode)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateWatchedTimestamp(id: String, timestamp: Long): Unit {
    val _sql: String = "UPDATE MovieDto SET watchedTimestamp = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearWatchedTimestamps(): Unit {
    val _sql: String = "UPDATE MovieDto SET watchedTimestamp = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearWatchedParts(): Unit {
    val _sql: String = "DELETE FROM WatchedPart"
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
