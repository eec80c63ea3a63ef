/*
 * Maps a MovieDto to an SQL UPDATE of the MovieDto table that rewrites all 44 columns of the row
 * whose id equals the entity's id. createQuery supplies the statement, and bind fills its 45
 * parameters. The first 44 follow the SET list in order, and the 45th feeds the WHERE clause.
 * Value conversion matches MovieInsertAdapter: nullable strings become NULL, booleans become 1 or
 * 0, and list or URL fields pass through Converters first. Nothing is stored between calls.
 */
package com.renvibex.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.renvibex.dto.MovieDto

/**
 * Every column is overwritten, so a field left null on the entity clears the stored value instead
 * of keeping it.
 */
public class MovieUpdateAdapter : EntityDeleteOrUpdateAdapter<MovieDto>() {
  /**
   * The row is found by its id, and id is also reassigned from the same property, so this
   * statement never changes the id itself. If no row has that id, nothing is updated. The SET
   * order must match bind indexes 1 to 44.
   */
  protected override fun createQuery(): String =
      "UPDATE `MovieDto` SET `id` = ?,`title` = ?,`titleEnglish` = ?,`year` = ?,`genres` = ?,`country` = ?,`season` = ?,`series` = ?,`poster` = ?,`age` = ?,`duration` = ?,`rating` = ?,`ratingMdb` = ?,`ratingKinopoisk` = ?,`ratingImdb` = ?,`ratingTmdb` = ?,`collapseQuality` = ?,`collapseId` = ?,`player2Id` = ?,`votesMdb` = ?,`votesKinopoisk` = ?,`votesImdb` = ?,`votesTmdb` = ?,`description` = ?,`premiereRussia` = ?,`premiereWorld` = ?,`actors` = ?,`actorsDubbing` = ?,`directors` = ?,`scenario` = ?,`producer` = ?,`operator` = ?,`composer` = ?,`sequels` = ?,`canceled` = ?,`finished` = ?,`nextEpisode` = ?,`lgbt` = ?,`adver` = ?,`seasons` = ?,`watchedTimestamp` = ?,`playerUrls` = ?,`player2Urls` = ?,`torrentUrls` = ? WHERE `id` = ?"

  /**
   * Indexes are 1-based and follow the SET list, and parameter 45 is the WHERE key. Non-null
   * fields are bound directly, while each nullable one is read once and bound as NULL when absent.
   */
  protected override fun bind(statement: SQLiteStatement, entity: MovieDto) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    val _tmpTitleEnglish: String? = entity.titleEnglish
    if (_tmpTitleEnglish == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpTitleEnglish)
    }
    val _tmpYear: String? = entity.`year`
    if (_tmpYear == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpYear)
    }
    // genres is bound directly, so it must be a non-null string.
    statement.bindText(5, entity.genres)
    val _tmpCountry: String? = entity.country
    if (_tmpCountry == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpCountry)
    }
    val _tmpSeason: String? = entity.`season`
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
    // These three text fields, and nextEpisode at index 37, are bound without null checks, so the
    // entity must hold non-null strings for them.
    statement.bindText(24, entity.description)
    statement.bindText(25, entity.premiereRussia)
    statement.bindText(26, entity.premiereWorld)
    // People lists become text through Converters.fromListHumanDto. A null converter result is
    // written as NULL, replacing any list stored earlier in that row.
    val _tmpActors: String? = Converters.fromListHumanDto(entity.actors)
    if (_tmpActors == null) {
      statement.bindNull(27)
    } else {
      statement.bindText(27, _tmpActors)
    }
    val _tmpActorsDubbing: String? = Converters.fromListHumanDto(entity.actorsDubbing)
    if (_tmpActorsDubbing == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, _tmpActorsDubbing)
    }
    val _tmpDirectors: String? = Converters.fromListHumanDto(entity.directors)
    if (_tmpDirectors == null) {
      statement.bindNull(29)
    } else {
      statement.bindText(29, _tmpDirectors)
    }
    val _tmpScenario: String? = Converters.fromListHumanDto(entity.scenario)
    if (_tmpScenario == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpScenario)
    }
    val _tmpProducer: String? = Converters.fromListHumanDto(entity.producer)
    if (_tmpProducer == null) {
      statement.bindNull(31)
    } else {
      statement.bindText(31, _tmpProducer)
    }
    val _tmpOperator: String? = Converters.fromListHumanDto(entity.operator)
    if (_tmpOperator == null) {
      statement.bindNull(32)
    } else {
      statement.bindText(32, _tmpOperator)
    }
    val _tmpComposer: String? = Converters.fromListHumanDto(entity.composer)
    if (_tmpComposer == null) {
      statement.bindNull(33)
    } else {
      statement.bindText(33, _tmpComposer)
    }
    val _tmpSequels: String? = Converters.fromListSequelDto(entity.sequels)
    if (_tmpSequels == null) {
      statement.bindNull(34)
    } else {
      statement.bindText(34, _tmpSequels)
    }
    // Flags are written as 1 for true and 0 for false. For example, finished = false binds 0 at
    // index 36.
    val _tmp: Int = if (entity.canceled) 1 else 0
    statement.bindLong(35, _tmp.toLong())
    val _tmp_1: Int = if (entity.finished) 1 else 0
    statement.bindLong(36, _tmp_1.toLong())
    statement.bindText(37, entity.nextEpisode)
    val _tmp_2: Int = if (entity.lgbt) 1 else 0
    statement.bindLong(38, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.adver) 1 else 0
    statement.bindLong(39, _tmp_3.toLong())
    // seasonsDescriptions is written to the column named seasons.
    val _tmpSeasons: String? = Converters.fromListSeason(entity.seasonsDescriptions)
    if (_tmpSeasons == null) {
      statement.bindNull(40)
    } else {
      statement.bindText(40, _tmpSeasons)
    }
    // watchedTimestamp is always written, so an update also overwrites whatever timestamp the row
    // held.
    statement.bindLong(41, entity.watchedTimestamp)
    val _tmpPlayerUrls: String? = Converters.fromMoviePlayerUrls(entity.playerUrls)
    if (_tmpPlayerUrls == null) {
      statement.bindNull(42)
    } else {
      statement.bindText(42, _tmpPlayerUrls)
    }
    // These two converter results are bound directly with no null branch, unlike playerUrls at
    // index 42.
    statement.bindText(43, Converters.fromMoviePlayer2Urls(entity.player2Urls))
    statement.bindText(44, Converters.fromTorrentUrls(entity.torrentUrls))
    // Parameter 45 is the WHERE id value. It uses the same entity.id as parameter 1, so the row is
    // updated in place under its existing key.
    statement.bindText(45, entity.id)
  }
}
