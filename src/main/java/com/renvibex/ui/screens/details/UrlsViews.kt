/*
 * Renders a nested, expandable list of playable choices: seasons, then episodes, then voice
 * tracks, or only voice tracks for a single url. UrlsView picks the mode, EpisodesButtons expands
 * one season into its episodes, and VoicesButtons emits the final buttons. Every pick reports the
 * base url, the voice (null for the default track) and the season/episode pair (null outside
 * series) through one onSelect callback.
 */
package com.renvibex.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

import com.renvibex.dto.MoviePlayerUrls

@Composable
fun UrlsView(
    watchedParts: State<List<Pair<String, String>>>,
    url: String?,
    seasons: List<MoviePlayerUrls.Season>?,
    voices: List<String>?,
    onSelect: (String, String?, Pair<String, String>?) -> Unit,
) {
    // Seasons take precedence over url; when both are null or empty nothing is drawn.
    when {
        !seasons.isNullOrEmpty() -> {
            seasons.forEach { season ->
                val isShownSeason = rememberSaveable { mutableStateOf(false) }
                val title = "Сезон №${season.number}"
                ItemButton(title, { isShownSeason.value = !isShownSeason.value }, 0)
                if (isShownSeason.value) {
                    EpisodesButtons(season, watchedParts, onSelect)
                }
            }
        }

        !url.isNullOrEmpty() -> {
            VoicesButtons(url, voices, 0) { baseUrl, voice ->
                onSelect(baseUrl, voice, null)
            }
        }
    }
}

@Composable
private fun EpisodesButtons(
    season: MoviePlayerUrls.Season,
    watchedParts: State<List<Pair<String, String>>>,
    onSelect: (String, String?, Pair<String, String>?) -> Unit
) {
    season.episodes.orEmpty().forEach { episode ->

        // Episodes without a playable url are skipped
        episode.url?.takeIf { it.isNotEmpty() }?.let { url ->
            val isShownEpisode = rememberSaveable { mutableStateOf(false) }

            // For number "3" and name "Pilot" the title is "Эпизод №3: Pilot"; a null name drops
            // the suffix.
            val title = when (episode.name) {
                null -> "Эпизод №${episode.number}"
                else -> "Эпизод №${episode.number}: ${episode.name}"
            }

            ItemButton(
                text = title,
                onClick = { isShownEpisode.value = !isShownEpisode.value },
                level = 1,
                watched = watchedParts.value.contains(Pair(season.number, episode.number))
            )
            if (isShownEpisode.value) {
                VoicesButtons(url, episode.voices, 2) { baseUrl, voice ->
                    onSelect(baseUrl, voice, Pair(season.number, episode.number))
                }
            }
        }
    }
}

@Composable
private fun VoicesButtons(
    url: String,
    voices: List<String>?,
    level: Int,
    onSelect: (String, String?) -> Unit
) {
    when {
        // A null or empty voice list yields one default button that passes a null voice.
        !voices.isNullOrEmpty() -> {
            voices.forEach { voice ->
                ItemButton(voice, { onSelect(url, voice) }, level)
            }
        }

        else -> ItemButton("Озвучка по умолчанию", { onSelect(url, null) }, level)
    }
}
