/*
 * Shows a movie's title above a scrollable, indented tree of buttons that leads to a playable
 * link. When the player data has seasons, each season button opens its episodes and each episode
 * button opens its voice choices. Without seasons, the voices for the single top-level link are
 * listed directly. Picking a voice sends the link and voice name up to ListScreen, which merges
 * them with Utils.addVoiceToUrl and hands the result to onPlayClick.
 */
package com.renvibex.ui.screens.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.renvibex.Utils
import com.renvibex.data.Movie
import com.renvibex.data.MoviePlayerUrls
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppWideButton
import com.renvibex.ui.components.MovieHeader

@Composable
fun ListScreen(
    movie: Movie,
    playerUrls: MoviePlayerUrls,
    onPlayClick: (String) -> Unit,
) {
    // The scaffold's content padding, received as it, is applied first so the column sits inside
    // the scaffold's insets.
    AppScaffold {
        Column(
            modifier = Modifier
                .padding(it)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Movie name
            MovieHeader(title = movie.title, englishTitle = movie.titleEnglish)

            Spacer(Modifier.height(16.dp))

            // Buttons
            MoviePlayerUrl(
                playerUrls,
                onSelect = { url, voice ->
                    onPlayClick(Utils.addVoiceToUrl(url, voice))
                }
            )
        }
    }
}

@Composable
private fun MoviePlayerUrl(
    urls: MoviePlayerUrls?,
    onSelect: (url: String, voiceName: String?) -> Unit
) {
    val seasons = urls?.seasons
    val url = urls?.url
    val list = urls?.voices
    // Seasons take precedence: if any season exists, the top-level url and voices are ignored, and
    // if neither is present nothing is drawn below the header.
    if (!seasons.isNullOrEmpty()) {
        seasons.forEach { season ->
            val shown = rememberSaveable { mutableStateOf(false) }
            // Each season keeps its own saveable open flag, and a click flips it, so a second
            // click collapses the episodes again.
            ItemButton(title = "Сезон №${season.number}", onClick = { shown.value = !shown.value }, level = 0)
            if (shown.value) {
                EpisodesButtons(season.episodes, onSelect)
            }
        }
    } else if (!url.isNullOrEmpty()) {
        VoicesButtons(url, list, onSelect, 0)
    }
}

@Composable
private fun EpisodesButtons(
    episodes: List<MoviePlayerUrls.Season.Episode>?,
    onSelect: (url: String, voiceName: String?) -> Unit
) {
    episodes.orEmpty().forEach { episode ->
        val url = episode.url
        // Episodes without a link are skipped
        if (url.isNullOrEmpty()) {
            // Works like continue, so only this episode is skipped and the loop goes on.
            return@forEach
        }

        val shown = rememberSaveable { mutableStateOf(false) }
        // For example, number 3 with name "Pilot" gives "Эпизод №3: Pilot", while a null name
        // leaves only the number.
        val title = if (episode.name == null) {
            "Эпизод №${episode.number}"
        } else {
            "Эпизод №${episode.number}: ${episode.name}"
        }
        ItemButton(title = title, onClick = { shown.value = !shown.value }, level = 1)
        if (shown.value) {
            VoicesButtons(url, episode.voices, onSelect, 2)
        }
    }
}

@Composable
private fun VoicesButtons(
    url: String,
    voices: List<String>?,
    onSelect: (url: String, voiceName: String?) -> Unit,
    level: Int
) {
    // With no voice list, one default button passes null as the voice name to onSelect.
    if (voices.isNullOrEmpty()) {
        ItemButton("Озвучка по умолчанию", onClick = { onSelect(url, null) }, level = level)
    } else {
        voices.forEach { voice ->
            ItemButton(title = voice, onClick = { onSelect(url, voice) }, level = level)
        }
    }
}

@Composable
private fun ItemButton(title: String, onClick: () -> Unit, level: Int) {
    // Indent grows with depth: the start padding is 32dp times level+1, so levels 0, 1 and 2 begin
    // at 32, 64 and 96dp, while the end stays at 32dp.
    AppWideButton(
        onClick = onClick,
        modifier = Modifier.padding(
            start = 32.dp * (level + 1),
            end = 32.dp
        )
    ) {
        // Long titles stay on one line and end in an ellipsis instead of wrapping.
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
