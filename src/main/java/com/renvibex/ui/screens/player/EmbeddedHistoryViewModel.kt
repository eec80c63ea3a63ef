/*
 * The player URL is parsed once into a collapse id, and record() turns each season/episode pair
 * into a report. Repeated reports are skipped before they are queued on an unbounded channel. A
 * coroutine on the IO dispatcher drains that channel in order and passes each report to the
 * repository. onCleared closes the channel, which ends that loop after any queued reports are
 * handled.
 */
package com.renvibex.ui.screens.player

import android.net.Uri
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Saves the embedded player's history (/embed/movie/{collapseId}).
 * Only a change of season/episode produces a new report; a movie without
 * season and episode is reported once.
 */
class EmbeddedHistoryViewModel(
    repository: MainRepository,
    movieUrl: String
) : ViewModel() {
    /**
     * For a path such as "/embed/movie/42/" the id is "42"; a path that does not match leaves it
     * null, and reports are then consumed without being saved.
     */
    private val collapseId: String? =
        Regex("^/embed/movie/(\\d+)/?$")
            .matchEntire(Uri.parse(movieUrl).path.orEmpty())
            ?.groupValues?.get(1)

    /**
     * A null element stands for the movie reported without a season or episode.
     */
    private val reports = Channel<Pair<String, String>?>(Channel.UNLIMITED)
    private var recorded = false
    private var lastPart: Pair<String, String>? = null


    init {
        CoroutineScope(Dispatchers.IO).launch {
            for (part in reports) {
                if (collapseId != null) {
                    repository.markAsWatchedByCollapseId(collapseId, part)
                }
            }
        }
    }

    fun record(season: String?, episode: String?) {
        val part = when {
            season == null && episode == null -> null
            else -> {
                // Values are normalised, so season "01" becomes "1". A single missing value, or a
                // value that is not a non-negative integer, drops the call.
                val seasonNumber = season?.toIntOrNull()?.takeIf { it >= 0 } ?: return
                val episodeNumber = episode?.toIntOrNull()?.takeIf { it >= 0 } ?: return
                seasonNumber.toString() to episodeNumber.toString()
            }
        }
        // The recorded flag is needed because lastPart starts as null, which equals the movie's
        // own report.
        if (recorded && lastPart == part) return
        recorded = true
        lastPart = part
        reports.trySend(part) // unlimited capacity, so reports are not dropped while open
    }

    override fun onCleared() {
        reports.close()
    }
}
