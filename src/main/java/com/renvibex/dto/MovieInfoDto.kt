/*
 * Holds a movie's full detail record, including ratings, vote counts, cast and crew lists, sequels
 * and status flags, and reduces it to a smaller MovieDto for list-style use.
 */
package com.renvibex.dto

/**
 * Most scalar fields are nullable strings, but the description, both premiere dates and
 * nextEpisode are required and non-null.
 */
data class MovieInfoDto(
val movieId: String,
val title: String,
val titleEnglish: String?,
val year: String?,
val genres: String,
val collapseId: String?,
val country: String?,
val season: String?,
val series: String?,
val poster: String?,
val age: String?,
val duration: String?,
val rating: String?,
val ratingKinopoisk: String?,
val ratingImdb: String?,
val ratingTmdb: String?,
val votesKinopoisk: String?,
val votesImdb: String?,
val votesTmdb: String?,
val collapseQuality: String?,
val desc: String,
val premierRussia: String,
val premierWorld: String,
val actors: List<HumanDto>,
val actorsDubbing: List<HumanDto>,
val directors: List<HumanDto>,
val scenario: List<HumanDto>,
val producer: List<HumanDto>,
val operator: List<HumanDto>,
val composer: List<HumanDto>,
val sequels: List<SequelDto>,
val canceled: Boolean,
val finished: Boolean,
val nextEpisode: String,
val lgbt: Boolean,
val adver: Boolean){

    /**
     * Vote counts, description, premieres, people, sequels and flags are dropped. Arguments are
     * positional and must follow MovieDto's constructor order, so collapseId, declared early here,
     * is passed last, after collapseQuality.
     */
    fun mapToMovieDto(): MovieDto {
        return MovieDto(
            movieId,
            title,
            titleEnglish,
            year,
            genres,
            country,
            season,
            series,
            poster,
            age,
            duration,
            rating,
            null, // no ratingMdb here
            ratingKinopoisk,
            ratingImdb,
            ratingTmdb,
            collapseQuality,
            collapseId
        )
    }
}
