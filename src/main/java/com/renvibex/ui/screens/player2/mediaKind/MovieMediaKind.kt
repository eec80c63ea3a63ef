/*
 * Implements MediaKind for a movie or episode: the URL flow is passed through unchanged, the title
 * is built once from movieInfo and movie, and rewind controls are always shown while extra
 * controls never are. Constructing it launches an IO coroutine in the given scope that marks the
 * movie as watched, unless it is a trailer.
 */
package com.renvibex.ui.screens.player2.mediaKind

import com.renvibex.dto.MovieDto
import com.renvibex.dto.MovieInfo
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class MovieMediaKind(
	scope: CoroutineScope,
	mainRepository: MainRepository,
	private val url: Flow<String?>,
	private val movieInfo: MovieInfo,
	private val movie: MovieDto
) : MediaKind {

	init {
		// Trailers are not marked as watched
		if (movieInfo.trailerName == null) {
			scope.launch(Dispatchers.IO) {
				// A season/episode pair is passed only when both are set; otherwise null is
				// passed.
				val season = if (movieInfo.season != null && movieInfo.episode != null) {
					movieInfo.season to movieInfo.episode
				} else {
					null
				}

				mainRepository.markAsWatched(movie.id, season)
			}
		}
	}

	override fun flowUrl(): Flow<String?> {
		return this.url
	}

	override fun flowName(): Flow<String> {
		return flow {
			val builder = StringBuilder()

			builder.append(this@MovieMediaKind.movieInfo.customName ?: movie.title)

			// For example, a trailer named Teaser with season 2 gives "Title — Teaser (Сезон 2)",
			// and a trailer never gets the [S E] tag.
			if (this@MovieMediaKind.movieInfo.trailerName != null) {
				builder.append(" — ")

				builder.append(this@MovieMediaKind.movieInfo.trailerName)

				if (this@MovieMediaKind.movieInfo.season != null) {
					builder.append(" (Сезон ")
					builder.append(this@MovieMediaKind.movieInfo.season)
					builder.append(")")
				}
			}
			else if (this@MovieMediaKind.movieInfo.season != null && this@MovieMediaKind.movieInfo.episode != null) {
				// For example, season 1 episode 3 gives "Title [S1 E3]".
				builder.append(" [S")
				builder.append(this@MovieMediaKind.movieInfo.season)
				builder.append(" E")
				builder.append(this@MovieMediaKind.movieInfo.episode)
				builder.append("]")
			}

			emit(builder.toString())
		}
	}

	override fun flowShowRewindControls(): Flow<Boolean> {
		return flow {
			emit(true)
		}
	}

	override fun flowShowExtraControls(): Flow<Boolean> {
		return flow {
			emit(false)
		}
	}

}
